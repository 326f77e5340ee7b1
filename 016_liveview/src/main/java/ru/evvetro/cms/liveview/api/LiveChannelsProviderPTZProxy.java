/*
 * Adds PTZ control to the provider proxy by casting the current origin device to PTZProvider and
 * delegating to it. If setOriginDevice has swapped in a provider that is not a PTZProvider,
 * getControl throws ClassCastException.
 */
package ru.evvetro.cms.liveview.api;

import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.interfaces.live.LiveChannelsProvider;
import ru.evvetro.cms.core.interfaces.live.PTZControl;
import ru.evvetro.cms.core.interfaces.live.PTZProvider;

public class LiveChannelsProviderPTZProxy extends LiveChannelsProviderProxy implements PTZProvider {

	public LiveChannelsProviderPTZProxy(LiveChannelsProvider liveChannelsProvider, DeviceRegistryEntry entry) {
		super(liveChannelsProvider, entry);
		
	}

	@Override
	public PTZControl getControl(int channelId) throws DeviceException {
		return ((PTZProvider) getOriginDevice()).getControl(channelId);
	}

}
