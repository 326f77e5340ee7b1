// Stand-in for Xuggler's com.xuggle.xuggler.IAudioSamples: signed 16-bit little-endian interleaved PCM.
package com.xuggle.xuggler;

public class IAudioSamples {
	private byte[] data;
	private int size;
	private boolean complete;

	private IAudioSamples(long numSamples, long channels) {
		data = new byte[(int) (numSamples * channels * 2)];
	}

	public static IAudioSamples make(long numSamples, long channels) {
		return new IAudioSamples(numSamples, channels);
	}

	void setSamples(short[] samples) {
		if (data.length < samples.length * 2) {
			data = new byte[samples.length * 2];
		}
		for (int i = 0; i < samples.length; i++) {
			data[2 * i] = (byte) samples[i];
			data[2 * i + 1] = (byte) (samples[i] >> 8);
		}
		size = samples.length * 2;
		complete = true;
	}

	public void get(int srcPos, byte[] dest, int destPos, int length) {
		System.arraycopy(data, srcPos, dest, destPos, length);
	}

	public int getSize() {
		return size;
	}

	public boolean isComplete() {
		return complete;
	}
}
