/*
 * Returns the raw-typed PTZControl for an integer id, or throws DeviceException.
 */
package ru.evvetro.cms.core.interfaces.live;

import ru.evvetro.cms.core.exceptions.DeviceException;

public interface PTZProvider {

	public PTZControl getControl(int id) throws DeviceException;

}
