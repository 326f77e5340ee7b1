/*
 * Tests the audio decoding and track service, with channels faked by proxies that record what
 * turnOnAudio receives. One test feeds a standalone AudioTrack G711 and IMA frames and checks the
 * decoded PCM samples. Others check that each channel gets one reused track and how selection and
 * switching turn audio on. The last two check that the service thread drains both selected and
 * unselected tracks fast enough that put never stalls.
 */
package ru.evvetro.cms.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import ru.evvetro.cms.core.api.pool.MemoryChunk;
import ru.evvetro.cms.core.data.frame.AudioFrame;
import ru.evvetro.cms.core.interfaces.device.Channel;

public class AudioServiceTest {
	private final AudioServiceImpl service = new AudioServiceImpl(); // no sound line here: its thread skips what it cannot play
	/**
	 * Shared by every channel made by channel(), so it records turnOnAudio calls across all of
	 * them.
	 */
	private final List<Object> turnedOn = new ArrayList<>();

	private Channel channel() {
		return (Channel) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Channel.class },
				(proxy, method, args) -> {
					if (method.getName().equals("turnOnAudio") && args != null) {
						turnedOn.add(args[0]);
					}
					// hashCode must yield an int, so it answers 0; every other method returns
					// null.
					return method.getName().equals("hashCode") ? 0 : null;
				});
	}

	/**
	 * The int values are truncated to bytes, so the frame's size equals the number of values
	 * given.
	 */
	private static AudioFrame frame(String codec, int... bytes) {
		AudioFrame frame = new AudioFrame(new MemoryChunk(bytes.length), bytes.length);
		for (int i = 0; i < bytes.length; i++) {
			frame.getData()[i] = (byte) bytes[i];
		}
		frame.setCodec(codec);
		return frame;
	}

	/**
	 * Little-endian 16-bit samples: the low byte is masked, and the high byte keeps its sign
	 * through the shift. For example, bytes 0x84, 0x82 give 0x8284, which is -32124.
	 */
	private static short[] pcm(byte[] bytes) {
		short[] samples = new short[bytes.length / 2];
		for (int i = 0; i < samples.length; i++) {
			samples[i] = (short) ((bytes[2 * i] & 0xFF) | (bytes[2 * i + 1] << 8));
		}
		return samples;
	}

	@Test
	public void trackDecodesG711AndImaAsTheDevicesSendThem() throws Exception {
		AudioTrack track = new AudioTrack(); // not the service's: its thread would skip it
		track.put(frame("G711", 0x00, 0x80, 0x70, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF)); // mu-law, as the C-String DVR sends it
		int[] ima = new int[164]; // one C-String block: predictor 1000, step index 0, then 320 nibbles
		ima[0] = 1000 & 0xFF;
		ima[1] = 1000 >> 8;
		ima[4] = 0xF7; // nibble 7 (+), then 15 (-)
		AudioFrame block = frame("IMA", ima);
		block.setSampleRate(8000);
		block.setChannels(1);
		block.setBits_per_sample(4);
		block.setBlockAlign(164);
		track.put(block);
		track.put(frame("G711", 0x80, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF));
		// The first G711 frame's eight bytes are exactly the eight samples of this millisecond.
		assertArrayEquals(new short[] { -32124, 32124, -120, 0 }, Arrays.copyOf(pcm(track.read(1)), 4)); // 1 ms: 8 samples
		// 41 ms at 8 samples per ms is 328 samples: the block's 321 plus the 7 bytes of the last
		// G711 frame.
		short[] decoded = pcm(track.read(41)); // the block's 321 samples, then the next frame's
		assertArrayEquals(new short[] { 1000, 1011, 981, 985 }, Arrays.copyOf(decoded, 4));
		// Index 321 is the first sample after the IMA block: the 0x80 byte of the last frame.
		assertEquals(32124, decoded[321]);
	}

	@Test
	public void selectedTrackIsTurnedOnAndSwitched() {
		Channel a = channel(), b = channel();
		AudioTrack trackA = service.addTrack(a), trackB = service.addTrack(b);
		// A second addTrack for the same channel returns the existing track, not a new one.
		assertSame(trackA, service.addTrack(a));
		assertNotSame(trackA, trackB);
		service.selectTrack(b);
		// Selecting turns on exactly one track, and the track itself is what turnOnAudio receives.
		assertEquals(1, turnedOn.size());
		assertSame(trackB, turnedOn.get(0));
		service.switchAudio();
		assertFalse(service.isAudioOn(b));
		assertTrue(service.isAudioOn(a));
		service.removeTrack(b);
		service.switchAudio(); // nothing selected any more
		assertTrue(service.isAudioOn(a));
		assertFalse(service.isAudioOn(b));
	}

	@Test(timeout = 10000)
	public void withoutASoundLineTheSelectedTrackIsStillDrained() throws Exception {
		Channel channel = channel();
		AudioTrack track = service.addTrack(channel);
		service.selectTrack(channel);
		for (int i = 0; i < 1000; i++) { // the queue holds 300 blocks: a dead service thread blocks put
			// Each 320-byte G711 frame is 40 ms at 8 samples per ms.
			track.put(frame("G711", new int[320]));
		}
	}

	@Test
	public void anUnselectedTrackFedInRealTimeIsDrainedAsFast() throws Exception {
		Channel heard = channel(), other = channel();
		service.addTrack(heard);
		service.selectTrack(heard); // it gets no audio: each pass waits for it
		AudioTrack track = service.addTrack(other);
		long start = System.currentTimeMillis();
		for (int i = 1; i <= 50; i++) { // 40 ms of audio every 40 ms, as a device sends it
			track.put(frame("G711", new int[320]));
			Thread.sleep(Math.max(0, start + 40L * i - System.currentTimeMillis()));
		}
		// After the last put, the track is removed and the thread gets 100 ms more; what is still
		// queued is counted in 40-ms reads.
		service.removeTrack(other);
		Thread.sleep(100);
		int left = 0;
		while (track.read(40) != null) {
			left++;
		}
		// Fewer than 10 reads means under 400 ms of audio stayed behind after two seconds of
		// real-time feeding.
		assertTrue(left + " blocks of 40 ms left", left < 10);
	}
}
