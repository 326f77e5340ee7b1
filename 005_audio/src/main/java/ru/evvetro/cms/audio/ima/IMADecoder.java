/*
 * Decodes IMA ADPCM frames with a Xuggler stream coder that is created and opened on first use
 * from that frame's parameters. The frame's bytes are wrapped in a packet and fed to the coder
 * until one complete block of samples comes out.
 */
package ru.evvetro.cms.audio.ima;

import com.xuggle.xuggler.IAudioSamples;
import com.xuggle.xuggler.ICodec;
import com.xuggle.xuggler.IPacket;
import com.xuggle.xuggler.IStreamCoder;

import ru.evvetro.cms.audio.AudioDecoder;
import ru.evvetro.cms.core.data.frame.AudioFrame;

public class IMADecoder implements AudioDecoder {

	private IStreamCoder coder;

	/**
	 * The coder is configured from the first frame only; rate, channels and block alignment of
	 * later frames are not applied.
	 */
	private IStreamCoder getCoder(AudioFrame frame) {

		if (coder == null) {
			coder = IStreamCoder.make(IStreamCoder.Direction.DECODING);
			coder.setCodec(ICodec.ID.CODEC_ID_ADPCM_IMA_WAV);

			coder.setProperty("ar", frame.getSampleRate());
			coder.setProperty("ac", frame.getChannels());
			coder.setProperty("block_align", frame.getBlockAlign());
			coder.setProperty("bits_per_coded_sample",
					frame.getBits_per_sample());

			coder.open(null, null);
		}

		return coder;
	}

	@Override
	public byte[] decode(AudioFrame frame) {
		IPacket packet = IPacket.make(frame.getSize());
		packet.put(frame.getData(), 0, 0, frame.getSize());
		packet.setComplete(true, frame.getSize());

		// The sample buffer holds 1024 samples on one channel.
		IAudioSamples sample = IAudioSamples.make(1024L, 1L);

		int offset = 0;
		while (offset < packet.getSize()) {
			// decodeAudio reports how many packet bytes it consumed from offset, and the loop
			// advances by that amount.
			int bytesDecoded = getCoder(frame).decodeAudio(sample, packet,
					offset);

			if (bytesDecoded < 0)
				throw new RuntimeException("Can't decode packet");

			offset += bytesDecoded;

			// Only the first complete block is returned.
			if (sample.isComplete()) {
				byte[] rslt = new byte[sample.getSize()];
				sample.get(0, rslt, 0, sample.getSize());
				return rslt;
			}
		}

		// null means the packet ended without a complete block; AudioTrack.put then queues
		// nothing.
		return null;
	}

	@Override
	public String getCodec() {
		return "IMA";
	}

	@Override
	public void release() {
	}

}
