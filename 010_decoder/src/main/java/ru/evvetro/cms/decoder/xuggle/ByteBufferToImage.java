/*
 * Converts a packed RGB24 buffer into an SWT ImageData and can save it as a JPEG file.
 */
package ru.evvetro.cms.decoder.xuggle;

import java.nio.ByteBuffer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;

public class ByteBufferToImage {

	public static void saveImage(final ByteBuffer rgb24, final int width, final int height, final String file) {
		final ImageData imageData = getImageData(rgb24, width, height);

		final ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { imageData };
		loader.save(file, SWT.IMAGE_JPEG);
	}

	public static ImageData getImageData(final ByteBuffer rgb24, final int width, final int height) {
		// With these masks the first byte of each pixel lands in the low bits as red; reading
		// starts at the buffer's current position, three bytes per pixel, so 320x240 consumes
		// 230400 bytes.
		final ImageData imageData = new ImageData(width, height, 24, new PaletteData(0xFF, 0xFF00, 0xFF0000));

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {

				int rslt = rgb24.get() & 0xFF;
				rslt |= (rgb24.get() & 0xFF) << 8;
				rslt |= (rgb24.get() & 0xFF) << 16;

				imageData.setPixel(x, y, rslt);
			}
		}
		// Rewinds so the same buffer can be read again.
		rgb24.rewind();
		return imageData;
	}

}
