// Stand-in for Xuggler's com.xuggle.xuggler.IContainer: a raw elementary stream holds one stream,
// whose coder decodes the codec of the input format.
package com.xuggle.xuggler;

import java.io.InputStream;

public class IContainer {
	private IStream stream;

	public static IContainer make() {
		return new IContainer();
	}

	/**
	 * Both flags are ignored and no input is read here, unlike Xuggler.
	 */
	public int open(InputStream input, IContainerFormat format, boolean streamsCanBeAddedDynamically,
			boolean queryStreamMetaData) {
		if (input == null || format == null || format.getCodec() == null) {
			return -1;
		}
		IStreamCoder coder = IStreamCoder.make(IStreamCoder.Direction.DECODING);
		coder.setCodec(format.getCodec());
		stream = new IStream(coder);
		return 0;
	}

	public int getNumStreams() {
		return stream == null ? 0 : 1;
	}

	public IStream getStream(int index) {
		return index == 0 ? stream : null;
	}

	public int close() {
		stream = null;
		return 0;
	}

	public void delete() {
		close();
	}
}
