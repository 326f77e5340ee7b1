package ru.evvetro.cms.core.data.states;

/**
 * Интерфейс статуса Idle используется для состояния, когда
 * устройство соединено, но не имеет задачи
 */
public interface Idle extends Connected {
}
