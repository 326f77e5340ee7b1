package ru.evvetro.cms.core.data.log;

/**
 * An entry of a device's log (see DeviceInfoProvider, LoggerListener).
 */
public class LoggerEntry {
}
