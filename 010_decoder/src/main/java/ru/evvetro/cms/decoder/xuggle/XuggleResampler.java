/*
 * Applies the current set of decoder outputs to a decoded frame: a SurfacesMap built from the
 * outputs decides whether a full-picture resize and a partial crop are needed, and each result
 * goes into the frame's own XugglePicture objects. The map is rebuilt only when the outputs set no
 * longer equals the stored clone. setSurfaces and setVideoOutputs use the map and the stored
 * outputs, so resample must have run at least once before either is called.
 */
package ru.evvetro.cms.decoder.xuggle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.decoder.data.DecoderOutput;
import ru.evvetro.cms.decoder.data.DecoderOutputsSet;
import ru.evvetro.cms.decoder.data.PicturePart;
import ru.evvetro.cms.decoder.interfaces.Surface;
import ru.evvetro.cms.decoder.xuggle.data.XuggleDecodedFrame;
import ru.evvetro.cms.decoder.xuggle.surfacesmap.SurfacesMap;

/**
 * Преобразователь изображения на базе Xuggler
 * 
 */
public class XuggleResampler {
	private static final Logger logger = LoggerFactory.getLogger(XuggleResampler.class);
	
	private SurfacesMap surfaceMap;
	
	private DecoderOutputsSet innerVideoOutputs;
	
	/**
	 * Преобразование декодированного кадра под текущие выходы
	 * @param decodedFrame
	 * @param videoOutputs
	 */
	public void resample(final XuggleDecodedFrame decodedFrame, final DecoderOutputsSet videoOutputs){
		if (surfaceMap == null){
			surfaceMap = new SurfacesMap();
		}
		
		if (innerVideoOutputs == null || !innerVideoOutputs.equals(videoOutputs)){
			logger.debug("Rebuild surfaceMap");
			// Later calls compare against this stored clone, not against the caller's set.
			innerVideoOutputs = videoOutputs.clone();
			surfaceMap.build(innerVideoOutputs);
		}
		
		if (surfaceMap.getFullPicture() != null){
			final PicturePart fullPicture = surfaceMap.getFullPicture();
			final XugglePicture picture = decodedFrame.getFullPicture();
			picture.resize(decodedFrame.getSource(), fullPicture.getDstSize().x, fullPicture.getDstSize().y);
		}
		
		if (surfaceMap.getPartPicture() != null){
			final PicturePart picturePart = surfaceMap.getPartPicture();
			final XugglePicture picture = decodedFrame.getPartPicture();
			// part treats the field's x, y, w and h as fractions of the source width and height.
			picture.part(decodedFrame.getSource(), picturePart.getPictureField().x, picturePart.getPictureField().y, picturePart.getPictureField().w, picturePart.getPictureField().h);
		}
	}
		
	/**
	 * Установка выходных поверхностей
	 * @param fullPicture
	 * @param partPicture
	 */
	public void setSurfaces(final Surface fullPicture, final Surface partPicture){
		if (surfaceMap.getFullPicture() != null){
			surfaceMap.getFullPicture().setSurface(fullPicture);
		}

		if (surfaceMap.getPartPicture() != null){
			surfaceMap.getPartPicture().setSurface(partPicture);
		}
	}
	
	/**
	 * Задать поверхности для формировния выходной вещи
	 */
	public void setVideoOutputs(){
		for (DecoderOutput innerVideoOutput: innerVideoOutputs)
			innerVideoOutput.getVideoOutput().loadSurfacePart();
	}

	public SurfacesMap getSurfaceMap() {
		return surfaceMap;
	}

	/**
	 * Освобождения ресурсов
	 */
	public void release() {
		
	}
}
