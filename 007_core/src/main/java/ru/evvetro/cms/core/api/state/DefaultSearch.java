/*
 * Search state with no overrides, so every call is rejected.
 */
package ru.evvetro.cms.core.api.state;

public class DefaultSearch extends AbstractDeviceState {
	public DefaultSearch(AbstractDeviceStateFactory factory) {
		super(factory);
	}
}
