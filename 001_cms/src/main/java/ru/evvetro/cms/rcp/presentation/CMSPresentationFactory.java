/*
 * Workbench presentation factory that draws a one-pixel border around each view stack's content
 * area and makes the sashes between parts one pixel wide in a split-screen color. Its colors are
 * constants from the DesignSettings class in the cms.design package, not the rcp.design class with
 * instance getters. Each stack gets a tabbed presentation with the standard view system menu.
 */
package ru.evvetro.cms.rcp.presentation;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.presentations.defaultpresentation.EmptyTabFolder;
import org.eclipse.ui.internal.presentations.util.StandardViewSystemMenu;
import org.eclipse.ui.internal.presentations.util.TabbedStackPresentation;
import org.eclipse.ui.presentations.IStackPresentationSite;
import org.eclipse.ui.presentations.StackPresentation;
import org.eclipse.ui.presentations.WorkbenchPresentationFactory;

import ru.evvetro.cms.design.DesignSettings;

public class CMSPresentationFactory extends WorkbenchPresentationFactory {

	public static final String ID = "ru.evvetro.cms.rcp.presentation.CMSPresentationFactory";

	/**
	 * Read once when the class is loaded, so a later change to this preference does not alter the
	 * field.
	 */
	private static int viewTabPosition = PlatformUI.getPreferenceStore()
			.getInt("VIEW_TAB_POSITION"); //$NON-NLS-1$

	public CMSPresentationFactory() {
		super();
	}

	@Override
	public StackPresentation createViewPresentation(Composite parent,
			IStackPresentationSite site) {
		final EmptyTabFolder folder = new EmptyTabFolder(parent, true);

		final TabbedStackPresentation presentation = new TabbedStackPresentation(
				site, folder, new StandardViewSystemMenu(site));

		// Draw a border around the content area in the main window color
		folder.getContentParent().addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				e.gc.setForeground(DesignSettings.C_MAINWINDOW);
				Rectangle rect = folder.getContentParent().getClientArea();
				// SWT's drawRectangle covers width + 1 by height + 1 pixels. For a 200 x 100
				// client area, the 199 x 99 rectangle keeps the right and bottom lines on pixels
				// 199 and 99, which are still inside the area.
				rect.width--;
				rect.height--;
				e.gc.drawRectangle(rect);
			}
		});

		return presentation;
	}

	@Override
	public StackPresentation createStandaloneViewPresentation(Composite parent,
			IStackPresentationSite site, boolean showTitle) {
		// Both branches build the same folder, presentation and border. The showTitle flag does
		// not change the result.
		if (showTitle) {
			return createViewPresentation(parent, site);
		} else {
			final EmptyTabFolder folder = new EmptyTabFolder(parent, true);
			final TabbedStackPresentation presentation = new TabbedStackPresentation(
					site, folder, new StandardViewSystemMenu(site));
			// Draw a border around the content area in the main window color
			folder.getContentParent().addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent e) {
					e.gc.setForeground(DesignSettings.C_MAINWINDOW);
					Rectangle rect = folder.getContentParent().getClientArea();
					rect.width--;
					rect.height--;
					e.gc.drawRectangle(rect);
				}
			});
			return presentation;
		}
	}

	/**
	 * Return the size of the sashes separating workbench windows, which is
	 * always 1 pixel.
	 */

	@Override
	public int getSashSize(int mask) {
		// The mask is ignored, so horizontal and vertical sashes are both one pixel wide.
		return 1;
	}

	@Override
	public Sash createSash(Composite parent, int mask) {
		// The superclass creates and configures the sash; only its background is recoloured here.
		Sash sash = super.createSash(parent, mask);
		sash.setBackground(DesignSettings.C_SPLITSCREEN);
		return sash;
	}
	
}
