/*
 * Holds one decoded video picture for a pool, together with a full-size picture and a cropped part
 * picture meant for output surfaces. A holder is taken from its pool, given a source picture, a
 * VideoFrame and a resampler, then passed to the resampler by resample. loadSurfaces copies the
 * two pictures onto surfaces from a factory. free hands the holder back to the pool for reuse,
 * while release frees the native pictures and the attached frame.
 */
package ru.evvetro.cms.decoder.xuggle.data;

import com.xuggle.xuggler.IPixelFormat;
import com.xuggle.xuggler.IVideoPicture;

import java.nio.ByteBuffer;

import org.eclipse.swt.graphics.Point;

import ru.evvetro.cms.core.data.frame.VideoFrame;
import ru.evvetro.cms.decoder.data.DecoderOutputsSet;
import ru.evvetro.cms.decoder.interfaces.DecodedFrame;
import ru.evvetro.cms.decoder.interfaces.Surface;
import ru.evvetro.cms.decoder.interfaces.SurfaceFactory;
import ru.evvetro.cms.decoder.xuggle.XugglePicture;
import ru.evvetro.cms.decoder.xuggle.XuggleResampler;
import ru.evvetro.cms.decoder.xuggle.pool.VideoPicturePool;

public class XuggleDecodedFrame implements DecodedFrame {
	
	private VideoFrame frame;
	private IVideoPicture source;
	
	private XugglePicture fullPicture = new XugglePicture(true);
	private XugglePicture partPicture = new XugglePicture();
	
	private boolean isUsed = false;
	private boolean needToResample = false;	
	private XuggleResampler resampler;
	private VideoPicturePool pool;
	
	public XuggleDecodedFrame(VideoPicturePool pool) {
		super();
		// Starts with a placeholder picture that has no pixel format and a size of -1 x -1 until
		// setSource replaces it.
		source = IVideoPicture.make(IPixelFormat.Type.NONE, -1, -1);
		this.pool = pool;
	}
	
	public synchronized ByteBuffer getFullSizeRGB() {
		XugglePicture fullRGB = new XugglePicture();
		
		IVideoPicture picture = fullRGB.resize(source, source.getWidth(), source.getHeight());
		// Copies into a heap buffer sized to the converted picture's capacity, so the data is
		// still there after fullRGB.release(). The returned buffer is rewound so a caller reads
		// from position 0.
		ByteBuffer buffer = ByteBuffer.allocate(picture.getByteBuffer().capacity());
		buffer.put(picture.getByteBuffer());
        picture.getByteBuffer().rewind();
		buffer.rewind();
		
		fullRGB.release();
		
		return buffer;
	}
	
	public void loadSurfaces(SurfaceFactory surfaceFactory) {
		// Needs setResampler first. Index 0 gets the full picture and index 1 the part picture.
		// Both surfaces are handed to the resampler even when nothing was loaded into them.
		Surface[] surface = surfaceFactory.getSurfaces(2);
		
		
		if (resampler.getSurfaceMap().getFullPicture() != null && fullPicture != null) {
			IVideoPicture picture = fullPicture.getPicture();
			surface[0].load(picture.getByteBuffer(), picture.getWidth(), picture.getHeight());
		}
		
		if (resampler.getSurfaceMap().getPartPicture() != null && partPicture != null) {
			IVideoPicture picture = partPicture.getPicture();
			// The part holder can exist without a picture, for example before any resampling has
			// happened.
			if (picture != null)
				surface[1].load(picture.getByteBuffer(), picture.getWidth(), picture.getHeight());
		}
			
		resampler.setSurfaces(surface[0], surface[1]);
	}
	
	public IVideoPicture getSource() {
		return source;
	}

	public void use() {
		isUsed = true;
	}
	
	/**
	 * The flag is cleared before the holder is queued again. setFree blocks while the pool queue
	 * is full.
	 */
	public void free() {
		isUsed = false;
		pool.setFree(this);
	}
	
	/**
	 * Claims the holder only if it is idle. Returns true on success and false if it is already in
	 * use.
	 */
	public boolean take() {		
		if (!isUsed) {
			isUsed = true;
			return isUsed;
		}
		
		return false;
		
	}
	
	public void setFrame(VideoFrame frame) {
		this.frame = frame;
	}
	
	@Override
	public VideoFrame getFrame() {
		return frame;
	}
	
	public boolean isNeedToResample() {
		return needToResample;
	}
	
	public void setNeedToResample(boolean needToResample) {
		this.needToResample = needToResample;
	}
	
	public void resample(DecoderOutputsSet videoOutputs) {
		resampler.resample(this, videoOutputs);
		// Cleared only after the resampler call returns.
		setNeedToResample(false);
	}
	
	public void setSource(IVideoPicture source) {
		this.source = source;		
	}
	
	public XugglePicture getPartPicture() {
		return partPicture;
	}
	
	public synchronized XugglePicture getFullPicture() {
		return fullPicture;
	}
	
	public void setResampler(XuggleResampler resampler) {
		this.resampler = resampler;
	}
	
	public void setVideoOutputs() {
		resampler.setVideoOutputs();
	}
	
	public Point getFullSize() {
		return new Point(source.getWidth(), source.getHeight());
	}

	/**
	 * The pictures and the source are nulled after they are freed, so a repeated call skips them.
	 */
	public void release() {
		if (frame != null)
			frame.free();
		
		if (source != null) {			
			source.delete();
			source = null;
		}
		
		if (fullPicture != null) {
			fullPicture.release();
			fullPicture = null;
		}
		
		if (partPicture != null) {
			partPicture.release();
			partPicture = null;
		}
	}

}
