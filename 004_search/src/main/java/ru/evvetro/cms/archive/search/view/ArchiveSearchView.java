/*
 * Hosts the archive search result panel as a workbench view and passes search progress from the
 * search service to that panel on the UI thread. createPartControl builds the panel, registers the
 * view with the breadcrumb service and records the view id. When the breadcrumb service reports
 * this view as selected, the view subscribes to search results. When the view is deselected, it
 * stops the search, clears the panel and unsubscribes. dispose drops both registrations. The
 * search callbacks can only be served after createPartControl has assigned parentPanel.
 */
package ru.evvetro.cms.archive.search.view;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.views.IViewDescriptor;

import ru.evvetro.cms.archive.search.Activator;
import ru.evvetro.cms.archive.search.view.widgets.result.ParentPanel;
import ru.evvetro.cms.core.interfaces.playback.ArchiveSearchResult;
import ru.evvetro.cms.core.interfaces.playback.PlaybackProvider;
import ru.evvetro.cms.core.interfaces.playback.SearchClient;
import ru.evvetro.cms.ui.services.BreadcrumbListener;

public class ArchiveSearchView extends ViewPart implements SearchClient,
		BreadcrumbListener {

	/**
	 * Id of this view's site; breadcrumb events are compared against it so that selecting other
	 * views is ignored.
	 */
	private String viewId;
	/**
	 * Set in createPartControl; every search callback and breadcrumb handler reads it without a
	 * null check.
	 */
	private ParentPanel parentPanel;

	@Override
	public void createPartControl(Composite parent) {
		// No spacing or margins, so the single result panel fills the view edge to edge.
		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		parent.setLayout(layout);

		createSearchResultPanel(parent);

		Activator.getBreadcrumbService().addListener(this);
		// Captured after registering; until it is set, equals(null) is false and breadcrumb events
		// are ignored.
		viewId = getViewSite().getId();
	}

	protected void createSearchResultPanel(Composite parent) {
		parentPanel = new ParentPanel(parent);
		// Grabs excess space in both directions so the panel takes the whole view.
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		parentPanel.setLayoutData(layoutData);
	}

	@Override
	public void setFocus() {
	}

	@Override
	public void searchDone() {
		// Callbacks may come from a non-UI thread, so the update is queued with asyncExec and this
		// method returns at once; the disposal check avoids calling getDisplay on a disposed
		// widget, which SWT rejects.
		if (!parentPanel.isDisposed()) {
			parentPanel.getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					parentPanel.searchFinished();
				}
			});
		}
	}

	@Override
	public void notify(final ArchiveSearchResult searchResult) {
		if (!parentPanel.isDisposed()) {
			// Each result is queued as its own runnable on the display thread.
			parentPanel.getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					parentPanel.addSearchResult(searchResult);
				}
			});
		}
	}

	@Override
	public void searchStart(List<PlaybackProvider> providers) {
		if (!parentPanel.isDisposed()) {
			// syncExec blocks the caller until searchStarted has run, so the panel is in its
			// started state before this method returns and the caller goes on to deliver results.
			parentPanel.getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					parentPanel.searchStarted();
				}
			});
		}
	}

	public void clear() {
		// stopSearch sits in try so the panel clear is still scheduled if stopping throws; the
		// exception still propagates afterwards.
		try {
			Activator.getArchiveSearchController().stopSearch();
		} finally {
			if (!parentPanel.isDisposed()) {
				parentPanel.getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						// Checked again because the panel can be disposed between queueing this
						// runnable and running it.
						if (!parentPanel.isDisposed()) {
							parentPanel.clear();
						}
					}
				});
			}
		}
	}

	@Override
	public void perspectiveDeselected(IPerspectiveDescriptor perspective) {
	}

	@Override
	public void perspectiveSelected(IPerspectiveDescriptor perspective) {
	}

	@Override
	public void viewSelected(IPerspectiveDescriptor perspective,
			IViewDescriptor view) {
		if (view.getId().equals(viewId)) {
			// Results are delivered only while this view is selected; the panel is then
			// invalidated.
			Activator.getArchiveSearchService().addSearchResultClient(this);
			parentPanel.invalidate();
		}
	}

	@Override
	public void viewDeselected(IPerspectiveDescriptor perspective,
			IViewDescriptor view) {
		if (view.getId().equals(viewId)) {
			// Runs before unsubscribing, so a running search is stopped and the panel emptied
			// while the view is still registered.
			clear();
			Activator.getArchiveSearchService().removeSearchResultClient(this);
		}
	}

	@Override
	public void dispose() {
		try {
			Activator.getBreadcrumbService().removeListener(this);
			Activator.getArchiveSearchService().removeSearchResultClient(this);
		} finally {
			// finally ensures the part is disposed even if a service call throws.
			super.dispose();
		}
	}

}
