/*
 * Paints the maroon search button with ArchiveDesignSettings colors inside the same margin on all
 * four sides. Selected states repeat the normal and hover colors, while pressing shows the
 * selected color. getInstance lazily creates one shared instance.
 */
package ru.evvetro.cms.ui.button;

import org.eclipse.swt.graphics.Color;
import org.mihalis.opal.obutton.OButton;

import ru.evvetro.cms.design.ArchiveDesignSettings;

public class SearchCBtnRendererMaroon extends AbstractCButtonRenderer {

	/**
	 * Adds 10 to both default width and height; text 40×15 with a 16×16 image and the zero
	 * image-to-text gap gives 66×26 from computeSize.
	 */
	private static int MARGIN = 5;
	
	private static SearchCBtnRendererMaroon instance;
	
	public static SearchCBtnRendererMaroon getInstance() {
		
		if (instance == null) {
			instance = new SearchCBtnRendererMaroon();
		}
		return instance;
	}
	
	@Override
	protected Color getNormal(OButton btn) {
		return ArchiveDesignSettings.BTN_MAROON_NORMAL_COLOR;
	}

	@Override
	protected Color getHover(OButton btn) {
		return ArchiveDesignSettings.BTN_MAROON_HOVER_COLOR;
	}

	@Override
	protected Color getDisabled(OButton btn) {
		return ArchiveDesignSettings.BTN_MAROON_DISABLED_COLOR;
	}

	@Override
	protected Color getDown(OButton btn) {
		return ArchiveDesignSettings.BTN_MAROON_SELECTED_COLOR;
	}

	@Override
	protected Color getSelectedNormal(OButton btn) {
		return ArchiveDesignSettings.BTN_MAROON_NORMAL_COLOR;
	}

	@Override
	protected Color getSelectedHover(OButton btn) {
		return ArchiveDesignSettings.BTN_MAROON_HOVER_COLOR;
	}
	
	@Override
	protected int getLeftMargin() {
		return MARGIN;
	}
	
	@Override
	protected int getRightMargin() {
		return MARGIN;
	}
	
	@Override
	protected int getTopMargin() {
		return MARGIN;
	}
	
	@Override
	protected int getBottomMargin() {
		return MARGIN;
	}

}
