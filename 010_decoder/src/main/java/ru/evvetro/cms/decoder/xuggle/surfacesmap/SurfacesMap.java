/*
 * Works out from a set of decoder outputs which pictures must be produced. Outputs with zoom 1
 * share one full-size picture, and all zoomed outputs share one part picture whose rectangle joins
 * their regions through DoubleRectangle.add. build then gives each output a SurfacePart that
 * points at its picture and at the region it uses inside that picture.
 */
package ru.evvetro.cms.decoder.xuggle.surfacesmap;

import org.eclipse.swt.graphics.Point;

import ru.evvetro.cms.decoder.data.DecoderOutput;
import ru.evvetro.cms.decoder.data.DecoderOutputsSet;
import ru.evvetro.cms.decoder.data.DoubleRectangle;
import ru.evvetro.cms.decoder.data.PicturePart;
import ru.evvetro.cms.decoder.interfaces.SurfacePart;

public class SurfacesMap {

	private PicturePart fullPicture;
	private PicturePart partPicture;
	
	public void build(DecoderOutputsSet videoOutputs) {
		
		Point maxOutputSize = null;
		DoubleRectangle partRect = null;
		// Resetting here stops pictures from an earlier build from remaining when the new set no
		// longer needs them.
		fullPicture = null;
		partPicture = null;
		
		for (DecoderOutput videoOutputPort : videoOutputs) {
			// Если зум 1, то это просто максимальный размер
			if (videoOutputPort.getZoomFactor() == 1) {
				// Keeps the widest output and takes the height from that same output. For example,
				// 640x480 and 1280x720 give 1280x720. When widths are equal, the first output
				// wins.
				if (maxOutputSize == null || maxOutputSize.x < videoOutputPort.getWidth()) {
					maxOutputSize = new Point(videoOutputPort.getWidth(), videoOutputPort.getHeight());
				}
			}
			// иначе, мы обрезаем часть с краев
			else {
				DoubleRectangle r = new DoubleRectangle(videoOutputPort);
				
				if (partRect == null) {
					partRect = r;
				}
				else {
					partRect.add(r);
				}
			}
		}	
		
		// Если размер изображения задан, создаем изображение
		if (maxOutputSize != null) {
			fullPicture = new PicturePart(maxOutputSize);
		}
		
		// Если часть изображения задана, создаем для нее поверхность
		if (partRect != null) {
			partPicture = new PicturePart(partRect);
		}
		
		// Проинициализируем скейлы
		for (DecoderOutput videoOutput : videoOutputs) {
			
			SurfacePart surfacePart = new SurfacePart();
			
			if (videoOutput.getZoomFactor() == 1) {
				surfacePart.setSurfaceParams(fullPicture);
				// An empty rectangle is used for outputs drawn from the full picture.
				surfacePart.setSurfacePart(new DoubleRectangle());
			}
			else {
				DoubleRectangle surfacePartRect = new DoubleRectangle(videoOutput);
				surfacePart.setSurfaceParams(partPicture);
				// partPicture is non-null here because this branch means at least one zoomed
				// output fed partRect. The output's region is re-expressed relative to the part
				// picture's field.
				surfacePart.setSurfacePart(surfacePartRect.getRectangle(partPicture.getPictureField()));
			}
			
			videoOutput.setSurfacePart(surfacePart);
		}
	}
	
	@Override
	public SurfacesMap clone() {
		SurfacesMap r = new SurfacesMap();
		if (fullPicture != null)
			r.fullPicture = fullPicture.clone();
		if (partPicture != null)
			r.partPicture = partPicture.clone();
		
		return r;
	}
	
	public PicturePart getFullPicture() {
		return fullPicture;
	}
	
	public PicturePart getPartPicture() {
		return partPicture;
	}
	
}
