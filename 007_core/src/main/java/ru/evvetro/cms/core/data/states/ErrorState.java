/*
 * State that stores an exception via setException for later reading.
 */
package ru.evvetro.cms.core.data.states;

public interface ErrorState extends DeviceState {
    void setException(Exception exception);
    Exception getException();
}
