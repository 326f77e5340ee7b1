/*
 * Contract for one decoded picture. It holds the source Frame (set from a VideoFrame) and reports
 * the full size and full-size RGB bytes. It carries a flag saying whether resampling is needed,
 * loads surfaces from a SurfaceFactory, and resamples for a DecoderOutputsSet.
 */
package ru.evvetro.cms.decoder.interfaces;

import java.nio.ByteBuffer;

import org.eclipse.swt.graphics.Point;

import ru.evvetro.cms.core.data.frame.Frame;
import ru.evvetro.cms.core.data.frame.VideoFrame;
import ru.evvetro.cms.decoder.data.DecoderOutputsSet;

public interface DecodedFrame {

	/**
	 * @return
	 * <p>Нужно ли пересэмплировать кадр</p>
	 */
	public boolean isNeedToResample();

	public void setNeedToResample(boolean needToResample);
	
	public Frame getFrame();

	public void free();

	public Point getFullSize();
	
	/**
	 * @return
	 * <p>Возвращает RGB байты текущего кадра в полном размере.</p>
	 */
	public ByteBuffer getFullSizeRGB();

	public void loadSurfaces(SurfaceFactory sf);

	public void setVideoOutputs();

	public void resample(DecoderOutputsSet dos);

	public void setFrame(VideoFrame frame);
}
