/*
 * Paints the secondary breadcrumb title button with BreadcrumbDesignSettings colors, left and
 * right margins and image-to-text gap, leaving all layout to the base renderer. It has no shared
 * instance, so each caller builds its own.
 */
package ru.evvetro.cms.ui.breadcrumb.renderers;

import org.eclipse.swt.graphics.Color;
import org.mihalis.opal.obutton.OButton;

import ru.evvetro.cms.design.BreadcrumbDesignSettings;
import ru.evvetro.cms.ui.button.AbstractCButtonRenderer;

public class SecondaryTitleButtonRenderer extends AbstractCButtonRenderer {

	@Override
	protected Color getNormal(OButton btn) {
		return BreadcrumbDesignSettings.C_SECONDARY_NORMAL;
	}

	@Override
	protected Color getHover(OButton btn) {
		return BreadcrumbDesignSettings.C_SECONDARY_HOVER;
	}

	@Override
	protected Color getDisabled(OButton btn) {
		return BreadcrumbDesignSettings.C_SECONDARY_PRESSED;
	}

	@Override
	protected Color getDown(OButton btn) {
		return BreadcrumbDesignSettings.C_SECONDARY_PRESSED;
	}

	/**
	 * Null here and in getSelectedHover makes the base drawButton fill selected toggles with the
	 * button's own background color.
	 */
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
		return BreadcrumbDesignSettings.SECONDARY_LEFT_TRIM;
	}
	
	@Override
	protected int getRightMargin() {
		return BreadcrumbDesignSettings.SECONDARY_RIGHT_TRIM;
	}
	
	@Override
	protected int getImageToText() {
		return BreadcrumbDesignSettings.SECONDARY_IMG_TO_TEXT;
	}
}
