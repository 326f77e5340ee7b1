/*
 * Represents one archive playback channel: frames are read from a demultiplexer supplied through
 * setDemultiplexer after construction, and record lists are gathered one 24-hour step at a time
 * from the owning device's archive unit. The demultiplexer must be set before readFrame, add,
 * remove or turnOnAudio with a track are called.
 */
package ru.evvetro.cms.drivers.common.cstring;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.data.archive.ArchiveRecord;
import ru.evvetro.cms.core.data.frame.Frame;
import ru.evvetro.cms.core.exceptions.ChannelReadException;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.interfaces.IAudioTrack;
import ru.evvetro.cms.core.interfaces.playback.PlaybackChannel;
import ru.evvetro.cms.core.interfaces.playback.PlaybackProvider;
import ru.evvetro.cms.drivers.common.cstring.demultiplexer.CStringDemultiplexer;
import ru.evvetro.cms.drivers.common.cstring.protocol.exceptions.MdrException;

public class CStringPlaybackChannel implements PlaybackChannel {

    private static final Logger logger = LoggerFactory.getLogger(CStringPlaybackChannel.class);

    private final int id;

    private final CStringDevice owner;

    /**
     * Null until setDemultiplexer is called.
     */
    private CStringDemultiplexer demultiplexer;

    private boolean isAdded;

    public CStringPlaybackChannel(int id, CStringDevice owner) {
        this.id = id;
        this.owner = owner;
    }

    @Override
    public Frame readFrame() throws ChannelReadException {
        try {
            // An interrupt while waiting makes readFrame return null instead of throwing.
            return demultiplexer.read(id);
        } catch (InterruptedException e) {
            return null;
        }
    }

    public void setDemultiplexer(CStringDemultiplexer demultiplexer) {
        this.demultiplexer = demultiplexer;
    }

    @Override
    public void add() {
        isAdded = true;
        demultiplexer.addChannel(id);
    }

    @Override
    public void remove() {
        isAdded = false;
        demultiplexer.removeChannel(id);
    }

    @Override
    public boolean isAdded() {
        return isAdded;
    }

    @Override
    public List<ArchiveRecord> getRecords(Calendar startDate, Calendar endDate, boolean forceUpdate) {
        List<ArchiveRecord> result = new ArrayList<>();
        // The clones leave the caller's calendars unchanged while the loop advances its own copy.
        Calendar date = (Calendar) startDate.clone();
        Calendar date2;
        if (endDate == null) {
            date2 = (Calendar) date.clone();
            // With no end date, exactly one 24-hour span is covered: a start at 10:00 gives an end
            // at 10:00 the next day and one pass of the loop.
            date2.add(Calendar.HOUR, 24);
        } else {
            date2 = (Calendar) endDate.clone();
        };
        try {
            // One archive query per 24-hour step from the start; an end two and a half days later
            // gives three passes, at the start, start plus 24 hours and start plus 48 hours.
            while(date.before(date2)){
                result.addAll(owner.getArchiveUnit().getRecordsInDay(date, forceUpdate));
                date.add(Calendar.HOUR, 24);
            }
            return result;
        } catch (DeviceException e) {
            // A device error discards the records gathered so far, and the method returns null
            // rather than an empty list.
            logger.error("Get records error", e);
        }
        return null;
    }

    @Override
    public void turnOnAudio() {
        try {
            owner.getProtocolImpl().audio(getId());
        } catch (MdrException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void turnOffAudio() {
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        // Ids are zero-based, so id 2 is named Channel 3.
        return "Channel " + (id + 1);
    }

    @Override
    public PlaybackProvider getDevice() {
        return owner;
    }

    @Override
    public void turnOnAudio(IAudioTrack track) {
        turnOnAudio();
        // Audio is switched on first, then the demultiplexer is told which track to feed.
        demultiplexer.setTrack(track);
    }

}
