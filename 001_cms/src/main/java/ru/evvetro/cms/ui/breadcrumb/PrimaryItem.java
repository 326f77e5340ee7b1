/*
 * A primary breadcrumb entry: a title button, then its secondary panel, stacked in an unwrapped
 * row, with a thin bar label painted over the right edge. Selection is stored as the button's
 * disabled state. select widens the item to its preferred width and shows the pressed colour, and
 * deselect shrinks it back to the collapsed size. While the item is not selected, hovering over
 * the button or the bar expands it. Leaving the button schedules a collapse after a timeout, and
 * the execCollapse flag cancels that collapse if the pointer comes back first.
 */
package ru.evvetro.cms.ui.breadcrumb;

import org.eclipse.jface.layout.RowLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import ru.evvetro.cms.design.BreadcrumbDesignSettings;
import ru.evvetro.cms.ui.animation.AnimatedResize;
import ru.evvetro.cms.ui.breadcrumb.renderers.PrimaryTitleButtonRenderer;
import ru.evvetro.cms.ui.button.CButton;

public class PrimaryItem extends Composite {

	private CButton primaryButton;
	private SecondaryPanel secondaryPanel;
	private Point collapsedSize;
	private Point expandedSize;
	private AnimatedResize animation;
	private RowLayout layout;
	private Label lBar;

	public PrimaryItem(Composite parent, String name, Image image) {
		super(parent, SWT.NONE);
		layout = RowLayoutFactory.fillDefaults().wrap(false).margins(0, 0).create();
		layout.center = true;
		layout.spacing = 0;
		setLayout(layout);

		createControls(name, image);

		animation = new AnimatedResize(this, BreadcrumbDesignSettings.PRIMARY_SPEED, BreadcrumbDesignSettings.PRIMARY_SPEED, parent);
		primaryButton.addMouseTrackListener(new PrimaryItemMouseTrackListener());

		addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				// Keeps the bar as a 10-pixel strip covering the right edge at full height; for an
				// item 120 by 30 the bounds become (110, 0, 10, 30).
				lBar.setBounds(getSize().x - 10, 0, 10, getSize().y);
			}
		});

		// The bar also expands the item on hover, so hovering its visible edge opens it.
		lBar.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseEnter(MouseEvent e) {
				expand();
			}
		});
	}

	private void createControls(String name, Image image) {
		primaryButton = new CButton(this, SWT.PUSH);
		primaryButton.setButtonRenderer(PrimaryTitleButtonRenderer.getInstance());
		primaryButton.setImages(image, image, image);
		primaryButton.setDisabledImage(image);
		primaryButton.setText(name);
		primaryButton.setForeground(BreadcrumbDesignSettings.C_FONT);

		// Hinting both dimensions with PRIMARY_HEIGHT gives a square collapsed size.
		collapsedSize = computeSize(BreadcrumbDesignSettings.PRIMARY_HEIGHT, BreadcrumbDesignSettings.PRIMARY_HEIGHT);
		// At this point only the button exists, because the panel and bar are created below, so
		// expandedSize covers the button alone; select asks for SWT.DEFAULT width instead, which
		// includes the secondary panel.
		expandedSize = computeSize(SWT.DEFAULT, BreadcrumbDesignSettings.PRIMARY_HEIGHT);

		primaryButton.setLayoutData(new RowData(SWT.DEFAULT, BreadcrumbDesignSettings.PRIMARY_HEIGHT));
		// This listener is added before any caller's listener, so the item selects itself on every
		// click.
		primaryButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				select();
			}
		});
		secondaryPanel = new SecondaryPanel(this, SWT.NONE);

		lBar = new Label(this, SWT.NONE);
		RowData data = new RowData();
		// Excluded from the row layout; the resize listener positions the bar by hand.
		data.exclude = true;
		lBar.setLayoutData(data);
		// Moving to the top of the z-order lets the bar paint over the button and panel.
		lBar.moveAbove(null);
		lBar.setBackground(BreadcrumbDesignSettings.C_PRIMARY_NORMAL);
	}

	public Point getCollapsedSize() {
		return collapsedSize;
	}

	public Point getExpandedSize() {
		return expandedSize;
	}

	public void deselect() {
		lBar.setVisible(true);
		setBackground(BreadcrumbDesignSettings.C_PRIMARY_NORMAL);
		primaryButton.setEnabled(true);
		animation.resize(collapsedSize);
	}

	public void select() {
		lBar.setVisible(false);
		setBackground(BreadcrumbDesignSettings.C_PRIMARY_PRESSED);
		// The disabled button is the selection flag read by isSelected, and it also blocks further
		// clicks on the selected item.
		primaryButton.setEnabled(false);
		// A default width lets the item grow to fit both the button and the secondary panel.
		animation.resize(new Point(SWT.DEFAULT, BreadcrumbDesignSettings.PRIMARY_HEIGHT));
	}

	public void addSelectionListener(SelectionListener selectionListener) {
		primaryButton.addSelectionListener(selectionListener);
	}

	public void removeSelectionListener(SelectionListener listener) {
		primaryButton.removeSelectionListener(listener);
	}

	public SecondaryPanel getSecondaryPanel() {
		return secondaryPanel;
	}

	public boolean isSelected() {
		return !primaryButton.isEnabled();
	}

	/**
	 * Shared by expand and the delayed collapse: expand clears it, so a collapse scheduled before
	 * the pointer returned does nothing.
	 */
	private boolean execCollapse = false;
	
	private void expand() {
		// A selected item is already open wider, so hovering leaves it alone.
		if (!isSelected()) {
			animation.resize(expandedSize);
			execCollapse = false;
			lBar.setVisible(false);
		}
	}

	private class PrimaryItemMouseTrackListener extends MouseTrackAdapter {

		@Override
		public void mouseEnter(MouseEvent e) {
			expand();
		}

		@Override
		public void mouseExit(MouseEvent e) {
			if (!isSelected()) {
				execCollapse = true;
				getDisplay().timerExec(BreadcrumbDesignSettings.BUTTON_COLLAPSE_TIMEOUT, new Runnable() {
					@Override
					public void run() {
						// The flag is checked only when the timer fires, so re-entering within
						// BUTTON_COLLAPSE_TIMEOUT cancels the collapse.
						if (execCollapse) {
							lBar.setVisible(true);
							animation.resize(collapsedSize);
						}
					}
				});
			}
		}
	}

	/**
	 * Returns the data of the selected secondary item if there is one,
	 * otherwise the data of this primary item.
	 */
	public Object getSelectedSecondaryData() {
		// Falls back to this item's own data when the panel has no selection, which is the case
		// before any secondary item is added.
		SecondaryItem item = getSecondaryPanel().getSelected();
		if (item == null)
			return getData();
		return item.getData();
	}
}
