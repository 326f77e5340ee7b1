/*
 * Decodes a single encoded video frame into an RGB24 byte buffer of a requested size with Xuggler.
 * Each decode call builds the whole native pipeline from that one frame: initialize opens a
 * container over the frame bytes, takes the first video stream and opens its decoder. decodePacket
 * then feeds the frame as one packet and converts the first complete picture to RGB24. The bytes
 * are copied out and release deletes every native object, so nothing is kept between calls, but
 * the objects sit in instance fields, so one decode must finish before the next starts on the same
 * instance.
 */
package ru.evvetro.cms.decoder.service.impl;

import com.xuggle.xuggler.ICodec;
import com.xuggle.xuggler.IContainer;
import com.xuggle.xuggler.IContainerFormat;
import com.xuggle.xuggler.IPacket;
import com.xuggle.xuggler.IPixelFormat;
import com.xuggle.xuggler.IStream;
import com.xuggle.xuggler.IStreamCoder;
import com.xuggle.xuggler.IVideoPicture;
import com.xuggle.xuggler.IVideoResampler;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.util.List;

import ru.evvetro.cms.core.data.frame.VideoFrame;
import ru.evvetro.cms.core.exceptions.NotYetImplementedException;
import ru.evvetro.cms.decoder.exceptions.DecodeException;
import ru.evvetro.cms.decoder.service.FramesDecoder;

/**
 * Декодер фреймов основаный на Xuggler http://www.xuggle.com/xuggler/
 * 
 */
public class FramesDecoderImpl implements FramesDecoder {

	private IContainer container;

	private IStreamCoder videoCoder;

	private IContainerFormat format;

	private IVideoPicture decoded;

	private IVideoPicture decodedRGB;

	private String codec;

	@Override
	public ByteBuffer decode(final VideoFrame frame, final int outputWidth, final int outputHeight) throws DecodeException {
		// The container and decoder are built from this same frame, so the frame must carry enough
		// header data for the container to find its stream.
		initialize(frame, outputWidth, outputHeight);

		IPacket packet = IPacket.make(frame.getSize());
		packet.put(frame.getData(), 0, 0, frame.getSize());
		// Marks the packet as holding exactly getSize bytes, which is the bound decodePacket loops
		// over.
		packet.setComplete(true, frame.getSize());
		if (decodePacket(packet) == null) {
			release();
			packet.delete();
			throw new DecodeException("Can't decode complete picture from frame");
		}

		// Copies into a Java heap buffer so the result stays usable after release deletes the
		// native RGB picture.
		final ByteBuffer rslt = ByteBuffer.allocate(decodedRGB.getSize());
		rslt.put(decodedRGB.getByteBuffer());

		release();

		packet.delete();
		packet = null;
		return rslt;
	}

	@Override
	public ByteBuffer decode(final List<VideoFrame> framesPacket, final int outputWidth, final int outputHeight) {
		throw new NotYetImplementedException();
	}

	/**
	 * Декодирование пакета
	 */
	private IVideoPicture decodePacket(final IPacket packet) throws DecodeException {
		int offset = 0;
		while (offset < packet.getSize()) {
			// decodeVideo may consume only part of the packet per call, so offset advances by the
			// returned count until a picture completes or the packet is used up.
			final int bytesDecoded = videoCoder.decodeVideo(decoded, packet, offset);
			if (bytesDecoded < 0) {
				throw new DecodeException("Can't decode frame");
			}
			offset += bytesDecoded;
			
			if (decoded.isComplete()) {
				// Maps the decoder's actual size and pixel type to the requested output size in
				// RGB24; it is made per picture because the source size is known only after
				// decoding.
				final IVideoResampler resampler = IVideoResampler.make(decodedRGB.getWidth(), decodedRGB.getHeight(), IPixelFormat.Type.RGB24,
						decoded.getWidth(), decoded.getHeight(), decoded.getPixelType());

				resampler.resample(decodedRGB, decoded);

				resampler.delete();
				return decodedRGB;
			}
		}
		// The whole packet gave no complete picture; decode turns this into a DecodeException.
		return null;
	}

	/**
	 * Инициализация внутренних компонентов
	 */
	private void initialize(final VideoFrame frame, final int outputWidth, final int outputHeight) throws DecodeException {
		codec = frame.getCodec();
		container = IContainer.make();
		format = IContainerFormat.make();
		format.setInputFormat(codec);

		final int r = container.open(new ByteArrayInputStream(frame.getData(), 0, frame.getSize()), format, false, false);

		if (r < 0) {
			throw new DecodeException("Can't open video stream");
		}

		final int numStreams = container.getNumStreams();

		for (int i = 0; i < numStreams; i++) {
			final IStream stream = container.getStream(i);
			final IStreamCoder coder = stream.getStreamCoder();
			if (coder.getCodecType() == ICodec.Type.CODEC_TYPE_VIDEO) {
				videoCoder = coder;
				break;
			}
		}

		if (videoCoder == null) {
			throw new DecodeException("Can't find video stream");
		}

		if (videoCoder.open(null, null) < 0) {
			throw new DecodeException("Can't open video decoder for container");
		}

		// The NONE type and -1 sizes leave the format and dimensions for the decoder to fill in.
		decoded = IVideoPicture.make(IPixelFormat.Type.NONE, -1, -1);
		decodedRGB = IVideoPicture.make(IPixelFormat.Type.RGB24, outputWidth, outputHeight);
	}

	public void release() {
		codec = null;

		if (container != null) {
			container.delete();
			container = null;
		}
		if (videoCoder != null) {
			videoCoder.delete();
			videoCoder = null;
		}
		if (format != null) {
			format.delete();
			format = null;
		}
		if (decodedRGB != null) {
			decodedRGB.delete();
			decodedRGB = null;
		}
		if (decoded != null) {
			decoded.delete();
			decoded = null;
		}
	}
}
