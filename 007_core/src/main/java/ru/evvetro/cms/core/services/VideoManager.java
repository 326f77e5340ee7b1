package ru.evvetro.cms.core.services;

import ru.evvetro.cms.core.data.video.PredecodeUnitInputStream;
import ru.evvetro.cms.core.data.video.VideoOutput;

/**
 * Connects PredecodeUnitInputStream sources to VideoOutput targets through decode units. Removing
 * either end removes the units tied to it.
 */
public interface VideoManager {

    void registerDecoderService(Decoder s);

    /**
     * Creates decode unit for certain source and output.
     * Decode unit then is runned when needed
     */
    void addVideoSource(PredecodeUnitInputStream is, VideoOutput out);

    /**
     * Removes all decode units connected to this output
     */
    void removeVideoOutput(VideoOutput out);

    /**
     * Removes all decode units that use this PredecodeUnit
     */
    void removeVideoSource(PredecodeUnitInputStream is);

    /**
     * deletes decode units that are bound to one such output.
     *
     * Important! Call it BEFORE the resize actually begins.
     */
    void onOutputResize(VideoOutput out);
}
