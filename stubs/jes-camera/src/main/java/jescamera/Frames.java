/* Stand-in for a JES IP camera (not the device): computes the JES frames of its stream, a moving bar
 * and the clock drawn into a 320x240 picture, encoded as H.264 (Annex B) with jcodec. */
package jescamera;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.TimeZone;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.VideoEncoder.EncodedFrame;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

public class Frames {
	static final int W = 320, H = 240, HEADER = 58, H264 = 0x45;
	private static final int[] SEGMENTS = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };
	private final H264Encoder encoder = H264Encoder.createH264Encoder();
	private final Picture picture = Picture.create(W, H, ColorSpace.YUV420J);
	private final ByteBuffer out = ByteBuffer.allocate(W * H * 2);
	private int seq;

	/** The next JES frame: 58-byte header (big endian) + 4 bytes + the H.264 access unit; key frames have seq 0. */
	public byte[] next(long now) {
		draw(now);
		out.clear();
		EncodedFrame encoded = encoder.encodeFrame(picture, out);
		ByteBuffer data = encoded.getData();
		if (encoded.isKeyFrame())
			seq = 0;
		int body = 4 + data.remaining();
		ByteBuffer frame = ByteBuffer.allocate(HEADER + body);
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTimeInMillis(now);
		frame.put((byte) H264).put((byte) seq++).put((byte) 0xFF).put((byte) 0xFE).putShort((short) HEADER);
		frame.position(22);
		frame.putShort((short) 1).putInt((int) (now / 1000)).putShort((short) 0).putShort((short) 0);
		frame.putShort((short) c.get(Calendar.YEAR)).put((byte) (c.get(Calendar.MONTH) + 1))
				.put((byte) c.get(Calendar.DAY_OF_MONTH)).put((byte) c.get(Calendar.HOUR_OF_DAY))
				.put((byte) c.get(Calendar.MINUTE)).put((byte) c.get(Calendar.SECOND)).put((byte) (now % 1000 / 10));
		frame.position(45);
		frame.put((byte) 1);
		frame.position(48);
		frame.putInt(HEADER + body).put(new byte[] { 0, 0x1E, 0x4E, 0x12, 0x34, 0x56 });
		frame.putInt(data.remaining()).put(data);
		return frame.array();
	}

	private void draw(long now) {
		byte[] y = picture.getPlaneData(0);
		for (int i = 0; i < y.length; i++)
			y[i] = (byte) ((i % W) / 3 - 128);
		rect(y, (int) (now / 10 % (W - 40)), 180, 40, 40);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		int[] digits = { c.get(Calendar.HOUR_OF_DAY) / 10, c.get(Calendar.HOUR_OF_DAY) % 10, c.get(Calendar.MINUTE) / 10,
				c.get(Calendar.MINUTE) % 10, c.get(Calendar.SECOND) / 10, c.get(Calendar.SECOND) % 10 };
		for (int i = 0; i < digits.length; i++)
			digit(y, 40 + i * 40 + i / 2 * 10, 60, SEGMENTS[digits[i]]);
	}

	private static void digit(byte[] y, int x, int top, int s) {
		int w = 24, h = 48, t = 5;
		if ((s & 1) != 0) rect(y, x, top, w, t);
		if ((s & 2) != 0) rect(y, x + w - t, top, t, h / 2);
		if ((s & 4) != 0) rect(y, x + w - t, top + h / 2, t, h / 2);
		if ((s & 8) != 0) rect(y, x, top + h - t, w, t);
		if ((s & 16) != 0) rect(y, x, top + h / 2, t, h / 2);
		if ((s & 32) != 0) rect(y, x, top, t, h / 2);
		if ((s & 64) != 0) rect(y, x, top + h / 2 - t / 2, w, t);
	}

	private static void rect(byte[] y, int x, int top, int w, int h) {
		for (int j = top; j < top + h; j++)
			for (int i = x; i < x + w; i++)
				y[j * W + i] = 127;
	}
}
