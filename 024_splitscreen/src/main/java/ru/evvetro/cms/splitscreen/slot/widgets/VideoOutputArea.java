/*
 * Marks out a widget area for video and holds the VideoStateCompositor set on it, for other code
 * to get back. Rendering is left to the base widget; the compositor is only stored and returned
 * here, not used while drawing.
 */
package ru.evvetro.cms.splitscreen.slot.widgets;

import ru.evvetro.cms.splitscreen.slot.states.compositors.VideoStateCompositor;
import ru.evvetro.cms.ui.opengl.resources.GLRectangle;
import ru.evvetro.cms.ui.opengl.widgets.GLComposite;
import ru.evvetro.cms.ui.opengl.widgets.GLWidget;

public class VideoOutputArea extends GLWidget {
	private VideoStateCompositor videoStateCompositor;
	
	public VideoOutputArea(GLComposite parent) {
		super(parent);
	}	
	
	public void setVideoStateCompositor(VideoStateCompositor videoStateCompositor) {
		this.videoStateCompositor = videoStateCompositor;
	}
	
	public VideoStateCompositor getVideoStateCompositor() {
		return videoStateCompositor;
	}
	
	@Override
	protected void render(int ms, GLRectangle absoluteBounds) {
		super.render(ms, absoluteBounds);
	}
}
