/*
 * Callbacks from ExpandContractEffect when a widget finishes expanding or contracting, with its
 * bounds.
 */
package ru.evvetro.cms.ui.opengl.effects;

import ru.evvetro.cms.ui.opengl.resources.GLRectangle;
import ru.evvetro.cms.ui.opengl.widgets.GLWidget;

public interface ExpandContractListener {
	public void expanded(GLWidget wiget, GLRectangle rect);
	
	public void contract(GLWidget wiget, GLRectangle rect);
}
