/*
 * Declares one response descriptor per stream type, each tying StreamType's integer code to the
 * body class the response decodes into. Video types use VideoResponseData, the plain and H264
 * audio types use AudioResponseData, and search text uses TextResponseData. StreamClient registers
 * all nine with its session. descriptor builds each one from a StreamType, and Descriptor fixes
 * the key, header and body base types for ResponseDescriptor.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.stream;

import ru.focusmedia.comms.session.client.basic.ResponseDescriptor;
import ru.evvetro.cms.drivers.common.cstring.protocol.stream.data.response.AudioResponseData;
import ru.evvetro.cms.drivers.common.cstring.protocol.stream.data.response.TextResponseData;
import ru.evvetro.cms.drivers.common.cstring.protocol.stream.data.response.VideoResponseData;
import ru.evvetro.cms.drivers.common.cstring.protocol.stream.impl.ResponseData;
import ru.evvetro.cms.drivers.common.cstring.protocol.stream.impl.StreamHeader;
import ru.evvetro.cms.drivers.common.cstring.protocol.stream.impl.StreamType;

public class StreamResponse
{
    public static final Descriptor<VideoResponseData> LIVE_VIDEO_RESP
            = descriptor(StreamType.LIVE_VIDEO, VideoResponseData.class);
    public static final Descriptor<VideoResponseData> SEARCH_VIDEO_RESP
            = descriptor(StreamType.SEARCH_VIDEO, VideoResponseData.class);

    public static final Descriptor<AudioResponseData> LIVE_AUDIO_RESP
            = descriptor(StreamType.LIVE_AUDIO, AudioResponseData.class);
    public static final Descriptor<AudioResponseData> SEARCH_AUDIO_RESP
            = descriptor(StreamType.SEARCH_AUDIO, AudioResponseData.class);
    public static final Descriptor<AudioResponseData> ARCHIVE_AUDIO_RESP
            = descriptor(StreamType.ARCHIVE_AUDIO, AudioResponseData.class);

    public static final Descriptor<TextResponseData> SEARCH_TEXT_RESP
            = descriptor(StreamType.SEARCH_TEXT, TextResponseData.class);

    /**
     * The H264 audio types also map to AudioResponseData, not to a separate body class.
     */
    public static final Descriptor<AudioResponseData> LIVE_AUDIO_H264_RESP
            = descriptor(StreamType.LIVE_AUDIO_H264, AudioResponseData.class);
    public static final Descriptor<AudioResponseData> SEARCH_AUDIO_H264_RESP
            = descriptor(StreamType.SEARCH_AUDIO_H264, AudioResponseData.class);
    public static final Descriptor<AudioResponseData> ARCHIVE_AUDIO_H264_RESP
            = descriptor(StreamType.ARCHIVE_AUDIO_H264, AudioResponseData.class);

    /**
     * Converts the StreamType to its integer code with getType. With assertions on, a null type
     * fails the assertion; otherwise getType throws NullPointerException.
     */
    public static <BODY extends ResponseData> Descriptor<BODY> descriptor(
            final StreamType streamType,
            final Class<BODY> bodyClass)
    {
        assert streamType != null;
        return new Descriptor<>(
                streamType.getType(),
                bodyClass);
    }

    /**
     * Narrows ResponseDescriptor to Integer keys, StreamHeader headers and ResponseData bodies,
     * leaving only the body class open.
     */
    public static class Descriptor<BODY extends ResponseData>
            extends ResponseDescriptor<Integer, StreamHeader, ResponseData, BODY>
    {
        public Descriptor(
                final int streamType,
                final Class<BODY> bodyClass)
        {
            super(streamType, bodyClass);
        }
    }
}
