// Stand-in for Xuggler's com.xuggle.xuggler.IContainerFormat: the raw elementary-stream input formats
// ("h264" Annex-B, "mjpeg"), chosen by the name given to setInputFormat.
package com.xuggle.xuggler;

public class IContainerFormat {
	private ICodec.ID codec;

	public static IContainerFormat make() {
		return new IContainerFormat();
	}

	/**
	 * Only these two names are known; Xuggler accepts any FFmpeg input format name.
	 */
	public int setInputFormat(String name) {
		codec = "H264".equalsIgnoreCase(name) ? ICodec.ID.CODEC_ID_H264
				: "MJPEG".equalsIgnoreCase(name) ? ICodec.ID.CODEC_ID_MJPEG : null;
		return codec == null ? -1 : 0;
	}

	ICodec.ID getCodec() {
		return codec;
	}

	public void delete() {
	}
}
