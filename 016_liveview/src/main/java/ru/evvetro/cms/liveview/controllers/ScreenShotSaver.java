/*
 * Saves one decoded video frame as a JPEG named from the device, the channel and the frame's time,
 * and writes it on a new background thread so the caller does not wait for encoding or disk
 * access. The RGB bytes are copied pixel by pixel into SWT ImageData, which is saved under a
 * screenshots directory relative to the working directory.
 */
package ru.evvetro.cms.liveview.controllers;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;

import ru.evvetro.cms.decoder.interfaces.DecodedFrame;

public class ScreenShotSaver {
	private final static String dirName = "screenshots";

	/**
	 * The lock covers only reading the frame and starting the thread; encoding and writing happen
	 * later, outside it.
	 */
	public static synchronized void save(DecodedFrame frame, String deviceName,
			String channelName) {
		ByteBuffer image = frame.getFullSizeRGB();
		Point size = frame.getFullSize();
		
		new SaveThread(image, size.x, size.y,
				getFileName(deviceName, channelName, frame.getFrame().getDate()))
				.start();
	}

	private static String getFileName(String deviceName, String channelName,
			long time) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"dd-MM-yyyy_HH-mm-ss");
		return deviceName + "_" + channelName + "_"
				+ simpleDateFormat.format(time);
	}

	private static class SaveThread extends Thread {
		private ByteBuffer image;
		private String fileName;
		private int width;
		private int height;

		public SaveThread(ByteBuffer image, int width, int height,
				String fileName) {
			this.image = image;
			this.fileName = fileName;
			this.width = width;
			this.height = height;
		}

		@Override
		public void run() {
			ImageData imageData = getImageData(image, width, height);
			ImageLoader loader = new ImageLoader();
			loader.data = new ImageData[] { imageData };
			File file = new File(dirName);
			if (!file.exists())
				file.mkdir();
			loader.save(file.getAbsolutePath() + "/" + fileName + ".jpg",
					SWT.IMAGE_JPEG);
		}
		
		private ImageData getImageData(ByteBuffer rgb24, int width,
				int height) {
			// The masks put the first byte of each pixel in red, the second in green and the third
			// in blue: bytes 0x10, 0x20, 0x30 pack to 0x302010, which reads back as red 0x10,
			// green 0x20, blue 0x30.
			ImageData imageData = new ImageData(width, height, 24,
					new PaletteData(0xFF, 0xFF00, 0xFF0000));
			for (int y = 0; y < height; y++)
				for (int x = 0; x < width; x++) {
					int rslt = rgb24.get() & 0xFF;
					rslt |= (rgb24.get() & 0xFF) << 8;
					rslt |= (rgb24.get() & 0xFF) << 16;
					imageData.setPixel(x, y, rslt);
				}
			// Restores the buffer position to zero after width*height*3 bytes have been consumed.
			rgb24.rewind();
			return imageData;
		}
	}

}
