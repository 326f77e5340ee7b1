/*
 * Gives the close button its colors from TitleDesignSettings for the normal, hover and pressed
 * states, and returns null for the disabled state and both selected states; how a null color is
 * drawn is left to the base renderer.
 */
package ru.evvetro.cms.rcp.title.renderers;

import org.eclipse.swt.graphics.Color;
import org.mihalis.opal.obutton.OButton;

import ru.evvetro.cms.design.TitleDesignSettings;
import ru.evvetro.cms.ui.button.AbstractCButtonRenderer;

public class CloseButtonRenderer extends AbstractCButtonRenderer {

	@Override
	protected Color getNormal(OButton btn) {
		return TitleDesignSettings.CLOSE_NORMAL;
	}

	@Override
	protected Color getHover(OButton btn) {
		return TitleDesignSettings.CLOSE_HOVER;
	}

	@Override
	protected Color getDown(OButton btn) {
		return TitleDesignSettings.CLOSE_DOWN;
	}

	@Override
	protected Color getDisabled(OButton btn) {
		return null;
	}

	@Override
	protected Color getSelectedNormal(OButton btn) {
		return null;
	}

	@Override
	protected Color getSelectedHover(OButton btn) {
		return null;
	}

}
