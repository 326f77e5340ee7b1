/*
 * Colors scrollbar buttons from ScrollbarSettings with no margins. The selected colors repeat
 * normal and hover, so a toggle's selection changes no color. getInstance lazily creates one
 * shared instance.
 */
package ru.evvetro.cms.ui.button;

import org.eclipse.swt.graphics.Color;
import org.mihalis.opal.obutton.OButton;

import ru.evvetro.cms.design.ScrollbarSettings;

public class ScrollbarCBtnRenderer extends AbstractCButtonRenderer{
	
	private static ScrollbarCBtnRenderer instance;

	@Override
	protected Color getNormal(OButton btn) {
		return ScrollbarSettings.NORMAL_COLOR;
	}

	@Override
	protected Color getHover(OButton btn) {
		return ScrollbarSettings.HOVER_COLOR;
	}

	/**
	 * Null makes a disabled button fill with its own background color.
	 */
	@Override
	protected Color getDisabled(OButton btn) {
		return null;
	}

	@Override
	protected Color getDown(OButton btn) {
		return ScrollbarSettings.DOWN_COLOR;
	}

	@Override
	protected Color getSelectedNormal(OButton btn) {
		return ScrollbarSettings.NORMAL_COLOR;
	}

	@Override
	protected Color getSelectedHover(OButton btn) {
		return ScrollbarSettings.HOVER_COLOR;
	}
	
	public static ScrollbarCBtnRenderer getInstance() {
		if (instance == null) {
			instance = new ScrollbarCBtnRenderer();
		}
		return instance;
	}

}
