/*
 * A device that lists its live channels, looks one up by integer id and reports whether any are
 * selected.
 */
package ru.evvetro.cms.core.interfaces.live;

import java.util.List;

import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.interfaces.device.Device;

public interface LiveChannelsProvider extends Device {

	public List<? extends LiveChannel> getLiveChannels() throws DeviceException;

	public void processLiveChannels() throws DeviceException;

	public LiveChannel getLiveChannelById(int id);

	public boolean hasSelectedChannels();

}
