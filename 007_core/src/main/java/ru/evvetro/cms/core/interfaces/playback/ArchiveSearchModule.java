package ru.evvetro.cms.core.interfaces.playback;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.core.exceptions.DeviceException;

/**
 * A search module is bound to one provider for its lifetime, because the provider is fixed at
 * construction. Subclasses supply the device-specific criteria UI, validation and search.
 */
public abstract class ArchiveSearchModule {

	private final PlaybackProvider playbackProvider;

	public ArchiveSearchModule(final PlaybackProvider playbackProvider) {
		this.playbackProvider = playbackProvider;
	}
	/**
	 * Initiating parameters before search
	 * @throws DeviceException problem in device driver
	 */
	public abstract void initParametersBeforeSearch() throws DeviceException;

	/**
	 * Can fail with a device error, the same way initParametersBeforeSearch can.
	 */
	public abstract void initBeforeGetCriteriaComposite() throws DeviceException;
	
	/**
	 * Returns UI (composite) implementation to specify search parameters.
	 * @param parentComposite SWT parent composite
	 * @return search criteria UI component.
	 */
	public abstract Composite getCriteriaComposite(Composite parentComposite);
	/**
	 * Starts search and notifies of result via SearchClient.
	 */
	public abstract void search(SearchClient searchClient) throws DeviceException;
	
	/**
	 * Provides link to the Provider.
	 */
	public PlaybackProvider getPlaybackProvider() {
		return playbackProvider;
	}
	
	/**
	 * Validates all criteria, found in the criteria composite UI.
	 * @return messages which will be used to notify user in case if validation was failed.
	 */
	public abstract List<String> validate();
}
