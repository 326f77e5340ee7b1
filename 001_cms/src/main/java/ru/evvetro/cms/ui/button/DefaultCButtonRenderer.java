/*
 * Fills every state with the button's own background color, so state changes show only through the
 * images CButton holds. Margins and image-to-text gap stay zero. CButton installs the shared
 * getInstance copy in its constructor, while the public constructor still allows separate copies.
 */
package ru.evvetro.cms.ui.button;

import org.eclipse.swt.graphics.Color;
import org.mihalis.opal.obutton.ButtonRenderer;
import org.mihalis.opal.obutton.OButton;

public class DefaultCButtonRenderer extends AbstractCButtonRenderer {

	private static DefaultCButtonRenderer instance;
	
	public DefaultCButtonRenderer() {

	}

	@Override
	protected Color getNormal(OButton btn) {
		return btn.getBackground();
	}

	@Override
	protected Color getHover(OButton btn) {
		return btn.getBackground();
	}

	@Override
	protected Color getDisabled(OButton btn) {
		return btn.getBackground();
	}

	@Override
	protected Color getDown(OButton btn) {
		return btn.getBackground();
	}

	@Override
	protected Color getSelectedNormal(OButton btn) {
		return btn.getBackground();
	}

	@Override
	protected Color getSelectedHover(OButton btn) {
		return btn.getBackground();
	}
	
	public static ButtonRenderer getInstance() {
		if (instance == null) {
			instance = new DefaultCButtonRenderer();
		}
		return instance;
	}
}
