/*
 * Display target that holds a SurfacePart and reports its pixel size, zoom factor and zoom window
 * position.
 */
package ru.evvetro.cms.decoder.interfaces;

import org.eclipse.swt.graphics.Point;

public interface VideoOutput {
	
    public void setSurfacePart(SurfacePart sp);

    /**
	 * @return Get the surface part of this output
	 */
	public SurfacePart getSurfacePart();
    
    public Point getSize();
    public double getZoomFactor();
    public double getZoomWindowX();
    public double getZoomWindowY();

    public void loadSurfacePart();
    public void resetZoom();
	
}
