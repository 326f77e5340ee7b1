// Stand-in for Xuggler's com.xuggle.xuggler.IPixelFormat: the planar YUV layouts jcodec decodes to, and RGB24.
package com.xuggle.xuggler;

public class IPixelFormat {
	public enum Type { NONE, YUV420P, RGB24, YUVJ420P, YUVJ422P }
}
