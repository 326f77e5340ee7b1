/*
 * Extends the slot button with an on/off state that swaps the front image for toggled textures.
 * Each press flips the state and notifies listeners at once, and releasing does nothing. The
 * toggled look is applied after the parent's mouse handling has set the ordinary one.
 */
package ru.evvetro.cms.splitscreen.slot.widgets;

import org.eclipse.swt.events.MouseEvent;

import ru.evvetro.cms.ui.opengl.resources.GLRectangle;
import ru.evvetro.cms.ui.opengl.texture.TextureModule;
import ru.evvetro.cms.ui.opengl.widgets.GLComposite;

public class GLSlotToggleButton extends GLSlotButton {

	private GLRectangle toggled_normal;
	private GLRectangle toggled_over;
	
	private boolean selected = false;
	
	public GLSlotToggleButton(GLComposite parent,
			TextureModule mainTexture) {
		super(parent, mainTexture);
	}
	
	public void setToggled(GLRectangle toggledNormal, GLRectangle toggledOver) {
		// Stored as given, without cloning, unlike the rectangles passed to setFront.
		this.toggled_normal = toggledNormal;
		this.toggled_over = toggledOver;
	}
	
	public void setSelected(boolean isSelected) {
		this.selected = isSelected;
		
		if (selected) {
			front_state = toggled_normal;
		}
		else {
			// setToggled must have been called before selecting, or a null front state is stored.
			front_state = normal;
		}
	}
	
	@Override
	public void mouseExit(MouseEvent e) {
		super.mouseExit(e);
		
		if (selected) {
			front_state = toggled_normal;
		}
	}
	
	@Override
	public void mouseEnter(MouseEvent e) {
		super.mouseEnter(e);
		
		if (selected) {
			front_state = toggled_over;
		}
	}
	
	@Override
	public void mouseDown(MouseEvent e) {
		super.mouseDown(e);
		
		// When the flip turns selection off, the front stays at the normal image set by
		// super.mouseDown.
		selected = !selected;
		
		if (selected) {
			front_state = toggled_over;			
		}
		
		widgetSelected(e);
	}
	
	@Override
	public void mouseUp(MouseEvent e) {
	}
	
	public boolean isSelected() {
		return selected;
	}
}
