/*
 * Stateful Xuggler decoder that turns successive encoded frames of one stream into pooled decoded
 * pictures. The first decode call records the frame's codec and builds the container and video
 * decoder from that frame; later calls reuse them until release clears the codec, which makes the
 * next decode initialize again. Each frame is copied into a reusable packet and decoded into a
 * picture taken from a pool created with size 3, which is returned with the shared resampler
 * attached.
 */
package ru.evvetro.cms.decoder.xuggle;

import com.xuggle.ferry.JNIMemoryManager;
import com.xuggle.xuggler.ICodec;
import com.xuggle.xuggler.IContainer;
import com.xuggle.xuggler.IContainerFormat;
import com.xuggle.xuggler.IPacket;
import com.xuggle.xuggler.IStream;
import com.xuggle.xuggler.IStreamCoder;
import com.xuggle.xuggler.IVideoPicture;

import java.io.ByteArrayInputStream;

import ru.evvetro.cms.core.data.frame.VideoFrame;
import ru.evvetro.cms.decoder.exceptions.DecodeException;
import ru.evvetro.cms.decoder.interfaces.DecodedFrame;
import ru.evvetro.cms.decoder.interfaces.Decoder;
import ru.evvetro.cms.decoder.xuggle.data.XuggleDecodedFrame;
import ru.evvetro.cms.decoder.xuggle.pool.VideoPicturePool;

public class XuggleDecoder implements Decoder{
	private IContainer container;
	private IStreamCoder videoCoder;
	private IContainerFormat format;
	private IPacket packet;
	
	private VideoPicturePool videoPicturePool;
	private String codec;
	private XuggleResampler resampler;
	private int packetSize;
	
	public XuggleDecoder(){
		videoPicturePool = new VideoPicturePool(3);
		resampler = new XuggleResampler();
	}

	@Override
	public String getCodec() {
		return codec;
	}

	@Override
	public DecodedFrame decode(final VideoFrame frame) throws DecodeException, InterruptedException {
		// A null codec means not yet initialized; on failure it is reset to null so the next frame
		// retries initialization.
		if (codec == null){
			codec = frame.getCodec();
			try {
				initialize(frame);
			} catch (DecodeException e) {
				codec = null;
				throw e;
			}
		}
		
		// The packet only grows: after a 1000-byte frame, an 800-byte frame reuses it and a
		// 1200-byte frame replaces it.
		if (packet == null || packetSize < frame.getSize()){
			if (packet != null){
				packet.delete();
				packet = null;
			}
			packet = IPacket.make(frame.getSize());
			packetSize = frame.getSize();
		}
		
		packet.put(frame.getData(), 0, 0, frame.getSize());
		// Bounds the packet at this frame's size, so leftover capacity from a larger earlier frame
		// is not decoded.
		packet.setComplete(true, frame.getSize());
		
		return decodePacket(packet);
	}
	
	private DecodedFrame decodePacket(final IPacket packet) throws DecodeException, InterruptedException {
		int offset = 0;
		// Taking a picture from the pool is where InterruptedException can come from; every path
		// that does not return the frame calls free to give it back.
		final XuggleDecodedFrame decodedFrame = videoPicturePool.getVideoPicture();
		final IVideoPicture picture = decodedFrame.getSource();
		while (offset < packet.getSize()) {
			final int bytesDecoded = videoCoder.decodeVideo(decodedFrame.getSource(), packet, offset);
			if (bytesDecoded < 0){
				decodedFrame.free();
				throw new DecodeException("Can't decode frame");
			}
			offset += bytesDecoded;
			
			if (picture.isComplete()) {
				// The frame is handed out without being freed, carrying this decoder's single
				// resampler, so all frames from one decoder share one surface map.
				decodedFrame.setResampler(resampler);
				return decodedFrame; 
			}
		}
		decodedFrame.free();
		return null;
	}

	private void initialize(final VideoFrame frame) throws DecodeException {
		container = IContainer.make();
		format = IContainerFormat.make();
		format.setInputFormat(codec);
		
		// The container only probes the first frame's bytes to find the streams; later frames go
		// straight to the stream decoder.
		final int r = container.open(new ByteArrayInputStream(frame.getData(), 0, frame.getSize()), format, false, false);
		
		if (r < 0){
			throw new DecodeException("Can't open video stream");
		}
		
		int numStreams = container.getNumStreams();

		for (int i=0; i<numStreams; i++){
			IStream stream = container.getStream(i);
			IStreamCoder coder = stream.getStreamCoder();
			if (coder.getCodecType() == ICodec.Type.CODEC_TYPE_VIDEO){
				videoCoder = coder;
				break;
			}
		}
		
		if (videoCoder == null){
			throw new DecodeException("Can't find video stream");
		}
		
		if (videoCoder.open(null, null) < 0){
			throw new DecodeException("Can't open video decoder for container");
		}
	}

	@Override
	public void release() {
		codec = null;
		if (container != null){
			container.close();
			container.delete();
			container = null;
		}
		
		if (videoCoder != null){
			videoCoder.close();
			videoCoder.delete();
			videoCoder = null;
		}
		
		if (format != null){
			format.delete();
			format = null;
		}

		if (packet != null){
			packet.delete();
			packet = null;
		}
		
		// Frees the pooled pictures and asks Xuggler's JNI memory manager to collect released
		// native memory.
		videoPicturePool.free();

		JNIMemoryManager.getMgr().gc();
	}

}
