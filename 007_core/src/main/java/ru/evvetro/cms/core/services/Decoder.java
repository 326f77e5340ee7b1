/*
 * Declares a decoding service that builds a decode unit from an input stream, an option string and
 * a frame size.
 */
package ru.evvetro.cms.core.services;

import java.io.InputStream;

import ru.evvetro.cms.core.data.video.Size;
import ru.evvetro.cms.core.interfaces.decoder.DecoderUnit;

public interface Decoder {

    DecoderUnit createDecodeUnit(InputStream src, String options, Size size);

    /**
     * asynchronously removed decode unit from decode service
     */
    Thread removeUnit(DecoderUnit unit);
}
