package ru.evvetro.cms.ui.services;

import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.views.IViewDescriptor;

/**
 * The listener interface for receiving breadcrumb events. The class that is
 * interested in processing a breadcrumb event implements this interface, and
 * the object created with that class is registered using the
 * BreadcrumbService's addListener method. When the breadcrumb event occurs,
 * that object's appropriate method is invoked.
 * 
 */
public interface BreadcrumbListener {

	/**
	 * Perspective selected.
	 * 
	 * @param perspective
	 *            the perspective
	 */
	public void perspectiveSelected(IPerspectiveDescriptor perspective);

	/**
	 * Perspective deselected.
	 * 
	 * @param perspective
	 *            the perspective
	 */
	public void perspectiveDeselected(IPerspectiveDescriptor perspective);

	/**
	 * View selected.
	 * 
	 * @param perspective
	 *            the perspective
	 * @param view
	 *            the view
	 */
	public void viewSelected(IPerspectiveDescriptor perspective,
			IViewDescriptor view);

	/**
	 * View deselected.
	 * 
	 * @param perspective
	 *            the perspective
	 * @param view
	 *            the view
	 */
	public void viewDeselected(IPerspectiveDescriptor perspective,
			IViewDescriptor view);

}
