/*
 * End-to-end tests of the Xuggle decoding path. H.264 frames made by JCodec and a JPEG made by
 * ImageIO are decoded, and pixels at known positions are compared with the red or blue they were
 * drawn in, allowing 12 per channel. A test-built Eclipse extension registry is installed once, so
 * the decoder service can read its plug-in contributions without a running platform. A third test
 * checks the native rectangle copy over planar YUV in both 4:2:2 and 4:2:0 layouts.
 */
package ru.evvetro.cms.decoder.xuggle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.swt.graphics.Point;
import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.BeforeClass;
import org.junit.Test;

import com.xuggle.xuggler.IVideoPicture;

import ru.evvetro.cms.core.api.pool.MemoryChunk;
import ru.evvetro.cms.core.data.frame.VideoFrame;
import ru.evvetro.cms.decoder.data.DecodeError;
import ru.evvetro.cms.decoder.impl.DecoderServiceImpl;
import ru.evvetro.cms.decoder.interfaces.CommonDecoder;
import ru.evvetro.cms.decoder.interfaces.DecodedFrame;
import ru.evvetro.cms.decoder.interfaces.SurfacePart;
import ru.evvetro.cms.decoder.interfaces.VideoOutput;
import ru.evvetro.cms.decoder.service.impl.FramesDecoderImpl;
import ru.evvetro.cms.decoder.xuggle.data.XuggleDecodedFrame;
import ru.evvetro.cms.decoder.xuggle.part.NativePart;

public class XuggleDecoderTest {
	private static final int W = 80, H = 60; // not a multiple of 16: the H.264 picture is cropped
	private static final int[] RED = { 81, 90, 240 }, BLUE = { 41, 240, 110 }; // BT.601 Y, U, V

	/** 009's extension point and 010's contribution, as the plug-in registry would read them */
	@BeforeClass
	public static void registry() throws Exception {
		// The same token goes to createRegistry and to every addContribution, because the registry
		// checks each contribution against the token it was created with.
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		for (URL url : Collections.list(XuggleDecoderTest.class.getClassLoader().getResources("plugin.xml"))) {
			// Only plugin.xml files whose URL contains decoder are read, leaving out other
			// manifests on the class path.
			if (url.toString().contains("decoder")) {
				registry.addContribution(url.openStream(), ContributorFactorySimple.createContributor(url.toString()), false, url.toString(), null, token);
			}
		}
		// Code that asks RegistryFactory for the default registry now gets this one.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
	}

	private static VideoFrame frame(String codec, byte[] data) {
		// The chunk and the frame size are both the payload length, and the bytes are then copied
		// into the frame's array.
		VideoFrame frame = new VideoFrame(new MemoryChunk(data.length), data.length);
		System.arraycopy(data, 0, frame.getData(), 0, data.length);
		frame.setCodec(codec);
		return frame;
	}

	/** left half red, right half blue: SPS+PPS+IDR, then P-frames */
	private static List<VideoFrame> h264(int count) {
		H264Encoder encoder = H264Encoder.createH264Encoder();
		Picture picture = Picture.create(W, H, ColorSpace.YUV420J);
		for (int p = 0; p < 3; p++) {
			int w = picture.getPlaneWidth(p);
			for (int i = 0; i < w * picture.getPlaneHeight(p); i++) {
				// Values are the colour component minus 128, the form this picture's planes store;
				// columns in the left half of each plane get RED and the rest BLUE, so in a
				// 40-column chroma plane columns 0 to 19 are red.
				picture.getPlaneData(p)[i] = (byte) ((i % w < w / 2 ? RED : BLUE)[p] - 128);
			}
		}
		List<VideoFrame> frames = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			ByteBuffer data = encoder.encodeFrame(picture, ByteBuffer.allocate(W * H * 3)).getData();
			// Only the remaining bytes of the encoder's buffer are copied out, giving each frame
			// its own array.
			byte[] bytes = new byte[data.remaining()];
			data.get(bytes);
			frames.add(frame("H264", bytes));
		}
		return frames;
	}

	private static void assertColour(ByteBuffer rgb, int width, int x, int y, int r, int g, int b) {
		// Three bytes per pixel in rows of width pixels: pixel (10, 30) in an 80-wide image starts
		// at 3 × (30 × 80 + 10) = 7230.
		int i = 3 * (y * width + x);
		// Masking with 0xFF turns the signed bytes into 0 to 255.
		int[] actual = { rgb.get(i) & 0xFF, rgb.get(i + 1) & 0xFF, rgb.get(i + 2) & 0xFF };
		for (int c = 0; c < 3; c++) {
			// Each channel may be off by up to 12, allowing for lossy coding and colour
			// conversion.
			assertEquals(Arrays.toString(actual), new int[] { r, g, b }[c], actual[c], 12);
		}
	}

	private static void assertRedBlue(IVideoPicture picture, int width, int height) {
		assertEquals(width, picture.getWidth());
		assertEquals(height, picture.getHeight());
		// Samples sit one eighth of the width in from each side at mid height, well inside each
		// half: for width 40, at x = 5 and x = 35.
		assertColour(picture.getByteBuffer(), width, width / 8, height / 2, 255, 0, 0);
		assertColour(picture.getByteBuffer(), width, width - width / 8, height / 2, 0, 0, 255);
	}

	/**
	 * An output of fixed size whose zoom window is centred: zoom 0.5 starts it at (1 − 0.5) / 2 =
	 * 0.25 on both axes.
	 */
	private static class Output implements VideoOutput {
		private final Point size;
		private final double zoom;

		Output(Point size, double zoom) {
			this.size = size;
			this.zoom = zoom;
		}

		public void setSurfacePart(SurfacePart sp) {}
		public SurfacePart getSurfacePart() { return null; }
		public Point getSize() { return size; }
		public double getZoomFactor() { return zoom; }
		public double getZoomWindowX() { return (1 - zoom) / 2; }
		public double getZoomWindowY() { return (1 - zoom) / 2; }
		public void loadSurfacePart() {}
		public void resetZoom() {}
	}

	private static DecodedFrame next(CommonDecoder decoder) throws InterruptedException {
		// Up to 500 polls, 20 ms apart, which is about ten seconds, before the test fails.
		for (int i = 0; i < 500; i++) {
			DecodedFrame frame = decoder.pollToCurrent();
			if (frame != null) {
				return frame;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no frame decoded");
	}

	@Test
	public void decoderServiceDecodesH264ToEveryOutput() throws Exception {
		List<VideoFrame> frames = h264(3);
		VideoFrame broken = frames.get(2);
		// Halving the third frame's size cuts its data short, so the decoder must produce a
		// DecodeError after the two good frames.
		broken.setSize(broken.getSize() / 2);
		BlockingQueue<VideoFrame> source = new LinkedBlockingQueue<>(frames);
		DecoderServiceImpl service = new DecoderServiceImpl();
		// The decoder thread pulls frames from this supplier; take blocks once the queue is empty,
		// and an interrupt makes it return null.
		CommonDecoder decoder = service.startDecoderThread(() -> {
			try {
				return source.take();
			} catch (InterruptedException e) {
				return null;
			}
		});
		decoder.addVideoOutput(new Output(new Point(W / 2, H / 2), 1));
		decoder.addVideoOutput(new Output(new Point(W, H), 0.5)); // zoomed into the middle
		decoder.update();
		for (int i = 0; i < 2; i++) {
			XuggleDecodedFrame frame = (XuggleDecodedFrame) next(decoder);
			// The full size is the 80 by 60 of the source picture.
			assertEquals(new Point(W, H), frame.getFullSize());
			ByteBuffer rgb = frame.getFullSizeRGB();
			// (10, 30) lies in the red half and (70, 30) in the blue half of an 80-pixel row.
			assertColour(rgb, W, 10, 30, 255, 0, 0);
			assertColour(rgb, W, 70, 30, 0, 0, 255);
			assertRedBlue(frame.getFullPicture().getPicture(), W / 2, H / 2);
			// The part picture is also 40 by 30; a centred window over half the frame still has
			// red to the left of column 40 and blue to the right.
			assertRedBlue(frame.getPartPicture().getPicture(), W / 2, H / 2);
		}
		// The truncated frame arrives as a DecodeError that carries the exception instead of a
		// picture.
		DecodedFrame error = next(decoder);
		assertTrue(error instanceof DecodeError);
		assertNotNull(((DecodeError) error).getException());
		service.stopDecoderThread(decoder);
	}

	@Test
	public void thumbnailOfMjpegFrame() throws Exception {
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 30; y++) {
				image.setRGB(x, y, x < 20 ? 0xFF0000 : 0x0000FF);
			}
		}
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", jpeg);
		// A 40 by 30 JPEG split at x = 20 is decoded straight to a 20 by 15 RGB buffer, so x = 3
		// and x = 16 fall in the red and blue halves.
		ByteBuffer rgb = new FramesDecoderImpl().decode(frame("MJPEG", jpeg.toByteArray()), 20, 15);
		assertColour(rgb, 20, 3, 7, 255, 0, 0);
		assertColour(rgb, 20, 16, 7, 0, 0, 255);
	}

	@Test
	public void copyPartCopiesTheRectangleOfEachPlane() {
		for (int chromaShiftY = 0; chromaShiftY < 2; chromaShiftY++) { // 4:2:2, then 4:2:0
			// The source is an 8 by 6 luma plane plus two 4-wide chroma planes of 6 or 3 rows: 48
			// + 2 × 4 × 6 = 96 bytes, or 72; the destination, 4 by 4, takes 16 + 2 × 2 × 4 = 32,
			// or 24.
			ByteBuffer src = ByteBuffer.allocateDirect(8 * 6 + 2 * 4 * (6 >> chromaShiftY));
			ByteBuffer dst = ByteBuffer.allocateDirect(4 * 4 + 2 * 2 * (4 >> chromaShiftY));
			for (int p = 0; p < 3; p++) {
				for (int y = 0; y < 6 >> (p == 0 ? 0 : chromaShiftY); y++) {
					for (int x = 0; x < (p == 0 ? 8 : 4); x++) {
						// Each byte encodes p × 64 + y × 8 + x, so a copied byte shows where it
						// came from; the largest is 2 × 64 + 5 × 8 + 3 = 171, which still fits.
						src.put((byte) (p * 64 + y * 8 + x));
					}
				}
			}
			if (chromaShiftY == 1) {
				// Copies the 4 by 4 rectangle at (2, 2) of an 8 by 6 picture, as the expected
				// values below confirm.
				NativePart.copyPart(dst, src, 2, 2, 4, 4, 8, 6);
			} else {
				NativePart.copyPartYUV422(dst, src, 2, 2, 4, 4, 8, 6);
			}
			for (int p = 0, i = 0; p < 3; p++) {
				int sx = p == 0 ? 0 : 1, sy = p == 0 ? 0 : chromaShiftY;
				for (int y = 0; y < 4 >> sy; y++) {
					for (int x = 0; x < 4 >> sx; x++) {
						// Chroma origin and size are the luma ones shifted by the subsampling; in
						// 4:2:0, p = 1, y = 0, x = 0 expects 64 + 1 × 8 + 1 = 73.
						assertEquals(p * 64 + ((2 >> sy) + y) * 8 + (2 >> sx) + x, dst.get(i++) & 0xFF);
					}
				}
			}
		}
	}
}
