/*
 * A secondary breadcrumb entry: a left-aligned title button placed by hand inside a composite with
 * no layout. The button is sized once to its full preferred width, so the composite's current size
 * decides how much of it shows. Selection is stored as the composite's disabled state: select
 * resizes the item to its expanded size and deselect to a square collapsed size. An unselected
 * item expands on hover and collapses after a timeout unless the pointer returns first.
 */
package ru.evvetro.cms.ui.breadcrumb;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.design.BreadcrumbDesignSettings;
import ru.evvetro.cms.ui.animation.AnimatedResize;
import ru.evvetro.cms.ui.breadcrumb.renderers.SecondaryTitleButtonRenderer;
import ru.evvetro.cms.ui.button.CButton;

public class SecondaryItem extends Composite  {
	
	private Point collapsedSize;
	private Point expandedSize;
	private CButton button;
	private AnimatedResize animation;
	
	public SecondaryItem(SecondaryPanel panel, String name, Image image) {
		super(panel, SWT.NONE);
		// Without a layout the button keeps the size set below, and a narrower composite clips it
		// to show only its leading part.
		setLayout(null);		
		button = new CButton(this, SWT.PUSH);
		button.setButtonRenderer(new SecondaryTitleButtonRenderer());
		button.setAlignment(SWT.LEFT);
		button.setImages(image, image, image);
		button.setDisabledImage(image);
		button.setText(name);
		button.setForeground(BreadcrumbDesignSettings.C_FONT);
		
		// Width equal to the height gives a square that shows only the image region of the
		// left-aligned button.
		collapsedSize = new Point(BreadcrumbDesignSettings.SECONDARY_HEIGHT, BreadcrumbDesignSettings.SECONDARY_HEIGHT);
		expandedSize = new Point(SWT.DEFAULT, BreadcrumbDesignSettings.SECONDARY_HEIGHT);
		
		button.setLocation(0, 0);
		// Sized at its full preferred width for the fixed height, so expanding the composite
		// reveals the text without resizing the button.
		button.setSize(button.computeSize(expandedSize.x, expandedSize.y));
		
		// The panel's parent is a PrimaryItem, and that item's parent is the composite it was
		// built in, which is the BreadcrumbControl when it comes from addPrimaryItem.
		animation = new AnimatedResize(this, BreadcrumbDesignSettings.SECONDARY_SPEED, BreadcrumbDesignSettings.SECONDARY_SPEED, panel.getParent().getParent());
		button.addMouseTrackListener(new SecondaryItemMouseTrackListener());
		
	}
	
	
	public void deselect() {
		setEnabled(true);
		animation.resize(collapsedSize);
	}

	public void select() {
		setEnabled(false);
		animation.resize(expandedSize);
	}
	
	public boolean isSelected() {
		return !getEnabled();
	}
	
	private class SecondaryItemMouseTrackListener extends MouseTrackAdapter {

		/**
		 * Each item gets its own listener, so each keeps its own pending-collapse flag; mouseEnter
		 * clears it to cancel a collapse.
		 */
		private boolean exec = false;
		
		@Override
		public void mouseEnter(MouseEvent e) {
			if (!isSelected()) {
				animation.resize(expandedSize);
				exec = false;
			}
		}

		@Override
		public void mouseExit(MouseEvent e) {
			if (!isSelected()) {
				exec = true;
				getDisplay().timerExec(BreadcrumbDesignSettings.BUTTON_COLLAPSE_TIMEOUT, new Runnable() {
					public void run() {
						if (exec)
							animation.resize(collapsedSize);
					}
				});
			}
		}

	}


	public Point getCollapsedSize() {
		return collapsedSize;
	}


	public Point getExpandedSize() {
		return expandedSize;
	}


	public void addSelectionListener(SelectionListener listener) {
		button.addSelectionListener(listener);
	}
	
}
