/*
 * Fades a widget's background alpha between 0 and maxT, moving by 0.1 on each timerEvent. The
 * widget is hidden while alpha is 0 and shown otherwise. start chooses the starting end from
 * isFadeOut, which defaults to fading out.
 */
package ru.evvetro.cms.ui.opengl.effects;

import ru.evvetro.cms.ui.opengl.resources.GLColor;
import ru.evvetro.cms.ui.opengl.widgets.GLWidget;

public class FadeEffect implements Effect {
	private double t = 0,maxT = 1;
	private boolean isFadeOut = true;
	private boolean isActive = false;
	
	@Override
	public void beforeDraw(GLWidget widget) {
		if (isActive){
			GLColor color = widget.getBackground();
			// Alpha is written into the color from getBackground, and the color is then set back.
			color.alpha = t;
			if (t == 0){
				widget.hide();
			}else {
				widget.show();
			}
			widget.setBackground(color);
		}
		
	}

	@Override
	public void afterDraw(GLWidget widget) {
	}

	@Override
	public void start() {
		t = isFadeOut?maxT:0;
		isActive = true;
	}

	@Override
	public void stop() {
		isActive = false;
	}

	@Override
	public boolean timerEvent() {
		if (!isActive) return false;
		if (isFadeOut) {
			// t is clamped to 0 on the tick that crosses it, and the effect stops one tick later,
			// so beforeDraw can apply alpha 0 and hide the widget first.
			if (t == 0){
				isActive = false;
			}
			t -= 0.1;
			if (t<0){
				t = 0;
			}
		}else{
			t += 0.1;
			if (t>maxT){
				t = maxT;
				isActive = false;
			}
		}
		return true;
	}

	public void setMaxT(double maxT) {
		this.maxT = maxT;
	}

}
