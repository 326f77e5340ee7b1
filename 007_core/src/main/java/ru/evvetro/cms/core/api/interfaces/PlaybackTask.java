/*
 * Playback work that may find no record; getFoundRecordStart reports where the found record
 * starts.
 */
package ru.evvetro.cms.core.api.interfaces;

import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.exceptions.base.RecordAbsentException;

public interface PlaybackTask {
	public void run() throws RecordAbsentException, DeviceException;
	public long getFoundRecordStart();
}
