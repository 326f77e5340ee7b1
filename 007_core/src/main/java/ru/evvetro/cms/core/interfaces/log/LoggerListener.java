/*
 * Callback that receives a list of LoggerEntry items through notifyLog.
 */
package ru.evvetro.cms.core.interfaces.log;

import java.util.List;

import ru.evvetro.cms.core.data.log.LoggerEntry;

public interface LoggerListener {

	void notifyLog(List<LoggerEntry> log);
}
