/*
 * Paints the primary breadcrumb title button through the base renderer, supplying only colors,
 * left and right margins and the image-to-text gap from BreadcrumbDesignSettings. The private
 * constructor leaves getInstance as the only way to get one, and its lazily created instance is
 * shared by every caller.
 */
package ru.evvetro.cms.ui.breadcrumb.renderers;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.mihalis.opal.obutton.ButtonRenderer;
import org.mihalis.opal.obutton.OButton;

import ru.evvetro.cms.design.BreadcrumbDesignSettings;
import ru.evvetro.cms.ui.button.AbstractCButtonRenderer;
import ru.evvetro.cms.ui.button.CButton;

public class PrimaryTitleButtonRenderer extends AbstractCButtonRenderer{

	private static ButtonRenderer instance;
	
	private PrimaryTitleButtonRenderer() {
	}

	@Override
	protected int getLeftMargin() {
		return BreadcrumbDesignSettings.PRIMARY_LEFT_TRIM;
	}
	
	@Override
	protected int getRightMargin() {
		return BreadcrumbDesignSettings.PRIMARY_RIGHT_TRIM;
	}
	
	@Override
	protected int getImageToText() {
		return BreadcrumbDesignSettings.PRIMARY_IMG_TO_TEXT;
	}

	@Override
	protected Color getNormal(OButton btn) {
		return BreadcrumbDesignSettings.C_PRIMARY_NORMAL;
	}

	@Override
	protected Color getHover(OButton btn) {
		return BreadcrumbDesignSettings.C_PRIMARY_HOVER;
	}

	/**
	 * Disabled reuses the pressed color, so a disabled button fills like a pressed one.
	 */
	@Override
	protected Color getDisabled(OButton btn) {
		return BreadcrumbDesignSettings.C_PRIMARY_PRESSED;
	}

	@Override
	protected Color getDown(OButton btn) {
		return BreadcrumbDesignSettings.C_PRIMARY_PRESSED;
	}

	@Override
	protected Color getSelectedNormal(OButton btn) {
		return null;
	}

	/**
	 * Null here and in getSelectedNormal makes selected toggles, and a click on an unselected
	 * toggle, fill with the button's own background.
	 */
	@Override
	protected Color getSelectedHover(OButton btn) {
		return null;
	}
	
	public static ButtonRenderer getInstance() {
		if (instance == null) {
			instance = new PrimaryTitleButtonRenderer();
		}
		return instance;
	}
	
	/**
	 * Delegates unchanged to the base painting, which applies this class's colors, margins and
	 * gap.
	 */
	@Override
	protected void drawButton(GC gc, CButton btn, Color color, Image image) {
		super.drawButton(gc, btn, color, image);
	}
}
