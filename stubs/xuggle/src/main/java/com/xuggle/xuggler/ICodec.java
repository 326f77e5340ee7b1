// Stand-in for Xuggler's com.xuggle.xuggler.ICodec: the codecs the jcodec-based stand-in decodes.
package com.xuggle.xuggler;

public class ICodec {
	public enum ID { CODEC_ID_H264, CODEC_ID_MJPEG, CODEC_ID_ADPCM_IMA_WAV }

	public enum Type { CODEC_TYPE_VIDEO, CODEC_TYPE_AUDIO }
}
