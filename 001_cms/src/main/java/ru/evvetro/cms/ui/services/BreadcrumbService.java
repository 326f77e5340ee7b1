package ru.evvetro.cms.ui.services;

/**
 * Service that notifies registered BreadcrumbListener objects about
 * breadcrumb events.
 * 
 */
public interface BreadcrumbService {

	/**
	 * Adds the listener.
	 * 
	 * @param listener
	 *            the listener
	 */
	public void addListener(BreadcrumbListener listener);

	/**
	 * Removes the listener.
	 * 
	 * @param listener
	 *            the listener
	 */
	public void removeListener(BreadcrumbListener listener);
}
