// Stand-in for Xuggler's com.xuggle.xuggler.IVideoPicture: a picture in one direct buffer, planes packed
// without padding (YUV: Y, then U and V of ((width+1)/2) x (height or (height+1)/2); RGB24: 3 bytes a pixel).
package com.xuggle.xuggler;

import java.nio.ByteBuffer;

public class IVideoPicture {
	private IPixelFormat.Type type;
	private int width;
	private int height;
	private boolean complete;
	private ByteBuffer buffer = ByteBuffer.allocateDirect(0);

	public static IVideoPicture make(IPixelFormat.Type type, int width, int height) {
		IVideoPicture picture = new IVideoPicture();
		picture.setComplete(false, type, width, height, 0);
		return picture;
	}

	static int bufferSize(IPixelFormat.Type type, int width, int height) {
		if (width <= 0 || height <= 0) {
			return 0;
		}
		int chroma = (width + 1) / 2 * (type == IPixelFormat.Type.YUVJ422P ? height : (height + 1) / 2);
		return type == IPixelFormat.Type.RGB24 ? width * height * 3 : type == IPixelFormat.Type.NONE ? 0 : width * height + 2 * chroma;
	}

	/**
	 * The timestamp is ignored here, unlike Xuggler, whose picture keeps it for getTimeStamp.
	 */
	public void setComplete(boolean complete, IPixelFormat.Type type, int width, int height, long timestamp) {
		this.complete = complete;
		this.type = type;
		this.width = width;
		this.height = height;
		int size = bufferSize(type, width, height);
		if (buffer.capacity() != size) {
			buffer = ByteBuffer.allocateDirect(size);
		}
	}

	public ByteBuffer getByteBuffer() {
		return buffer.duplicate();
	}

	public int getSize() {
		return buffer.capacity();
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public IPixelFormat.Type getPixelType() {
		return type;
	}

	public boolean isComplete() {
		return complete;
	}

	/**
	 * Only the complete flag is cleared, and the picture stays usable; Xuggler's delete releases
	 * the native picture.
	 */
	public void delete() {
		complete = false;
	}
}
