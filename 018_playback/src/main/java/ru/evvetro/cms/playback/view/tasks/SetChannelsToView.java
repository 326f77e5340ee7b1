/*
 * A task that gathers playback channels from a UI selection and asks the playback controller to
 * place them into slots of the video view. Selection items may be single channels or providers,
 * whose channels are all included; other item types are ignored. The selection must be set before
 * run, and the slot decides whether anything is placed. The channels keep first-seen order with
 * duplicates dropped, and their count tells the view how many slots to hand back.
 */
package ru.evvetro.cms.playback.view.tasks;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.interfaces.device.Channel;
import ru.evvetro.cms.core.interfaces.playback.PlaybackChannel;
import ru.evvetro.cms.core.interfaces.playback.PlaybackProvider;
import ru.evvetro.cms.playback.controllers.PlaybackController;
import ru.evvetro.cms.playback.view.components.VideoView;
import ru.evvetro.cms.splitscreen.slot.Slot;
import ru.evvetro.cms.ui.services.IRunnable;

public class SetChannelsToView implements IRunnable {
    private static final Logger logger = LoggerFactory.getLogger(SetChannelsToView.class);
    
    private final VideoView splitScreen;
    private Slot slot;
    private Object[] selection;
    private final PlaybackController playbackController;
    
    public SetChannelsToView(VideoView splitScreen, PlaybackController playbackController) {
        this.splitScreen = splitScreen;
        this.playbackController = playbackController;
    }
    
    public void setSelectionItems(final Object[] selection) {
        this.selection = selection;
    }

    public void setSlot(final Slot slot) {
        this.slot = slot;
    }

    public void run() throws InvocationTargetException, InterruptedException {
        final List<Channel> channels = getChannelsFromSelection();
        // Channels are gathered before this check, so with no slot they are discarded.
        if (slot == null)
            return;
        playbackController.addChannelsToSlots(splitScreen, channels, splitScreen.getSlots(slot, channels.size()));
    }
    
    public List<Channel> getChannelsFromSelection() {
        // Sized to the selection length; a provider can add more channels than that.
        final List<Channel> channels = new ArrayList<Channel>(selection.length);
        for (final Object item : selection) {
            if (item instanceof PlaybackChannel) {
                final PlaybackChannel channel = (PlaybackChannel) item;
                // Duplicates are found with contains (equals), so a channel chosen both alone and
                // through its provider is added once.
                if (!channels.contains(channel)) {
                    channels.add(channel);
                }
            } else if (item instanceof PlaybackProvider) {
                final PlaybackProvider pbProvider = (PlaybackProvider) item;
                // If fetching a provider's channels fails, the error is logged and the loop
                // continues with the remaining items.
                try {
                    for (final PlaybackChannel channel : pbProvider.getPlaybackChannels()) {
                        if (!channels.contains(channel)) {
                            channels.add(channel);
                        }
                    }
                } catch (DeviceException e) {
                    logger.error("An error occurred while fetching channels from playback provider", e);
                }
            }
        }
        return channels;
    }

}
