/* Stand-in for a DVR's cameras (not a device): computes the picture of a channel at a time (the channel
 * number, the local clock and a bar moving with the seconds) and encodes it as H.264 (Annex B) with jcodec.
 * Used by the Nadatel and C-String DVR stand-ins. */
package nadateldvr;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

public class Pictures {
	static final int W = 320, H = 240;
	private static final int[] SEGMENTS = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };
	private final H264Encoder encoder = H264Encoder.createH264Encoder();
	private final Picture picture = Picture.create(W, H, ColorSpace.YUV420J);
	private final ByteBuffer out = ByteBuffer.allocate(W * H * 2);
	private final int channel;

	public Pictures(int channel) {
		this.channel = channel;
		encoder.setMotionSearchRange(0);
	}

	/** The access unit of the picture at time (ms): the first one, every 25th and each one asked as key is SPS, PPS, IDR. */
	public byte[] encode(long time, boolean key) {
		draw(time);
		out.clear();
		ByteBuffer data = key ? encoder.encodeIDRFrame(picture, out) : encoder.encodeFrame(picture, out).getData();
		byte[] unit = new byte[data.remaining()];
		data.get(unit);
		return unit;
	}

	/** The NAL units of an Annex B access unit, without their start codes. */
	public static List<byte[]> nals(byte[] unit) {
		List<byte[]> nals = new ArrayList<byte[]>();
		int start = -1;
		for (int i = 0; i + 2 < unit.length; i++) {
			if (unit[i] == 0 && unit[i + 1] == 0 && unit[i + 2] == 1) {
				if (start >= 0)
					nals.add(Arrays.copyOfRange(unit, start, i > 0 && unit[i - 1] == 0 ? i - 1 : i));
				start = i + 3;
			}
		}
		if (start >= 0)
			nals.add(Arrays.copyOfRange(unit, start, unit.length));
		return nals;
	}

	public static boolean isKey(byte[] unit) {
		for (byte[] nal : nals(unit))
			if ((nal[0] & 0x1F) == 5)
				return true;
		return false;
	}

	private void draw(long time) {
		byte[] y = picture.getPlaneData(0);
		for (int i = 0; i < y.length; i++)
			y[i] = (byte) ((i % W) / 4 + channel * 6 - 128);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		rect(y, c.get(Calendar.SECOND) * (W - 40) / 60, 190, 40, 30);
		int[] digits = { (channel + 1) / 10, (channel + 1) % 10, -1, c.get(Calendar.HOUR_OF_DAY) / 10,
				c.get(Calendar.HOUR_OF_DAY) % 10, c.get(Calendar.MINUTE) / 10, c.get(Calendar.MINUTE) % 10,
				c.get(Calendar.SECOND) / 10, c.get(Calendar.SECOND) % 10 };
		for (int i = 0; i < digits.length; i++)
			if (digits[i] >= 0)
				digit(y, 10 + i * 33, 80, SEGMENTS[digits[i]]);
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
