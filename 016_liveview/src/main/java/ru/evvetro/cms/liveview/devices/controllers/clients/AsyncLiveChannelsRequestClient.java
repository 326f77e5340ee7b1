/*
 * Callback receiving the device whose asynchronous channel request ended, with or without success.
 */
package ru.evvetro.cms.liveview.devices.controllers.clients;

import ru.evvetro.cms.core.interfaces.live.LiveChannelsProvider;

public interface AsyncLiveChannelsRequestClient {

	void channelsReceived(LiveChannelsProvider device);

}
