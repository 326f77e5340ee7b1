// Stand-in for Xuggler's com.xuggle.xuggler.IVideoResampler: scales a planar YUV picture (nearest sample)
// and converts it to RGB24 with BT.601 (limited range for YUV420P, full range for the JPEG "J" formats).
package com.xuggle.xuggler;

import java.nio.ByteBuffer;

public class IVideoResampler {
	private final int outWidth;
	private final int outHeight;
	private final int inWidth;
	private final int inHeight;
	private final IPixelFormat.Type inFormat;

	private IVideoResampler(int outWidth, int outHeight, int inWidth, int inHeight, IPixelFormat.Type inFormat) {
		this.outWidth = outWidth;
		this.outHeight = outHeight;
		this.inWidth = inWidth;
		this.inHeight = inHeight;
		this.inFormat = inFormat;
	}

	public static IVideoResampler make(int outputWidth, int outputHeight, IPixelFormat.Type outputFmt,
			int inputWidth, int inputHeight, IPixelFormat.Type inputFmt) {
		// Only RGB24 output, scaled by nearest sample, is made here, and any other output format
		// gives null; Xuggler's resampler converts between many pixel formats.
		if (outputFmt != IPixelFormat.Type.RGB24 || outputWidth <= 0 || outputHeight <= 0 || inputWidth <= 0
				|| inputHeight <= 0 || inputFmt == IPixelFormat.Type.NONE || inputFmt == IPixelFormat.Type.RGB24) {
			return null;
		}
		return new IVideoResampler(outputWidth, outputHeight, inputWidth, inputHeight, inputFmt);
	}

	public int resample(IVideoPicture out, IVideoPicture in) {
		if (in.getPixelType() != inFormat || in.getWidth() != inWidth || in.getHeight() != inHeight) {
			return -1;
		}
		out.setComplete(false, IPixelFormat.Type.RGB24, outWidth, outHeight, 0);
		ByteBuffer src = in.getByteBuffer();
		ByteBuffer dst = out.getByteBuffer();
		boolean full = inFormat != IPixelFormat.Type.YUV420P;
		int chromaWidth = (inWidth + 1) / 2;
		int chromaShiftY = inFormat == IPixelFormat.Type.YUVJ422P ? 0 : 1;
		int uPlane = inWidth * inHeight;
		int vPlane = uPlane + chromaWidth * ((inHeight + chromaShiftY) >> chromaShiftY);
		for (int y = 0, d = 0; y < outHeight; y++) {
			int sy = y * inHeight / outHeight;
			for (int x = 0; x < outWidth; x++) {
				int sx = x * inWidth / outWidth;
				int c = (sy >> chromaShiftY) * chromaWidth + sx / 2;
				int l = src.get(sy * inWidth + sx) & 0xFF;
				int u = (src.get(uPlane + c) & 0xFF) - 128;
				int v = (src.get(vPlane + c) & 0xFF) - 128;
				int r, g, b;
				if (full) {
					l <<= 16;
					r = l + 91881 * v;
					g = l - 22554 * u - 46802 * v;
					b = l + 116130 * u;
				} else {
					l = (l - 16) * 76309;
					r = l + 104597 * v;
					g = l - 25675 * u - 53279 * v;
					b = l + 132201 * u;
				}
				dst.put(d++, clip(r)).put(d++, clip(g)).put(d++, clip(b));
			}
		}
		out.setComplete(true, IPixelFormat.Type.RGB24, outWidth, outHeight, 0);
		return 0;
	}

	private static byte clip(int value) {
		value = (value + 32768) >> 16;
		return (byte) (value < 0 ? 0 : value > 255 ? 255 : value);
	}

	public int getInputWidth() {
		return inWidth;
	}

	public int getInputHeight() {
		return inHeight;
	}

	public IPixelFormat.Type getInputPixelFormat() {
		return inFormat;
	}

	/**
	 * Nothing is released here because the resampler holds no native memory; Xuggler's delete
	 * frees its native scaler.
	 */
	public void delete() {
	}
}
