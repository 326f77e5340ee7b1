// Stand-in for Xuggler's com.xuggle.xuggler.IStreamCoder: decodes H.264 (Annex-B) and MJPEG through jcodec,
// and IMA ADPCM (WAV block layout) with the IMA algorithm written here.
package com.xuggle.xuggler;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.codecs.mjpeg.JpegDecoder;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.VideoDecoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rect;

public class IStreamCoder {
	public enum Direction { DECODING }

	private static final int[] IMA_INDEX = { -1, -1, -1, -1, 2, 4, 6, 8 };
	private static final int[] IMA_STEP = { 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41,
			45, 50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371,
			408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272,
			2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487,
			12635, 13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767 };

	private ICodec.ID codec;
	private final Map<String, Integer> properties = new HashMap<>();
	private VideoDecoder decoder;
	private byte[][] planes = new byte[3][0];

	public static IStreamCoder make(Direction direction) {
		return new IStreamCoder();
	}

	public void setCodec(ICodec.ID codec) {
		this.codec = codec;
	}

	/**
	 * Any name is stored and 0 is always returned, but only "ac", "block_align" and
	 * "bits_per_coded_sample" are ever read back; Xuggler's setProperty passes the option to the
	 * native coder and gives a negative result for a name it does not know.
	 */
	public int setProperty(String name, int value) {
		properties.put(name, value);
		return 0;
	}

	private int property(String name, int unset) {
		Integer value = properties.get(name);
		return value == null || value <= 0 ? unset : value;
	}

	public ICodec.Type getCodecType() {
		return codec == ICodec.ID.CODEC_ID_ADPCM_IMA_WAV ? ICodec.Type.CODEC_TYPE_AUDIO : ICodec.Type.CODEC_TYPE_VIDEO;
	}

	/**
	 * Both option arguments are ignored, and only H.264, MJPEG and 4-bit IMA ADPCM (WAV) can be
	 * opened; Xuggler's open applies the given metadata and accepts any codec its native library
	 * decodes.
	 */
	public int open(Object options, Object unsetOptions) {
		if (codec == ICodec.ID.CODEC_ID_H264) {
			decoder = new H264Decoder();
		} else if (codec == ICodec.ID.CODEC_ID_MJPEG) {
			decoder = new JpegDecoder();
		} else if (codec != ICodec.ID.CODEC_ID_ADPCM_IMA_WAV || property("bits_per_coded_sample", 4) != 4) {
			return -1;
		}
		return 0;
	}

	/** Decodes the packet's bytes from offset as one frame; returns the bytes consumed, or -1 on an error. */
	public int decodeVideo(IVideoPicture picture, IPacket packet, int offset) {
		picture.setComplete(false, picture.getPixelType(), picture.getWidth(), picture.getHeight(), 0);
		if (decoder == null) {
			return -1;
		}
		byte[] data = packet.getData();
		int length = packet.getSize() - offset;
		if (codec == ICodec.ID.CODEC_ID_MJPEG && length > 2 && data[offset] == (byte) 0xFF && data[offset + 1] == (byte) 0xD8) {
			offset += 2; // jcodec warns on SOI: start at the next marker
		}
		try {
			ByteBuffer frame = ByteBuffer.wrap(data, offset, packet.getSize() - offset);
			boolean sized = codec == ICodec.ID.CODEC_ID_MJPEG || !H264Utils.getRawSPS(frame.duplicate()).isEmpty();
			VideoCodecMeta meta = sized ? decoder.getCodecMeta(frame.duplicate()) : null;
			if (meta != null) {
				int size = ((meta.getSize().getWidth() + 15) & ~15) * ((meta.getSize().getHeight() + 15) & ~15);
				if (planes[0].length < size) {
					planes = new byte[3][size];
				}
			}
			Picture decoded = planes[0].length == 0 ? null : decoder.decodeFrame(frame, planes);
			if (decoded != null) {
				copy(decoded, picture);
			}
		} catch (RuntimeException e) {
			return -1;
		}
		return length;
	}

	private static void copy(Picture src, IVideoPicture dst) {
		ColorSpace color = src.getColor();
		IPixelFormat.Type type = color == ColorSpace.YUV420 ? IPixelFormat.Type.YUV420P
				: color == ColorSpace.YUV422J ? IPixelFormat.Type.YUVJ422P : IPixelFormat.Type.YUVJ420P;
		Rect crop = src.getCrop() == null ? new Rect(0, 0, src.getWidth(), src.getHeight()) : src.getCrop();
		int width = crop.getWidth(), height = crop.getHeight();
		dst.setComplete(false, type, width, height, 0);
		ByteBuffer out = dst.getByteBuffer();
		plane(src, 0, crop.getX(), crop.getY(), 1, 1, width, height, out);
		int stepX = 2 * src.getPlaneWidth(1) / src.getWidth();
		int stepY = type == IPixelFormat.Type.YUVJ422P ? 1 : 2 * src.getPlaneHeight(1) / src.getHeight();
		int chromaHeight = type == IPixelFormat.Type.YUVJ422P ? height : (height + 1) / 2;
		for (int p = 1; p < 3; p++) {
			plane(src, p, crop.getX() * src.getPlaneWidth(1) / src.getWidth(), crop.getY() * src.getPlaneHeight(1)
					/ src.getHeight(), stepX, stepY, (width + 1) / 2, chromaHeight, out);
		}
		dst.setComplete(true, type, width, height, 0);
	}

	/** jcodec keeps samples as value - 128 */
	private static void plane(Picture src, int p, int x0, int y0, int stepX, int stepY, int w, int h, ByteBuffer out) {
		byte[] data = src.getPlaneData(p);
		int stride = src.getPlaneWidth(p);
		byte[] row = new byte[w];
		for (int y = 0; y < h; y++) {
			for (int x = 0, s = (y0 + y * stepY) * stride + x0; x < w; x++, s += stepX) {
				row[x] = (byte) (data[s] ^ 0x80);
			}
			out.put(row);
		}
	}

	/** Decodes one IMA ADPCM block (WAV layout) from offset; returns the bytes consumed, or -1 on an error. */
	public int decodeAudio(IAudioSamples samples, IPacket packet, int offset) {
		// The channel count and the block size come only from setProperty, with 1 channel and the
		// whole packet when a value is unset or not positive, since this coder keeps no channel
		// count of its own.
		int channels = property("ac", 1);
		int length = Math.min(packet.getSize() - offset, property("block_align", Integer.MAX_VALUE));
		if (codec != ICodec.ID.CODEC_ID_ADPCM_IMA_WAV || length < 4 * channels) {
			return -1;
		}
		byte[] data = packet.getData();
		int groups = (length - 4 * channels) / (4 * channels);
		short[] out = new short[(1 + 8 * groups) * channels];
		int[] predictor = new int[channels];
		int[] index = new int[channels];
		int p = offset;
		for (int c = 0; c < channels; c++, p += 4) {
			predictor[c] = out[c] = (short) ((data[p] & 0xFF) | (data[p + 1] << 8));
			index[c] = Math.min(Math.max(data[p + 2], 0), 88);
		}
		for (int g = 0; g < groups; g++) {
			for (int c = 0; c < channels; c++, p += 4) {
				for (int i = 0; i < 8; i++) {
					int nibble = (data[p + i / 2] >> (4 * (i & 1))) & 0x0F;
					int step = IMA_STEP[index[c]];
					int diff = step >> 3;
					if ((nibble & 4) != 0) diff += step;
					if ((nibble & 2) != 0) diff += step >> 1;
					if ((nibble & 1) != 0) diff += step >> 2;
					predictor[c] = Math.min(Math.max(predictor[c] + ((nibble & 8) != 0 ? -diff : diff), -32768), 32767);
					index[c] = Math.min(Math.max(index[c] + IMA_INDEX[nibble & 7], 0), 88);
					out[(1 + 8 * g + i) * channels + c] = (short) predictor[c];
				}
			}
		}
		samples.setSamples(out);
		return length;
	}

	public int close() {
		if (decoder instanceof H264Decoder) {
			try { // jcodec's H264Decoder starts a thread pool that it never shuts down
				Field pool = H264Decoder.class.getDeclaredField("tp");
				pool.setAccessible(true);
				ExecutorService executor = (ExecutorService) pool.get(decoder);
				if (executor != null) {
					executor.shutdown();
				}
			} catch (ReflectiveOperationException e) {
				// the pool's threads are daemons
			}
		}
		decoder = null;
		return 0;
	}

	public void delete() {
		close();
	}
}
