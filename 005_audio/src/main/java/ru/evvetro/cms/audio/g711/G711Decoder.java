/*
 * Converts μ-law frames to the 16-bit PCM format of AudioTrack through a Java Sound conversion
 * stream built once per decoder. Each decode call points the inner byte stream at the frame's data
 * and reads converted output until the converter yields nothing more.
 */
package ru.evvetro.cms.audio.g711;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import ru.evvetro.cms.audio.AudioDecoder;
import ru.evvetro.cms.audio.AudioTrack;
import ru.evvetro.cms.core.data.frame.AudioFrame;

public class G711Decoder implements AudioDecoder {

	private AudioFormat inputFormat = new AudioFormat(AudioFormat.Encoding.ULAW,
			8000, 8, 1, 1, 8000, false);
	private AudioFormat outFormat = AudioTrack.audioFormat;

	private AudioInputStream audioInput;
	private AudioInputStream converting;
	private ByteInputStream stream = new ByteInputStream();

	public G711Decoder() {
		// A length of -1 leaves the stream length unspecified, so one frame's bytes running out
		// does not end the stream.
		audioInput = new AudioInputStream(stream, inputFormat, -1);
		converting = AudioSystem.getAudioInputStream(outFormat, audioInput);
	}
	
	@Override
	public String getCodec() {
		return "G711";
	}

	@Override
	public byte[] decode(AudioFrame frame) {
		stream.setArr(frame.getData(), 0, frame.getSize());
		
		int read = 0;
		// Each input byte becomes two output bytes, so a 160-byte frame yields 320 bytes.
		byte[] outBuffer = new byte[8192];
		
		try {
			int r = 0;
			// чтение до исчерпания данных текущего пакета
			while((r = converting
					.read(outBuffer, read, outBuffer.length - read)) > 0) {
				read += r;
			}
			return Arrays.copyOf(outBuffer, read);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void release() {
	}

	private class ByteInputStream extends InputStream {

		private byte[] arr;
		private int size;
		private int offset;

		public ByteInputStream() {
		}

		public ByteInputStream setArr(byte[] arr, int offset, int size) {
			this.arr = arr;
			this.size = size;
			this.offset = offset;
			return this;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			// At most len bytes are copied; for example, with size 160 and len 100 the call
			// returns 100 and 60 bytes remain.
			int toCpy = size > len ? len : size;

			if (toCpy > 0) {
				System.arraycopy(arr, offset, b, off, toCpy);

				offset += toCpy;
				size -= toCpy;
				return toCpy;
			}

			// 0 вместо -1: поток не закрывается между пакетами
			return 0;
		}

		@Override
		public int read() throws IOException {
			if (size > 0) {
				size--;
				return arr[offset++] & 0xFF;
			}

			// Unlike the bulk read, the single-byte read reports -1 once the frame is used up.
			return -1;
		}
	}

}
