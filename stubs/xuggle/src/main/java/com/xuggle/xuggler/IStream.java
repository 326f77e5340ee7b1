// Stand-in for Xuggler's com.xuggle.xuggler.IStream: one stream of a container and its coder.
package com.xuggle.xuggler;

public class IStream {
	private final IStreamCoder coder;

	IStream(IStreamCoder coder) {
		this.coder = coder;
	}

	public IStreamCoder getStreamCoder() {
		return coder;
	}
}
