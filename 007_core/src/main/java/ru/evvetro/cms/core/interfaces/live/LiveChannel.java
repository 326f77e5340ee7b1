/*
 * A Channel for live viewing that exposes its relays and add and remove operations.
 */
package ru.evvetro.cms.core.interfaces.live;

import ru.evvetro.cms.core.data.relay.Relay;
import ru.evvetro.cms.core.interfaces.device.Channel;

public interface LiveChannel extends Channel {

	Relay[] getRelays();

	void add();

	void remove();

}
