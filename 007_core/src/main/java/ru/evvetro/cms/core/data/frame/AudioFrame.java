/*
 * Frame carrying audio format values next to the data kept by Frame: channel count, sample rate,
 * bits per sample and block alignment. All four stay zero until set.
 */
package ru.evvetro.cms.core.data.frame;

import ru.evvetro.cms.core.api.pool.MemoryChunk;

public class AudioFrame extends Frame {

	private int channels;
	private int sampleRate;
	/**
	 * The IMA frames in AudioServiceTest set this to 4.
	 */
	private int bits_per_sample;
	private int blockAlign;

	public AudioFrame(MemoryChunk memChunk, int size) {
		super(memChunk, size);
	}

	public int getChannels() {
		return channels;
	}

	public void setChannels(int channels) {
		this.channels = channels;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public int getBits_per_sample() {
		return bits_per_sample;
	}

	public void setBits_per_sample(int bits_per_sample) {
		this.bits_per_sample = bits_per_sample;
	}

	public int getBlockAlign() {
		return blockAlign;
	}

	public void setBlockAlign(int blockAlign) {
		this.blockAlign = blockAlign;
	}
}
