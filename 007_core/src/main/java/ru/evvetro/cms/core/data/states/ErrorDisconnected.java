/*
 * Disconnected state that also carries an exception through ErrorState's accessors.
 */
package ru.evvetro.cms.core.data.states;

public interface ErrorDisconnected extends Disconnected, ErrorState {
}
