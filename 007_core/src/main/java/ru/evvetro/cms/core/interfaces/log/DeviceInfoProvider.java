/*
 * Supplies device information, which may throw DeviceIOException, and a list of log entries. It
 * also manages a LoggerListener for log updates.
 */
package ru.evvetro.cms.core.interfaces.log;

import java.util.List;

import ru.evvetro.cms.core.data.log.DeviceInfo;
import ru.evvetro.cms.core.data.log.LoggerEntry;
import ru.evvetro.cms.core.exceptions.DeviceIOException;

public interface DeviceInfoProvider {

	public DeviceInfo getDeviceInfo() throws DeviceIOException;

	public List<LoggerEntry> getLog();

	public void addLoggerListener(LoggerListener listener);

	public void removeLoggerListener();

}
