/*
 * Hosts the archive search criteria panel in a slide and connects it to the archive search
 * service. While the slide is shown, it is registered as a search client, and when a search
 * finishes the panel's controls are switched back on. Each click on the panel's pin toggle calls
 * the inherited pin().
 */
package ru.evvetro.cms.archive.search.slide.criteria;

import java.util.List;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import ru.evvetro.cms.archive.search.Activator;
import ru.evvetro.cms.archive.search.view.widgets.criteria.CriteriaPanel;
import ru.evvetro.cms.core.interfaces.playback.ArchiveSearchResult;
import ru.evvetro.cms.core.interfaces.playback.PlaybackProvider;
import ru.evvetro.cms.core.interfaces.playback.SearchClient;
import ru.evvetro.cms.ui.slide.composite.SlideCompositePresentation;

public class CriteriaSlideComposite extends SlideCompositePresentation
implements SearchClient, CriteriaPanel.PinButtonListener {

	private CriteriaPanel criteriaPanel;

	/**
	 * Gives the slide's parent a two-column grid and fills it with one composite that holds the
	 * panel; the pin toggle starts in the slide's current pinned state.
	 */
	protected Control createControl(Composite parent) {
		Composite main = new Composite(parent, SWT.NONE);

		criteriaPanel = new CriteriaPanel(main, SWT.NONE);

		GridLayoutFactory.fillDefaults().spacing(0, 0).numColumns(2).applyTo(parent);
		main.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		GridLayoutFactory.fillDefaults().spacing(0, 0).numColumns(1).applyTo(main);
		criteriaPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		criteriaPanel.setPinListener(this, isPinned());

		return main;
	}

	@Override
	public void notify(ArchiveSearchResult searchResult) {
	}

	@Override
	public void searchStart(List<PlaybackProvider> deviceList) {
	}

	@Override
	public void searchDone() {
		// In SWT, getDisplay on a disposed widget throws, so the check must come first; asyncExec
		// queues the re-enable to run on the UI thread rather than in the caller's thread.
		if (!criteriaPanel.isDisposed()) {
			criteriaPanel.getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					criteriaPanel.setControlsEnabled(true);
				}
			});
		}
	}

	@Override
	public void pinToggled(boolean selection) {
		pin();
	}

	public void eventAfterShow() {
		// This registration is undone in eventAfterHide, so the panel gets search events only
		// while the slide is visible.
		Activator.getArchiveSearchService().addSearchResultClient(this);

		if (!criteriaPanel.isDisposed()) {
			criteriaPanel.invalidate();
		}
	}

	public void eventAfterHide() {
		// The panel is cleared after unregistering, so no later search callback refills it while
		// hidden.
		Activator.getArchiveSearchService().removeSearchResultClient(this);

		if (!criteriaPanel.isDisposed()) {
			criteriaPanel.clear();
		}
	}
}
