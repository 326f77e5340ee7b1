/*
 * Holds one RGB24 output picture and the resampler that fills it, and recreates both only when the
 * source format or the requested size changes. resize scales a source picture to at most its own
 * size; part first copies a rectangle, given as fractions of the source, into a reusable buffer of
 * the source pixel type and then runs that buffer through resize. checkSize keeps dstSize,
 * resampler and picture in step.
 */
package ru.evvetro.cms.decoder.xuggle;

import com.xuggle.xuggler.IPixelFormat;
import com.xuggle.xuggler.IVideoPicture;
import com.xuggle.xuggler.IVideoResampler;

import java.nio.ByteBuffer;

import org.eclipse.swt.graphics.Point;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.decoder.xuggle.part.NativePart;

public class XugglePicture {

	private final Logger logger = LoggerFactory.getLogger(XuggleResampler.class);

	private final IPixelFormat.Type OUTPUT_FMT = IPixelFormat.Type.RGB24;

	private IVideoResampler resampler;
	private IVideoPicture buffer;
	private IVideoPicture picture;
	private Point dstSize;
	private boolean saveProportion = false;

	public XugglePicture(final boolean saveProportion) {
		this.saveProportion = saveProportion;
	}

	public XugglePicture() {
		saveProportion = false;
	}

	/**
	 * Zero width or height yields null; the clamps below never enlarge, so a 640x480 source asked
	 * for 800x600 comes out at 640x480.
	 */
	public IVideoPicture resize(final IVideoPicture src, int dstWidth, int dstHeight) {
		if (dstWidth == 0 || dstHeight == 0) {
			return null;
		}

		dstWidth = src.getWidth() < dstWidth ? src.getWidth() : dstWidth;
		dstHeight = src.getHeight() < dstHeight ? src.getHeight() : dstHeight;

		checkSize(src, dstWidth, dstHeight);

		resampler.resample(picture, src);
		return picture;
	}

	public IVideoPicture part(final IVideoPicture src, final double tx, final double ty, final double tw, final double th) {
		int dstWidth = (int) (tw * src.getWidth());
		int dstHeight = (int) (th * src.getHeight());
		// Example: a 1920-wide source with tw 0.33 gives 633, trimmed to 632.
		dstWidth -= dstWidth % 8; // Выравниваем ширину по 8

		// The crop buffer is reused while its size matches and recreated otherwise.
		if (buffer != null && (buffer.getWidth() != dstWidth || buffer.getHeight() != dstHeight)) {
			buffer.delete();
			buffer = null;
		}

		if (buffer == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("Create resampler buffer picture " + dstWidth + "x" + dstHeight);
			}
			buffer = IVideoPicture.make(src.getPixelType(), dstWidth, dstHeight);
		}

		int x = (int) (tx * src.getWidth());
		int y = (int) (ty * src.getHeight());

		// Shifts the crop back inside the source instead of shrinking it: with x 1536 and width
		// 632 on a 1920 source, x becomes 1288.
		if (x + dstWidth > src.getWidth()) {
			x = src.getWidth() - dstWidth;
		}
		if (y + dstHeight > src.getHeight()) {
			y = src.getHeight() - dstHeight;
		}

		copyPartNative(buffer, src, x, y, dstWidth, dstHeight);
		// Marks the buffer complete so it can serve as resampler input.
		buffer.setComplete(true, src.getPixelType(), dstWidth, dstHeight, 0);

		// The target equals the buffer size, so the crop is converted to RGB24 at the same size;
		// the proportion step leaves equal sizes unchanged.
		final IVideoPicture p = resize(buffer, dstWidth, dstHeight);
		return p;
	}

	private void copyPartNative(final IVideoPicture dst, final IVideoPicture src, final int x, final int y, final int width, final int height) {
		final ByteBuffer bSrc = src.getByteBuffer();
		final ByteBuffer bDst = dst.getByteBuffer();

		// Both 4:2:0 planar types go to copyPart; every other pixel type goes to copyPartYUV422.
		if (src.getPixelType() == IPixelFormat.Type.YUV420P) {
			NativePart.copyPart(bDst, bSrc, x, y, width, height, src.getWidth(), src.getHeight());
		} else if (src.getPixelType() == IPixelFormat.Type.YUVJ420P) {
			NativePart.copyPart(bDst, bSrc, x, y, width, height, src.getWidth(), src.getHeight());
		} else {
			NativePart.copyPartYUV422(bDst, bSrc, x, y, width, height, src.getWidth(), src.getHeight());
		}
	}

	private void checkSize(final IVideoPicture src, int dstWidth, int dstHeight) {
		// Если размер требуемой картинки изменился - пересоздадим конвертер
		if (dstSize != null && (dstSize.x != dstWidth || dstSize.y != dstHeight)) {
			releasePicture();
		} else if (resampler != null && (src.getPixelType() != resampler.getInputPixelFormat() || (src.getWidth() != resampler.getInputWidth()) || (src.getHeight() != resampler.getInputHeight()))) {
			// Если параметры конвертируемой картинки изменились так же
			// пересоздадим конвертер
			releasePicture();
		}

		// dstSize keeps the requested size, not the proportion-adjusted one, so repeating the same
		// request does not force a rebuild.
		if (dstSize == null) {
			dstSize = new Point(dstWidth, dstHeight);
		}

		// Скорректируем размер с учетом соотношения сторон
		if (saveProportion && picture == null) {
			logger.debug("Adjust size to save proportions");
			int newWidth = dstWidth;
			int newHeight = dstHeight;

			if (newWidth < src.getWidth()) {
				final double k = src.getHeight() / (double) src.getWidth();
				newHeight = (int) (k * newWidth);
			} else if (newHeight < src.getHeight()) {
				final double k = src.getWidth() / (double) src.getHeight();
				newWidth = (int) (k * newHeight);
			}

			if (newHeight > dstHeight) {
				newHeight = dstHeight;
				final double k = src.getWidth() / (double) src.getHeight();
				newWidth = (int) (k * newHeight);
			}

			dstWidth = newWidth;
			dstHeight = newHeight;
		}

		// Пересоздадим конвертер
		if (resampler == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("Create resampler src=" + src.getWidth() + "x" + src.getHeight() + " dst=" + dstWidth + "x" + dstHeight);
			}

			resampler = IVideoResampler.make(dstWidth, dstHeight, OUTPUT_FMT, src.getWidth(), src.getHeight(), src.getPixelType());
		}

		// Пересоздадим выходную картинку
		if (picture == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("Create resampler output picture " + dstWidth + "x" + dstHeight);
			}

			picture = IVideoPicture.make(IPixelFormat.Type.RGB24, dstWidth, dstHeight);
		}
	}

	private void releasePicture() {
		if (picture != null) {
			logger.debug("Release output picture");
			picture.delete();
			picture = null;
		}

		if (resampler != null) {
			logger.debug("Release resampler");
			resampler.delete();
			resampler = null;
		}
		// Clearing dstSize makes the next checkSize store the new requested size.
		dstSize = null;
	}

	public void release() {
		releasePicture();
		if (buffer != null) {
			buffer.delete();
			buffer = null;
		}
	}

	public IVideoPicture getPicture() {
		return picture;
	}

}
