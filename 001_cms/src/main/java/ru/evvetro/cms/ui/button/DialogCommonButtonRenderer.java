package ru.evvetro.cms.ui.button;

import org.eclipse.swt.graphics.Color;
import org.mihalis.opal.obutton.ButtonRenderer;
import org.mihalis.opal.obutton.OButton;

import ru.evvetro.cms.design.DialogSettings;

public class DialogCommonButtonRenderer extends AbstractCButtonRenderer {

private static ButtonRenderer instance;

	@Override
	protected Color getNormal(OButton btn) {
		return DialogSettings.OTHER_BUTTON_NORMAL_COLOR;
	}

	@Override
	protected Color getHover(OButton btn) {
		return DialogSettings.OTHER_BUTTON_HOVER_COLOR;
	}

	@Override
	protected Color getDisabled(OButton btn) {
		return DialogSettings.OTHER_BUTTON_NORMAL_COLOR;
	}

	@Override
	protected Color getDown(OButton btn) {
		return DialogSettings.OTHER_BUTTON_NORMAL_COLOR;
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
		return 21;
	}
	
	@Override
	protected int getTopMargin() {
		return 10;
	}
	
	@Override
	protected int getRightMargin() {
		return 21;
	}
	
	@Override
	protected int getBottomMargin() {
		return 10;
	}
	
	public static ButtonRenderer getInstance() {
		if (instance == null) {
			instance = new DialogCommonButtonRenderer();
		}
		return instance;
	}
	
}
