package ru.evvetro.cms.core.data.states;

/**
 * Дополнительный статус Busy
 */
public abstract class Busy implements DeviceState {
}
