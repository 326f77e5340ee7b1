/*
 * Presents the payload of a single video frame as an InputStream that also reports the frame's
 * codec name. init reads frames from a channel until it finds a video frame with sequence number
 * zero. After that, the read methods hand out that frame's bytes in order, moving posInFrame
 * forward, and return -1 once the data is used up.
 */
package ru.evvetro.cms.archive.search;

import java.io.IOException;
import java.io.InputStream;

import ru.evvetro.cms.core.data.frame.Frame;
import ru.evvetro.cms.core.data.frame.VideoFrame;
import ru.evvetro.cms.core.exceptions.ChannelReadException;
import ru.evvetro.cms.core.exceptions.ProtocolException;
import ru.evvetro.cms.core.interfaces.decoder.VideoInputStreamWithFormatInformation;
import ru.evvetro.cms.core.interfaces.device.Channel;

public class OneFrameBuffer extends InputStream implements VideoInputStreamWithFormatInformation {
	private VideoFrame frame;
	/**
	 * Index of the next byte to hand out from the frame's data.
	 */
	public int posInFrame = 0;

	public OneFrameBuffer() {
	}

	public void init (Channel provider) {
		frame = null;
		// Init process
		// read frames from provider until a video frame with sequenceNumber == 0 arrives
		// or no video frame has been read
		do {
			// If the read throws, the exception is printed and tmp stays null, so frame is left as
			// it was. Example: a video frame with sequence 5 keeps the loop going; a following
			// audio frame leaves frame at sequence 5; a later video frame with sequence 0 ends the
			// loop. If the first read gives no video frame, frame is still null and the loop stops
			// at once.
			Frame tmp = null;
			try {				
				tmp = provider.readFrame();
			} catch (ChannelReadException e) {
				e.printStackTrace();
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (tmp instanceof VideoFrame) {
				frame = (VideoFrame) tmp;
			}
		} while (frame != null && frame.getSequenceNumber() != 0);
	}

	@Override
	public String getFormatName() {
		// Only meaningful once init has stored a frame.
		return frame.getCodec();
	}

	public boolean isClosed() {
		// The stream counts as closed when there is no frame or the cursor has reached the end of
		// the data. For example, with 100 data bytes it closes once posInFrame reaches 100.
		if (frame == null || posInFrame == frame.getData().length) {
			return true;
		}
		return false;
	}
	
	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		if (isClosed()) {
			return -1;
		}
		int readed = 0;
		// Copies at most length bytes and stops early at the frame size. Example: with a 100-byte
		// frame, posInFrame at 90 and length 32, the loop copies 10 bytes and returns 10, and the
		// next call returns -1.
		for (int i = 0; i < length; i++) {
			buffer[i + offset] = frame.getData()[posInFrame++];
			readed++;
			if (posInFrame == (frame.getSize())) {
				break;
			}
		}
		return readed;
	}

	@Override
	public int read() throws IOException {
		if (isClosed()) {
			return -1;
		}
		byte [] data = frame.getData();
		// Masking keeps the result in the 0 to 255 range that InputStream.read must return.
		return data[posInFrame++] & 0x000000FF;
	}	
}
