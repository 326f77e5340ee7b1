package ru.evvetro.cms.core.data.states;

/**
 * Дополнительный статус Busy
 */
public class Busy implements DeviceState {
}
