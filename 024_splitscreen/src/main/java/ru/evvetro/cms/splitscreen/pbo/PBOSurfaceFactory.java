/*
 * Creates and keeps the PBO surfaces a decoded frame writes into, each with a new texture module
 * from the split screen. load uploads them all to their textures.
 */
package ru.evvetro.cms.splitscreen.pbo;

import ru.evvetro.cms.core.exceptions.NotYetImplementedException;
import ru.evvetro.cms.decoder.interfaces.Surface;
import ru.evvetro.cms.decoder.interfaces.SurfaceFactory;
import ru.evvetro.cms.splitscreen.SplitScreen;

public class PBOSurfaceFactory implements SurfaceFactory
{
	PBOSurface[] surfaces;
	private SplitScreen splitScreen;
	public PBOSurfaceFactory(SplitScreen splitScreen)
	{
		this.splitScreen = splitScreen;
	}
	
	/**
	 * While the count is unchanged the same array is returned, so texture modules are not created
	 * again on every frame.
	 */
	public Surface[] getSurfaces(int count) 
	{
		if((surfaces != null) && (surfaces.length == count))
		{
			return surfaces;
		}
		if(surfaces != null)
		{
			throw new NotYetImplementedException();
		}
		surfaces = new PBOSurface[count];
		for(int i = 0; i < surfaces.length; i++)
		{	
			surfaces[i] = new PBOSurface(splitScreen.getTextureManager().addTextureModule());
		}

		return surfaces;
	}
	
	/**
	 * No-op until getSurfaces has created surfaces.
	 */
	public void load()
	{
		if(surfaces == null) return;
		for(PBOSurface surface : surfaces)
		{
			surface.poll();
		}
	}
}
