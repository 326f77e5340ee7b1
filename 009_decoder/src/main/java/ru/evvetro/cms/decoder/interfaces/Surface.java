/*
 * Image target loaded from a byte buffer with width and height.
 */
package ru.evvetro.cms.decoder.interfaces;

import java.nio.ByteBuffer;

import org.eclipse.swt.graphics.Point;

public interface Surface {
	
	void load(ByteBuffer direct, int imageWidth, int imageHeight);

	Point getSize();

}
