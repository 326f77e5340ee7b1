/*
 * Builds a breadcrumb control listing the workbench perspectives the current session allows, with
 * the allowed views of each perspective as secondary items, and keeps it in step with the
 * workbench. build must be called first: it stores the view registry, window and control that the
 * listeners use. Clicking a primary item switches perspective, and clicking a secondary item shows
 * that view and hides its siblings. A perspective listener per item fills in the views on first
 * activation and reactivates the remembered view. The listeners share currentPerspective and
 * currentView, and each change is reported to the breadcrumb service as a deselect followed by a
 * select.
 */
package ru.evvetro.cms.rcp.title;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.IViewDescriptor;
import org.eclipse.ui.views.IViewRegistry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.data.persistence.ac.GlobalOperation;
import ru.evvetro.cms.ui.Activator;
import ru.evvetro.cms.ui.breadcrumb.BreadcrumbControl;
import ru.evvetro.cms.ui.breadcrumb.PrimaryItem;
import ru.evvetro.cms.ui.breadcrumb.SecondaryItem;
import ru.evvetro.cms.ui.services.IRunnable;

public class PerspectiveBreadcrumbBuilder {

	private static final Logger logger=LoggerFactory
			.getLogger(PerspectiveBreadcrumbBuilder.class);
	
	private IViewRegistry viewRegistry;

	/**
	 * Set by build and null until then.
	 */
	public BreadcrumbControl breadcrumb;
	private IWorkbenchWindow workbenchWindow;
	
	/**
	 * Perspective last reported as selected to the service; while the breadcrumb is built it
	 * becomes the first allowed perspective.
	 */
	private IPerspectiveDescriptor currentPerspective;
	/**
	 * View last reported as selected; null after a perspective switch until a view is selected or
	 * reactivated.
	 */
	private IViewDescriptor currentView;
	private final BreadcrumbServiceImpl bService;

	public PerspectiveBreadcrumbBuilder(BreadcrumbServiceImpl bService) {
		this.bService = bService;
	}

	/**
	 * Build perspective breadcrumb
	 * 
	 * @param parent
	 *            parent composite
	 * @param workbenchWindow
	 *            workbench window
	 */
	public BreadcrumbControl build(Composite parent,
			IWorkbenchWindow workbenchWindow) {
		// Kept for the listeners, which look up view descriptors by id long after build returns.
		viewRegistry = workbenchWindow.getWorkbench().getViewRegistry();
		breadcrumb = new BreadcrumbControl(parent,
				SWT.None);
		this.workbenchWindow = workbenchWindow;
		IPerspectiveDescriptor[] descriptors = workbenchWindow.getWorkbench()
				.getPerspectiveRegistry().getPerspectives();
		// Only perspectives the session allows get a primary item, and they keep the registry's
		// order.
		descriptors = filterPerspectives(descriptors);
		for (IPerspectiveDescriptor descriptor : descriptors) {
			createPerspectivePanel(descriptor);
		}
		
		return breadcrumb;
	}
	
	/**
	 * Keeps, in input order, the descriptors for which the current session allows
	 * GlobalOperation.HIDE_PERSPECTIVE_OP_ID on that perspective id; an empty input gives an empty
	 * array. The session is fetched anew for every descriptor.
	 */
	private IPerspectiveDescriptor[] filterPerspectives(
			IPerspectiveDescriptor[] descriptors) {
		List<IPerspectiveDescriptor> res = new ArrayList<>();
		for (IPerspectiveDescriptor desc : descriptors) {
			if(Activator.getAccessControlService().getCurrentSession()
			.isGlobalOperationAllowed(GlobalOperation.HIDE_PERSPECTIVE_OP_ID, desc.getId())) {
				res.add(desc);
			}
		}
		return res.toArray(new IPerspectiveDescriptor[] {});
	}
	
	/**
	 * Adds one primary item per perspective and registers one activation listener for it on the
	 * window, so every listener hears every perspective activation and filters by its own
	 * descriptor. The first descriptor processed becomes currentPerspective and is announced at
	 * once, before any page switch.
	 */
	private void createPerspectivePanel(final IPerspectiveDescriptor descriptor) {

		Image image = descriptor.getImageDescriptor().createImage();
		PrimaryItem item = breadcrumb.addPrimaryItem(descriptor.getLabel(),
				image, new PerspectiveSelectionListener(descriptor));
		final PerspectiveActivationListener listener = new PerspectiveActivationListener(item, descriptor);
		workbenchWindow.addPerspectiveListener(listener);
		if (currentPerspective == null) {
			currentPerspective = descriptor;
			bService.notifyPerspectiveSelected(currentPerspective);
		}
		// May be null when the window has no page yet; then neither catch-up step below runs.
		final IWorkbenchPage page = workbenchWindow.getActivePage();
		if (page != null && descriptor.equals(page.getPerspective())) {
			// the window opened its first perspective before this listener was added; its views are
			// told once the title bar that holds this breadcrumb is complete
			breadcrumb.getDisplay().asyncExec(new Runnable() {
				public void run() {
					listener.perspectiveActivated(page, descriptor);
				}
			});
		} else if (page != null && descriptor == currentPerspective
				&& (page.getPerspective() == null || filterPerspectives(
						new IPerspectiveDescriptor[] { page.getPerspective() }).length == 0)) {
			// the window opened a perspective the session hides: it shows the one made current
			breadcrumb.getDisplay().asyncExec(new Runnable() {
				public void run() {
					page.setPerspective(descriptor);
				}
			});
		}
	}

	/**
	 * Stores the first allowed view reference as the item's data even when no secondary items
	 * follow. Secondary items are added only when at least two views survive filtering, and then
	 * only for views whose descriptor's first category path entry is the breadcrumb menu category.
	 * For example, three allowed views with two in that category give two secondary items. Each
	 * item gets its own copy of the view's title image.
	 */
	public void addViewsToBreadcrumb(IWorkbenchPage page,
			PrimaryItem item) {
		IViewReference[] viewRefs = page.getViewReferences();
		viewRefs = filterViews(viewRefs);
		if (viewRefs.length > 0) {
			item.setData(viewRefs[0]);
		}
		// a single view needs no secondary items
		if(viewRefs.length < 2) {
			return;
		}
		
		for (IViewReference viewRef : viewRefs) {
			// The registered descriptor's category path decides whether this view gets a secondary
			// item.
			IViewDescriptor descriptor = viewRegistry.find(viewRef.getId());
			if (descriptor.getCategoryPath() != null
					&& "ru.evvetro.cms.rcp.breadcrumbmenu"
							.equals(descriptor.getCategoryPath()[0])) {
				SecondaryItem secondaryItem = breadcrumb.addSeconadryItem(item,
						viewRef.getPartName(), new Image(breadcrumb
								.getDisplay(), viewRef.getTitleImage(),
								SWT.IMAGE_COPY));
				secondaryItem.addSelectionListener(new ViewSelectionListener(
						viewRef.getId(), viewRefs));
				secondaryItem.setData(viewRef);
			}
		}
	}
		
	/**
	 * Same session check as filterPerspectives, using GlobalOperation.HIDE_VIEW_OP_ID and view
	 * ids.
	 */
	private IViewReference[] filterViews(IViewReference[] viewRefs) {
		List<IViewReference> res = new ArrayList<>();
		for (IViewReference viewRef : viewRefs) {
			if(Activator.getAccessControlService().getCurrentSession()
			.isGlobalOperationAllowed(GlobalOperation.HIDE_VIEW_OP_ID, viewRef.getId())) {
				res.add(viewRef);
			}
		}
		return res.toArray(new IViewReference[] {});
	}
		
	/**
	 * Shows one view of a perspective and hides the others of the breadcrumb menu category.
	 * viewRefs is the filtered array from the time the items were built, so views opened later are
	 * not touched here.
	 */
	private class ViewSelectionListener extends SelectionAdapter {

		private final String viewId;
		private final IViewReference[] viewRefs;

		public ViewSelectionListener(String viewId, IViewReference[] viewRefs) {
			this.viewId = viewId;
			this.viewRefs = viewRefs;
		}

		/**
		 * Views outside the category and the selected view stay open; views already closed are
		 * skipped because findView returns null for them.
		 */
		private void hideOtherViews() {
			for (IViewReference viewRef : viewRefs) {
				IViewDescriptor descriptor = viewRegistry.find(viewRef.getId());
				if (descriptor.getCategoryPath() != null
						&& "ru.evvetro.cms.rcp.breadcrumbmenu"
								.equals(descriptor.getCategoryPath()[0])) {
					if (!viewRef.getId().equals(viewId)) {
						IViewPart view = PlatformUI
								.getWorkbench()
								.getActiveWorkbenchWindow()
								.getActivePage()
								.findView(
										viewRef.getId());
						if (view != null) {
							workbenchWindow
									.getActivePage().hideView(view);
						}
					}
				}
			}
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			try {
				// The deselection goes out first, naming the view being left. If showView then
				// throws, currentView keeps its old value and no selection is sent.
				bService.notifyViewDeselected(currentPerspective, currentView);
				hideOtherViews();
				workbenchWindow.getActivePage().showView(viewId);
				currentView = viewRegistry.find(viewId);
				bService.notifyViewSelected(currentPerspective, currentView);
			} catch (PartInitException ex) {
				logger.error("While Init view " + viewId, ex);
			}
		}

	}

	/**
	 * Switches the active page to this item's perspective.
	 */
	private class PerspectiveSelectionListener extends SelectionAdapter {
		private final IPerspectiveDescriptor descriptor;

		public PerspectiveSelectionListener(IPerspectiveDescriptor descriptor) {
			this.descriptor = descriptor;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			try {
				// The notifications and field updates happen inside the busy-cursor runnable,
				// while the page switch itself is queued with Display.asyncExec rather than run
				// inline.
				Activator.getProgressService().busyCursorWhile(new IRunnable() {

					@Override
					public void run() {
						bService.notifyViewDeselected(currentPerspective, currentView);
						bService.notifyPerspectiveDeselected(currentPerspective);
						// Cleared so the activation listener treats the remembered view of the new
						// perspective as a change and announces it.
						currentView = null;
						Display.getDefault().asyncExec(new Runnable() {
							
							@Override
							public void run() {
								workbenchWindow
										.getActivePage().setPerspective(
												descriptor);
								
							}
						});
						currentPerspective = descriptor;
						bService.notifyPerspectiveSelected(currentPerspective);
					}
				});
			} catch (InvocationTargetException e1) {
				e1.printStackTrace();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

		}
	};

	/**
	 * Watches perspective activations on behalf of one primary item.
	 */
	private class PerspectiveActivationListener implements IPerspectiveListener {
		private final PrimaryItem item;
		private final IPerspectiveDescriptor descriptor;
		/**
		 * Set after the first activation of this perspective, so its views are added to the
		 * breadcrumb once; later activations add no items.
		 */
		private boolean viewsAdded; 

		public PerspectiveActivationListener(PrimaryItem item,
				IPerspectiveDescriptor descriptor) {
			this.descriptor = descriptor;
			this.item = item;
		}

		@Override
		public void perspectiveChanged(IWorkbenchPage page,
				IPerspectiveDescriptor perspective, String changeId) {
		}

		@Override
		public void perspectiveActivated(IWorkbenchPage page,
				IPerspectiveDescriptor perspective) {
			// The page's view references are read at the first activation of this perspective,
			// when the page is showing it.
			if(!viewsAdded && perspective.equals(descriptor)) {
				addViewsToBreadcrumb(page, item);
				viewsAdded = true;
			}
			if (perspective.equals(descriptor)) {
				// Reactivates the view last chosen in this item, if any, and announces it when it
				// differs from currentView. For example, returning after a perspective switch
				// finds currentView null, so the remembered view is announced without a
				// deselection.
				Object secData = item.getSelectedSecondaryData();
				if (secData != null && (secData instanceof IViewReference)) {
					IViewReference ref = (IViewReference) secData;
					IViewDescriptor selectedView = viewRegistry.find(ref
							.getId());
					if (!selectedView.equals(currentView)) {
						if (currentView != null) {
							bService
									.notifyViewDeselected(currentPerspective,
											currentView);
						}
						page.activate(page.findView(ref.getId()));
						currentView = selectedView;
						bService.notifyViewSelected(perspective, currentView);
					}
				}
			}
		}
	};

}
