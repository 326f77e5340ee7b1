/*
 * Keeps a set of breadcrumb listeners and forwards perspective and view selection events to each
 * of them. The notify methods are package-private, so only code in this package can fire events.
 * Every method synchronizes on the service, so adding or removing a listener waits until a running
 * notification loop finishes. When a listener throws a RuntimeException, it is logged at warn
 * level and the remaining listeners are still notified.
 */
package ru.evvetro.cms.rcp.title;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.views.IViewDescriptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.ui.services.BreadcrumbListener;
import ru.evvetro.cms.ui.services.BreadcrumbService;

/**
 * The default service class which trigger the breadcrumb events.
 *
 */
public class BreadcrumbServiceImpl implements BreadcrumbService {

	private static final Logger logger = LoggerFactory.getLogger(BreadcrumbServiceImpl.class);

	/**
	 * Being a HashSet, it ignores a listener that is equal to one already added and notifies in no
	 * defined order.
	 */
	private final Set<BreadcrumbListener> listeners = new HashSet<BreadcrumbListener>();

	@Override
	public synchronized void addListener(BreadcrumbListener listener) {
		listeners.add(listener);
	}

	@Override
	public synchronized void removeListener(BreadcrumbListener listener) {
		listeners.remove(listener);
	}

	synchronized void notifyPerspectiveSelected(
			IPerspectiveDescriptor perspective) {
		for (BreadcrumbListener l : listeners) {
			try {
				l.perspectiveSelected(perspective);
			} catch (RuntimeException e) {
				logger.warn("Error while notifying", e);
			}
		}
	}

	synchronized void notifyPerspectiveDeselected(
			IPerspectiveDescriptor perspective) {
		for (BreadcrumbListener l : listeners) {
			try {
				l.perspectiveDeselected(perspective);
			} catch (RuntimeException e) {
				logger.warn("Error while notifying", e);
			}
		}
	}

	synchronized void notifyViewSelected(
			IPerspectiveDescriptor perspective, IViewDescriptor view) {
		for (BreadcrumbListener l : listeners) {
			try {
				l.viewSelected(perspective, view);
			} catch (RuntimeException e) {
				logger.warn("Error while notifying", e);
			}
		}
	}

	synchronized void notifyViewDeselected(
			IPerspectiveDescriptor perspective, IViewDescriptor view) {
		for (BreadcrumbListener l : listeners) {
			try {
				l.viewDeselected(perspective, view);
			} catch (RuntimeException e) {
				logger.warn("Error while notifying", e);
			}
		}
	}
	
}
