/*
 * Callback receiving a device and whether its background ping succeeded.
 */
package ru.evvetro.cms.liveview.devices.controllers.clients;

import ru.evvetro.cms.core.interfaces.live.LiveChannelsProvider;

public interface PingClient {

	public void pingResult(LiveChannelsProvider device, boolean pingResult);

}
