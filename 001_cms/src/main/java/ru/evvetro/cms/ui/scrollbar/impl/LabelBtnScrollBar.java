/*
 * Supplies the concrete parts of a CScrollBar: two image push buttons that step the value, plain
 * labels for the two page areas, and a composite painted with a background image as the thumb.
 * Every part is created as a child of this scrollbar, and the buttons and page areas are wrapped
 * in LabelScrollBarButton. The isVertical flag picks the images: down/up arrows and the vertical
 * thumb for a vertical bar, right/left arrows and the horizontal thumb otherwise.
 */
package ru.evvetro.cms.ui.scrollbar.impl;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import ru.evvetro.cms.design.ScrollbarSettings;
import ru.evvetro.cms.ui.button.CButton;
import ru.evvetro.cms.ui.button.ScrollbarCBtnRenderer;
import ru.evvetro.cms.ui.scrollbar.CScrollBar;
import ru.evvetro.cms.ui.scrollbar.CScrollBarButton;

/**
 * The Class LabelBtnScrollBar.
 */
public class LabelBtnScrollBar extends CScrollBar {

	/**
	 * Instantiates a new label btn scroll bar.
	 * 
	 * @param parent
	 *            the parent
	 * @param style
	 *            the style
	 * @param isVertical
	 *            the is vertical
	 */
	public LabelBtnScrollBar(Composite parent, int style, boolean isVertical) {
		super(parent, style, isVertical);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * ru.evvetro.cms.ui.scrollbar.CScrollBar#createIncButton()
	 */
	@Override
	protected CScrollBarButton createIncButton() {
		CButton but = new CButton(this, SWT.PUSH);
		// The renderer comes from getInstance, so both step buttons share one renderer object.
		but.setButtonRenderer(ScrollbarCBtnRenderer.getInstance());
		Image rightImg;
		// A vertical bar increments downward, so it gets the down arrow; a horizontal bar
		// increments to the right.
		if (isVertical)
			rightImg = ScrollbarSettings.getDownImage();
		else
			rightImg = ScrollbarSettings.getRightImage();

		but.setImage(rightImg);
		return new LabelScrollBarButton(but);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * ru.evvetro.cms.ui.scrollbar.CScrollBar#createDecButton()
	 */
	@Override
	protected CScrollBarButton createDecButton() {
		CButton but = new CButton(this, SWT.PUSH);
		but.setButtonRenderer(ScrollbarCBtnRenderer.getInstance());
		Image leftImg;
		// Mirrors createIncButton: the up arrow for a vertical bar, the left arrow for a
		// horizontal one.
		if (isVertical)
			leftImg = ScrollbarSettings.getUpImage();
		else
			leftImg = ScrollbarSettings.getLeftImage();
		but.setImage(leftImg);
		return new LabelScrollBarButton(but);
	}

	/* (non-Javadoc)
	 * @see ru.evvetro.cms.ui.scrollbar.CScrollBar#createPageDecArea()
	 */
	@Override
	protected CScrollBarButton createPageDecArea() {
		// Page areas are bare labels with no image or text, so their look comes only from the
		// parent's layout and colours.
		return new LabelScrollBarButton(new Label(this, SWT.NONE));
	}

	/* (non-Javadoc)
	 * @see ru.evvetro.cms.ui.scrollbar.CScrollBar#createPageIncArea()
	 */
	@Override
	protected CScrollBarButton createPageIncArea() {
		return new LabelScrollBarButton(new Label(this, SWT.NONE));
	}

	/**
	 * Creates the thumb control.
	 * 
	 * @return the control
	 */
	@Override
	protected Control createThumbControl() {
		// The thumb is a plain composite with no children; the background image alone makes it
		// visible.
		Composite thumb = new Composite(this, SWT.NONE);
		if (isVertical)
			thumb.setBackgroundImage(ScrollbarSettings.getVThumbImage());
		else
			thumb.setBackgroundImage(ScrollbarSettings.getHThumbImage());
		return thumb;
	}
}
