/*
 * Paints the confirming dialog button; it matches the common dialog renderer in margins and layout
 * and differs only in using the OK colors from DialogSettings. getInstance lazily creates one
 * shared instance.
 */
package ru.evvetro.cms.ui.button;

import org.eclipse.swt.graphics.Color;
import org.mihalis.opal.obutton.ButtonRenderer;
import org.mihalis.opal.obutton.OButton;

import ru.evvetro.cms.design.DialogSettings;

public class DialogPositiveButtonRenderer extends AbstractCButtonRenderer {

private static ButtonRenderer instance;

	@Override
	protected Color getNormal(OButton btn) {
		return DialogSettings.OK_BUTTON_NORMAL_COLOR;
	}

	@Override
	protected Color getHover(OButton btn) {
		return DialogSettings.OK_BUTTON_HOVER_COLOR;
	}

	/**
	 * Disabled and pressed both fall back to the normal OK color, leaving any visible change to
	 * the images.
	 */
	@Override
	protected Color getDisabled(OButton btn) {
		return DialogSettings.OK_BUTTON_NORMAL_COLOR;
	}

	@Override
	protected Color getDown(OButton btn) {
		return DialogSettings.OK_BUTTON_NORMAL_COLOR;
	}

	@Override
	protected Color getSelectedNormal(OButton btn) {
		return null;
	}

	@Override
	protected Color getSelectedHover(OButton btn) {
		return null;
	}
	
	@Override
	protected int getLeftMargin() {
		return DialogSettings.BTN_MARGIN_WIDTH;
	}
	
	/**
	 * Top and bottom margins are added to a default-hint height by computeSize and removed from
	 * the fill height by drawButton; the base repaints them with the state color after drawing.
	 */
	@Override
	protected int getTopMargin() {
		return DialogSettings.BTN_MARGIN_HEIGHT;
	}
	
	@Override
	protected int getRightMargin() {
		return DialogSettings.BTN_MARGIN_WIDTH;
	}
	
	@Override
	protected int getBottomMargin() {
		return DialogSettings.BTN_MARGIN_HEIGHT;
	}
	
	public static ButtonRenderer getInstance() {
		if (instance == null) {
			instance = new DialogPositiveButtonRenderer();
		}
		return instance;
	}
	
}
