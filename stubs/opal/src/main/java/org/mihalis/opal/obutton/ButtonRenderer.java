// Stand-in for Opal's ButtonRenderer (org.mihalis.opal, not served by any registry): paints an OButton in each state.
package org.mihalis.opal.obutton;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

public interface ButtonRenderer {
	void drawButton(GC gc, OButton button);
	void drawButtonWhenMouseHover(GC gc, OButton button);
	void drawButtonWhenClicked(GC gc, OButton button);
	void drawButtonWhenSelected(GC gc, OButton button);
	void drawButtonWhenDisabled(GC gc, OButton button);
	Point computeSize(OButton button, int wHint, int hHint, boolean changed);
	void dispose();
}
