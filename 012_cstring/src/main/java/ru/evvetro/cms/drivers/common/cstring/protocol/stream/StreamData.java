/*
 * Immutable holder for the parts of one stream unit: a DbHeader with video data, audio data, and
 * text data. Any part may be null. The has methods test for null so callers can check a part
 * before taking it. The constructor stores the references as given, without copying or validation.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.stream;

import ru.evvetro.cms.drivers.common.cstring.protocol.stream.data.AudioData;
import ru.evvetro.cms.drivers.common.cstring.protocol.stream.data.DbHeader;
import ru.evvetro.cms.drivers.common.cstring.protocol.stream.data.TextData;
import ru.evvetro.cms.drivers.common.cstring.protocol.stream.data.VideoData;

public final class StreamData
{
    private final DbHeader videoHeader;
    private final VideoData videoData;
    private final AudioData audioData;
    private final TextData textData;

    public StreamData(
            final DbHeader videoHeader,
            final VideoData videoData,
            final AudioData audioData,
            final TextData textData)
    {
        this.videoHeader = videoHeader;
        this.videoData = videoData;
        this.audioData = audioData;
        this.textData = textData;
    }

    /**
     * Video counts as present only when both header and data are set; a header without data, or
     * data without a header, gives false.
     */
    public boolean hasVideo()
    {
        return (this.videoHeader != null)
                && (this.videoData != null);
    }

    public boolean hasAudio()
    {
        return (this.audioData != null);
    }

    public boolean hasText()
    {
        return (this.textData != null);
    }

    public DbHeader getVideoHeader()
    {
        return this.videoHeader;
    }

    public VideoData getVideoData()
    {
        return this.videoData;
    }

    public AudioData getAudioData()
    {
        return this.audioData;
    }

    public TextData getTextData()
    {
        return this.textData;
    }
}
