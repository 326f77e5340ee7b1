/*
 * The constructor has SWT render every glyph of CHARS once into an RGBA buffer laid out as a grid
 * of 16 columns, and it records each glyph's advance width. drawString uploads that buffer to a GL
 * texture on its first call, then draws one textured quad per character and steps by that
 * character's advance. getTextWidth sums the same advances, so it matches where drawString places
 * the characters.
 */
package ru.evvetro.cms.ui.opengl.font;

import java.nio.ByteBuffer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

/** Text in a system font (ASCII and Cyrillic), drawn from a glyph texture that SWT renders once */
public class FontManager {
	private static final int COLS = 16;
	private static final int PAD = 3;
	/**
	 * Holds the 95 printable ASCII characters 32 to 126, then the 96 code points U+0400 to U+045F,
	 * 191 characters in all.
	 */
	private static final String CHARS;
	static {
		StringBuilder s = new StringBuilder();
		for (char c = 32; c < 127; c++) s.append(c);
		for (char c = 0x400; c < 0x460; c++) s.append(c);
		CHARS = s.toString();
	}

	private final int[] advance = new int[CHARS.length()];
	private final int height;
	private final int cellWidth;
	private final int cellHeight;
	private final int texWidth;
	private final int texHeight;
	private ByteBuffer pixels;
	private int texture;

	public FontManager(String name, int size) {
		Display display = Display.getDefault();
		Font font = new Font(display, name, size, SWT.NORMAL);
		Image image = new Image(display, 1, 1);
		GC gc = new GC(image);
		gc.setFont(font);
		int max = 0;
		for (int i = 0; i < advance.length; i++) {
			advance[i] = gc.getAdvanceWidth(CHARS.charAt(i));
			max = Math.max(max, advance[i]);
		}
		height = gc.getFontMetrics().getHeight();
		gc.dispose();
		image.dispose();
		// blank texels around each glyph keep the neighbours (accents over capitals) out of its cell
		cellWidth = max + 2 * PAD;
		// Cells are twice the line height, and each glyph is drawn height/2 below the top of its
		// cell, which leaves blank room above and below it.
		cellHeight = 2 * height;
		texWidth = COLS * cellWidth;
		// Rounds the row count up: 191 characters in 16 columns need 12 rows, so the texture is 12
		// cells high.
		texHeight = (CHARS.length() + COLS - 1) / COLS * cellHeight;

		// white glyphs on black; the brightness becomes the alpha of white texels
		image = new Image(display, texWidth, texHeight);
		gc = new GC(image);
		gc.setBackground(display.getSystemColor(SWT.COLOR_BLACK));
		gc.fillRectangle(0, 0, texWidth, texHeight);
		gc.setForeground(display.getSystemColor(SWT.COLOR_WHITE));
		gc.setFont(font);
		for (int i = 0; i < CHARS.length(); i++) {
			gc.drawString(CHARS.substring(i, i + 1), i % COLS * cellWidth + PAD, i / COLS * cellHeight + height / 2, true);
		}
		gc.dispose();
		ImageData data = image.getImageData();
		image.dispose();
		font.dispose();
		pixels = BufferUtils.createByteBuffer(texWidth * texHeight * 4);
		for (int y = 0; y < texHeight; y++) {
			for (int x = 0; x < texWidth; x++) {
				// Every texel is white and only the alpha varies, taken from the red channel of
				// the white-on-black render.
				pixels.put((byte) 255).put((byte) 255).put((byte) 255).put((byte) data.palette.getRGB(data.getPixel(x, y)).red);
			}
		}
		pixels.flip();
	}

	private static int index(char c) {
		int i = CHARS.indexOf(c);
		return i < 0 ? CHARS.indexOf('?') : i;
	}

	/** draws text with its top left corner at (x, y); needs the GL context current */
	public void drawString(float x, float y, String text) {
		// The texture is created on the first draw, inside the GL context that this method needs;
		// pixels is dropped after the upload, so later calls just bind the existing texture.
		if (texture == 0) {
			texture = GL11.glGenTextures();
			GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
			GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
			GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
			GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, texWidth, texHeight, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
			pixels = null;
		}
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
		GL11.glColor4d(1d, 1d, 1d, 1d);
		double du = (double) cellWidth / texWidth;
		double dv = (double) cellHeight / texHeight;
		// Shifts the origin back by the padding and by the half-height offset used when rendering,
		// so the glyph itself, not its cell, starts at (x, y); whole-pixel positions keep the
		// NEAREST-filtered texels sharp.
		x = Math.round(x) - PAD;
		y = Math.round(y) - height / 2;
		GL11.glBegin(GL11.GL_QUADS);
		for (int k = 0; k < text.length(); k++) {
			// Characters missing from CHARS are drawn as '?' through index().
			int i = index(text.charAt(k));
			double u = i % COLS * du;
			double v = i / COLS * dv;
			GL11.glTexCoord2d(u, v);
			GL11.glVertex2d(x, y);
			GL11.glTexCoord2d(u + du, v);
			GL11.glVertex2d(x + cellWidth, y);
			GL11.glTexCoord2d(u + du, v + dv);
			GL11.glVertex2d(x + cellWidth, y + cellHeight);
			GL11.glTexCoord2d(u, v + dv);
			GL11.glVertex2d(x, y + cellHeight);
			// Each quad is a full cellWidth wide, so neighbouring quads overlap, but the pen moves
			// on only by the glyph's own advance.
			x += advance[i];
		}
		GL11.glEnd();
	}

	public double getFontHeight() {
		return height;
	}

	public double getTextWidth(String text) {
		double width = 0;
		for (int k = 0; text != null && k < text.length(); k++) {
			width += advance[index(text.charAt(k))];
		}
		return width;
	}
}
