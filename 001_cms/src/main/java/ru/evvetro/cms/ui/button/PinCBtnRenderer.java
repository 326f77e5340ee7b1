/*
 * Colors the pin button from DesignSettings, with its own pair of colors for the selected toggle
 * state. No margins are set, so the fill covers the whole widget. getInstance lazily creates the
 * one instance shared by all callers.
 */
package ru.evvetro.cms.ui.button;

import org.eclipse.swt.graphics.Color;
import org.mihalis.opal.obutton.OButton;

import ru.evvetro.cms.design.DesignSettings;

public class PinCBtnRenderer extends AbstractCButtonRenderer {

	private static PinCBtnRenderer instance;
	
	@Override
	protected Color getNormal(OButton btn) {
		return DesignSettings.PIN_NORMAL_COLOR;
	}

	@Override
	protected Color getHover(OButton btn) {
		return DesignSettings.PIN_HOVER_COLOR;
	}

	@Override
	protected Color getDisabled(OButton btn) {
		return DesignSettings.PIN_DISABLED_COLOR;
	}

	@Override
	protected Color getDown(OButton btn) {
		return DesignSettings.PIN_DOWN_COLOR;
	}

	/**
	 * Selected toggles switch to the unpin colors.
	 */
	@Override
	protected Color getSelectedNormal(OButton btn) {
		return DesignSettings.UNPIN_NORMAL_COLOR;
	}

	@Override
	protected Color getSelectedHover(OButton btn) {
		return DesignSettings.UNPIN_HOVER_COLOR;
	}
	
	public static PinCBtnRenderer getInstance() {
		if (instance == null) {
			instance = new PinCBtnRenderer();
		}
		return instance;
	}

}
