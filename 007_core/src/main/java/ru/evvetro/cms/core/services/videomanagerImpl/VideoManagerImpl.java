/*
 * Shares one decoder unit among all video outputs that show the same pre-decode input stream. Each
 * input stream gets one VideoManagerUnit, which the first addVideoSource for that stream creates
 * from the registered Decoder and keeps in a list; later outputs for the same stream join that
 * unit. Units are found by linear search of the list, and the public mutators are synchronized on
 * this manager. registerDecoderService must be called before the first addVideoSource, because
 * building a unit needs the decoder.
 */
package ru.evvetro.cms.core.services.videomanagerImpl;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.data.video.PredecodeUnitInputStream;
import ru.evvetro.cms.core.data.video.VideoOutput;
import ru.evvetro.cms.core.interfaces.decoder.DecoderUnit;
import ru.evvetro.cms.core.services.Decoder;
import ru.evvetro.cms.core.services.VideoManager;

public class VideoManagerImpl implements VideoManager {

    private final static Logger logger = LoggerFactory.getLogger(VideoManagerImpl.class);

    private Decoder decoder;

    /**
     * Holds one entry per input stream; getUnitByInputStream finds an entry through the stream's
     * equals.
     */
    private List<VideoManagerUnit> units;

    public VideoManagerImpl() {
        units = new LinkedList<>();
    }

    @Override
    public void registerDecoderService(Decoder decoderService) {
        this.decoder = decoderService;
    }

    @Override
    public synchronized void onOutputResize(VideoOutput videoOutput) {
        VideoManagerUnit unit = getUnitByVideoOuput(videoOutput);
        if (unit != null) {
            // When an output changes, the decoder is told whether non-power-of-two textures are
            // supported, based on this output, and is then retargeted to the widest output of its
            // unit.
            unit.getDecoderUnit().setNonPOTOutputSupported(videoOutput.isNOPTextureSupported());
            unit.getDecoderUnit().setVideoDestSize(unit.getMaxOutputSize());
        }
    }

    private VideoManagerUnit getUnitByVideoOuput(VideoOutput videoOutput) {
        for (VideoManagerUnit unit : units) {
            if (unit.getVideoOutputs().contains(videoOutput)) {
                return unit;
            }
        }
        return null;
    }

    @Override
    public synchronized void addVideoSource(PredecodeUnitInputStream ios, VideoOutput output) {
        VideoManagerUnit unit = getUnitByInputStream(ios);
        if (unit == null) {
            // The decoder's initial destination size is the first output's size; outputs added
            // later change it only through onOutputResize.
            DecoderUnit decoderUnit = decoder.createDecodeUnit(ios, null, output.getSize());
            decoderUnit.setNonPOTOutputSupported(output.isNOPTextureSupported());
            unit = new VideoManagerUnit(ios, decoderUnit, output);
            unit.setDecoderUnit(decoderUnit);
            units.add(unit);
        }
        // The unit's constructor does not register the output it receives, so the output is added
        // here for a new unit and for an existing one alike.
        unit.addVideoOutput(output);
    }

    @Override
    public synchronized void removeVideoOutput(VideoOutput videoOutput) {
        VideoManagerUnit unit = getUnitByVideoOuput(videoOutput);
        unit.removeVideoOutput(videoOutput);
    }

    @Override
    public synchronized void removeVideoSource(PredecodeUnitInputStream ios) {
        VideoManagerUnit unit = getUnitByInputStream(ios);
        // Outputs are cleared before the unit is closed and dropped from the list.
        unit.removeVideoOutputs();
        unit.close();
        units.remove(unit);
    }

    private VideoManagerUnit getUnitByInputStream(PredecodeUnitInputStream ios) {
        for (VideoManagerUnit unit : units) {
            if (unit.getInputStream().equals(ios)) {
                return unit;
            }
        }
        return null;
    }
}
