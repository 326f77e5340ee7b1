/*
 * Puts a FavoritesPanel into the slide, filling a two-column grid on the parent, and calls the
 * inherited pin() on each click of the panel's pin toggle.
 */
package ru.evvetro.cms.archive.search.slide.favorites;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import ru.evvetro.cms.ui.slide.composite.SlideCompositePresentation;

public class FavoritesSlideComposite extends SlideCompositePresentation implements FavoritesPanel.PinButtonListener {

	protected Control createControl(Composite parent) {
		Composite main = new Composite(parent, SWT.NONE);

		FavoritesPanel favoritesPanel = new FavoritesPanel(main);

		GridLayoutFactory.fillDefaults().spacing(0, 0).numColumns(2).applyTo(parent);
		main.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		GridLayoutFactory.fillDefaults().spacing(0, 0).numColumns(1).applyTo(main);
		favoritesPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		favoritesPanel.setPinListener(this, isPinned());

		return main;
	}

	@Override
	public void pinToggled(boolean selection) {
		// The selection value is ignored; every click leads to the same pin() call.
		pin();
	}
}
