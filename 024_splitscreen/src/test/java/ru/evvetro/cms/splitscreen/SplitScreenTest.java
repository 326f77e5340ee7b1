/*
 * Builds a 2x2 split screen, with an error state in slot 0 and a red 4 x 4 video surface in slot
 * 3, and draws one frame. It then samples pixels of the background, an empty slot, the video and
 * the error text. Finally it narrows slot 0 and checks the size of the error icon.
 */
package ru.evvetro.cms.splitscreen;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Assume;
import org.junit.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

import ru.evvetro.cms.splitscreen.layouts.SlotLayout2x2;
import ru.evvetro.cms.splitscreen.pbo.PBOSurface;
import ru.evvetro.cms.splitscreen.pbo.PBOSurfaceFactory;
import ru.evvetro.cms.splitscreen.slot.states.ErrorState;
import ru.evvetro.cms.ui.opengl.resources.GLRectangle;
import ru.evvetro.cms.ui.opengl.widgets.GLWidget;

/** Opens a split screen on a shell and reads back the frame it draws (Xvfb + Mesa under CI) */
public class SplitScreenTest {

	/**
	 * Returns the RGB of the pixel (dx, dy) inside a rectangle given in window coordinates with y
	 * pointing down. glReadPixels rows start at the bottom, so the row is flipped: with height
	 * 300, slot.y 10 and dy 5, the row is 284. Each pixel is 3 bytes because the frame is read as
	 * packed RGB.
	 */
	private static int[] pixel(ByteBuffer frame, int width, int height, GLRectangle slot, int dx, int dy) {
		int i = ((height - 1 - ((int) slot.y + dy)) * width + (int) slot.x + dx) * 3;
		return new int[] {frame.get(i) & 255, frame.get(i + 1) & 255, frame.get(i + 2) & 255};
	}

	@Test
	public void drawsSlotsTextAndAVideoSurface() {
		Assume.assumeTrue("LWJGL 2 has natives for x86 only", System.getProperty("os.arch").matches("amd64|x86_64|x86|i386"));
		Display display = new Display();
		try {
			Shell shell = new Shell(display);
			shell.setLayout(new FillLayout());
			SplitScreen screen = new SplitScreen(shell, new SlotLayout2x2());
			shell.setSize(420, 320);
			shell.open();
			// Dispatches the pending events until the queue is empty, so the shell is laid out and
			// the split screen sized before anything is drawn.
			while (display.readAndDispatch()) {
			}
			screen.getSlots()[0].setState(new ErrorState("No signal"));

			PBOSurfaceFactory factory = new PBOSurfaceFactory(screen);
			PBOSurface surface = (PBOSurface) factory.getSurfaces(1)[0];
			// Holds 4 x 4 pixels of 3 bytes, each set to (255, 0, 0).
			ByteBuffer red = ByteBuffer.allocateDirect(4 * 4 * 3);
			while (red.hasRemaining()) red.put((byte) 255).put((byte) 0).put((byte) 0);
			red.flip();
			surface.load(red, 4, 4);
			factory.load();
			GLWidget video = new GLWidget(screen.getSlots()[3].getComposite());
			video.setBounds(0, 0, 40, 40);
			video.setTextureModule(surface.getTextureModule());

			screen.updateGL();
			screen.draw();
			int width = screen.getSize().x, height = screen.getSize().y;
			ByteBuffer frame = BufferUtils.createByteBuffer(width * height * 3);
			// Mesa keeps the frame in the back buffer after the swap (its front buffer reads back black under Xvfb)
			GL11.glReadBuffer(GL11.GL_BACK);
			// Alignment 1 keeps rows tightly packed; with the default of 4, a width such as 419
			// (1257 bytes per row) would pad every row and shift the indexes that pixel()
			// computes.
			GL11.glPixelStorei(GL11.GL_PACK_ALIGNMENT, 1);
			GL11.glReadPixels(0, 0, width, height, GL11.GL_RGB, GL11.GL_UNSIGNED_BYTE, frame);

			// Covers the whole window, so pixel() can sample the background at x 0, half way down.
			GLRectangle screenArea = new GLRectangle(0, 0, width, height);
			assertArrayEquals("split screen background", new int[] {56, 56, 56}, pixel(frame, width, height, screenArea, 0, height / 2));
			assertArrayEquals("empty slot", new int[] {0, 0, 0}, pixel(frame, width, height, screen.getSlots()[1].getComposite().getBounds(), 20, 20));
			assertArrayEquals("video", new int[] {255, 0, 0}, pixel(frame, width, height, screen.getSlots()[3].getComposite().getBounds(), 20, 20));
			GLRectangle slot = screen.getSlots()[0].getComposite().getBounds();
			// Counts the pixels of slot 0 whose green is above 200; only bright pixels, such as
			// those of the error text, pass.
			int white = 0;
			for (int y = 0; y < slot.height; y++) {
				for (int x = 0; x < slot.width; x++) {
					if (pixel(frame, width, height, slot, x, y)[1] > 200) white++;
				}
			}
			assertTrue("text of the error state", white > 20);

			ErrorState error = (ErrorState) screen.getSlots()[0].getState();
			screen.getSlots()[0].getComposite().setBounds(0, 0, 150, 150); // composes the slot narrower than 200 px
			error.setInfo("No signal"); // and again
			// A delta of 0 demands exactly 57 px for the icon of a slot narrower than 200 px.
			assertEquals("icon of a narrow slot", 57, error.getIcon().getBounds().width, 0);
		} finally {
			// Disposing the display also disposes the shell, even when an assertion has failed.
			display.dispose();
		}
	}
}
