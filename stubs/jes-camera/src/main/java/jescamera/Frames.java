/* Stand-in for a JES IP camera (not the device): computes the JES frames of its stream around the pictures
 * (a moving bar and the clock, H.264 Annex B) that the DVR stand-ins' nadateldvr.Pictures encodes. */
package jescamera;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.TimeZone;

import nadateldvr.Pictures;

public class Frames {
	static final int HEADER = 58, H264 = 0x45;
	private final Pictures pictures = new Pictures(0);
	private int seq;

	/** The next JES frame: 58-byte header (big endian) + 4 bytes + the H.264 access unit; key frames have seq 0. */
	public byte[] next(long now) {
		ByteBuffer data = ByteBuffer.wrap(pictures.encode(now, false));
		if (Pictures.isKey(data.array()))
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
}
