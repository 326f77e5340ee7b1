/*
 * Builds a SlideCompositeDescriptor for each extension-point element at construction and then
 * listens to breadcrumb events. Perspective events act on descriptors that have a perspective id
 * and no view id. View events act on descriptors whose perspective and view ids both match. Each
 * show or hide is posted through asyncExec, except viewSelected, which shows at once. The first
 * event of any kind installs a display-wide mouse-move filter that passes the cursor position to
 * every visible presentation's checkStubArea.
 */
package ru.evvetro.cms.ui.slide.composite;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.IViewDescriptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.ui.services.BreadcrumbListener;
import ru.evvetro.cms.ui.services.BreadcrumbService;

/**
 * The Class SlideCompositeServiceImpl reads information from extension point,
 * creates and caches descriptors. Listens breadcrumb service and listener for
 * mouse move.
 */
public class SlideCompositeServiceImpl implements SlideCompositeService, BreadcrumbListener {

	/** The logger */
	private static final Logger logger = LoggerFactory.getLogger(SlideCompositeServiceImpl.class);

	/** The ID of ExtensionPoint. */
	private final static String EXTENSION_POINT_ID = "ru.evvetro.cms.ui.slidecomposite";

	/** Description of Slide Composites. */
	private final List<SlideCompositeDescriptor> compositeDescriptors = new ArrayList<SlideCompositeDescriptor>();

	/** The is initialize listeners. */
	private boolean isInitListeners = false;

	/**
	 * Instantiates a new implementation of composite service and gets Breadcrumb
	 * service.
	 * 
	 * @param breadcrumbService
	 *            the breadcrumb service
	 */
	public SlideCompositeServiceImpl(BreadcrumbService breadcrumbService) {
		// Descriptors are read before registering, so the list is complete when the first
		// breadcrumb event arrives.
		readExtensionPoint();
		breadcrumbService.addListener(this);
	}

	/**
	 * Read information from extension point and creates corresponding
	 * descriptors.
	 */
	private void readExtensionPoint() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] config = registry.getConfigurationElementsFor(EXTENSION_POINT_ID);
		// A CoreException, for example when the class attribute cannot be instantiated, is logged
		// and skips only that element.
		for (IConfigurationElement element : config) {
			try {
				String viewId = element.getAttribute("viewId");
				String perspectiveId = element.getAttribute("perspectiveId");
				SlideCompositePresentation panel = (SlideCompositePresentation) element
						.createExecutableExtension("class");
				// Boolean.valueOf is true only for a case-insensitive "true"; a missing attribute
				// gives false.
				boolean expanded = Boolean.valueOf(element.getAttribute("expanded"));
				boolean resizable = Boolean.valueOf(element.getAttribute("resizable"));
				// The attribute must match a CompositePosition constant name exactly, such as
				// "Left" or "Bottom".
				CompositePosition position = CompositePosition.valueOf(element.getAttribute("position"));
				Integer stubSize = null;
				String stub = element.getAttribute("stubSize");
				// Without a stubSize attribute the descriptor keeps null.
				if (stub != null)
					stubSize = Integer.valueOf(stub);

				compositeDescriptors.add(new SlideCompositeDescriptor(perspectiveId, viewId, panel, expanded,
						resizable, position, stubSize));
			} catch (CoreException e) {
				logger.error("Error while creating SlideComposite.", e);
			}
		}
	}

	/**
	 * Initializes listeners. Listens for mouse move.
	 */
	private void initializeListeners() {
		// The flag keeps the filter installed once, however many breadcrumb events arrive.
		if (!isInitListeners) {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getDisplay()
					.addFilter(SWT.MouseMove, new Listener() {
						public void handleEvent(Event e) {
							if (!compositeDescriptors.isEmpty()) {
								// The cursor location is in display coordinates, not relative to
								// any control.
								Point currentCursorPosition = Display.getCurrent().getCursorLocation();
								for (SlideCompositeDescriptor compositeDescription : compositeDescriptors) {
									// Hidden presentations are skipped, so only visible panels
									// react to the cursor.
									if (compositeDescription.getPresentation().isVisible()) {
										compositeDescription.getPresentation().checkStubArea(currentCursorPosition);
									}
								}
							}
						}
					});
			isInitListeners = true;
		}
	}

	/**
	 * Show slide composites.
	 * 
	 * @param descriptor
	 *            the descriptor
	 */
	private void showSlideComposite(SlideCompositeDescriptor descriptor) {
		SlideCompositePresentation presentation = descriptor.getPresentation();
		// A presentation is initialized lazily on its first show. It gets the first workbench
		// window's shell and the descriptor's position, resizable flag, stub size and expanded
		// state.
		if (!presentation.isInitialized()) {
			presentation.initialize(//
					PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell(),//
					descriptor.getPosition(),//
					descriptor.isResizable(),//
					descriptor.getStubSize(),//
					descriptor.isExpanded());
		}
		// An already visible panel is left alone, so the before and after hooks do not run twice.
		if (!presentation.isVisible()) {
			// Hook failures are logged as warnings, and the panel is still shown.
			try {
				presentation.eventBeforeShow();
			} catch (Exception e) {
				logger.warn("Error in the method eventBeforeShow.", e);
			}
			presentation.showPanel();
			try {
				presentation.eventAfterShow();
			} catch (Exception e) {
				logger.warn("Error in the method eventAfterShow.", e);
			}
		}
	}

	/**
	 * Hide slide composites.
	 * 
	 * @param descriptor
	 *            the descriptor
	 */
	private void hideSlideComposite(SlideCompositeDescriptor descriptor) {
		SlideCompositePresentation presentation = descriptor.getPresentation();
		// A panel that was never initialized or is already hidden is skipped without calling any
		// hooks.
		if (presentation.isInitialized() && presentation.isVisible()) {
			// As in showSlideComposite, hook failures are logged and the panel is still hidden.
			try {
				presentation.eventBeforeHide();
			} catch (Exception e) {
				logger.warn("Error in the method eventBeforeHide.", e);
			}
			presentation.hidePanel();
			try {
				presentation.eventAfterHide();
			} catch (Exception e) {
				logger.warn("Error in the method eventAfterHide.", e);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * The method is invoked from UI thread.
	 */
	public void perspectiveDeselected(IPerspectiveDescriptor perspective) {
		initializeListeners();

		String perspectiveId = perspective.getId();
		for (final SlideCompositeDescriptor descriptor : compositeDescriptors) {
			// Only perspective-level descriptors, those with no view id, react to perspective
			// changes.
			if (descriptor.getPerspectiveId() != null && descriptor.getViewId() == null
					&& descriptor.getPerspectiveId().equals(perspectiveId)) {
				// The hide is queued on the UI thread to run after the current event finishes, not
				// inside this callback.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						hideSlideComposite(descriptor);
					}
				});
			}
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * The method is invoked from UI thread.
	 */
	public void perspectiveSelected(IPerspectiveDescriptor perspective) {
		initializeListeners();

		String perspectiveId = perspective.getId();
		for (final SlideCompositeDescriptor descriptor : compositeDescriptors) {
			if (descriptor.getPerspectiveId() != null && descriptor.getViewId() == null
					&& descriptor.getPerspectiveId().equals(perspectiveId)) {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						showSlideComposite(descriptor);
					}
				});
			}
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * The method is invoked from UI thread.
	 */
	public void viewSelected(IPerspectiveDescriptor perspective, IViewDescriptor view) {
		initializeListeners();

		String perspectiveId = perspective.getId();
		String viewId = view.getId();
		for (final SlideCompositeDescriptor descriptor : compositeDescriptors) {
			if (descriptor.getPerspectiveId() != null && descriptor.getViewId() != null
					&& descriptor.getPerspectiveId().equals(perspectiveId) && descriptor.getViewId().equals(viewId)) {
				// Unlike the other three handlers, this shows synchronously inside the callback.
				showSlideComposite(descriptor);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * The method is invoked from UI thread.
	 */
	public void viewDeselected(IPerspectiveDescriptor perspective, IViewDescriptor view) {
		initializeListeners();

		String perspectiveId = perspective.getId();
		String viewId = view.getId();
		for (final SlideCompositeDescriptor descriptor : compositeDescriptors) {
			if (descriptor.getPerspectiveId() != null && descriptor.getViewId() != null
					&& descriptor.getPerspectiveId().equals(perspectiveId) && descriptor.getViewId().equals(viewId)) {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						hideSlideComposite(descriptor);
					}
				});
			}
		}
	}

}
