/*
 * Loads the ImagePart native library when the class is first initialized and exposes two native
 * routines that work on byte-buffer pairs with coordinate and size arguments.
 */
package ru.evvetro.cms.decoder.xuggle.part;

import java.nio.ByteBuffer;

public class NativePart {

    static {
        System.loadLibrary("ImagePart");
    }

    public static native void copyPart(ByteBuffer dist, ByteBuffer source, int x1, int y1, int x2, int y2, int w, int h);
    public static native void copyPartYUV422(ByteBuffer dist, ByteBuffer source, int x1, int y1, int x2, int y2, int w, int h);

}
