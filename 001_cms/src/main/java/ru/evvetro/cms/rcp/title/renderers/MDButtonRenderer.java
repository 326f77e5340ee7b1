/*
 * Colors the toggle built by TitleFactory.createMD: normal and hover have their own
 * TitleDesignSettings colors, and every other state reuses MD_DOWN.
 */
package ru.evvetro.cms.rcp.title.renderers;

import org.eclipse.swt.graphics.Color;
import org.mihalis.opal.obutton.OButton;

import ru.evvetro.cms.design.TitleDesignSettings;
import ru.evvetro.cms.ui.button.AbstractCButtonRenderer;

public class MDButtonRenderer extends AbstractCButtonRenderer {

	@Override
	protected Color getNormal(OButton btn) {
		return TitleDesignSettings.MD_NORMAL;
	}

	@Override
	protected Color getHover(OButton btn) {
		return TitleDesignSettings.MD_HOVER;
	}

	/**
	 * Disabled, pressed and both selected states share MD_DOWN, so a toggled-on button looks
	 * pressed whether or not it is hovered.
	 */
	@Override
	protected Color getDisabled(OButton btn) {
		return TitleDesignSettings.MD_DOWN;
	}

	@Override
	protected Color getDown(OButton btn) {
		return TitleDesignSettings.MD_DOWN;
	}

	@Override
	protected Color getSelectedNormal(OButton btn) {
		return TitleDesignSettings.MD_DOWN;
	}

	@Override
	protected Color getSelectedHover(OButton btn) {
		return TitleDesignSettings.MD_DOWN;
	}

}
