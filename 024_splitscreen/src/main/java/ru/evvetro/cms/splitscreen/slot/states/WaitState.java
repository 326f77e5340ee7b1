/*
 * Wait state whose icon is a GLAnimation drawn from the split screen's main texture over the
 * ResourceMap.WAIT_ANIMATION region; CommonInfoState then sizes it to 76 by 76 and shows the
 * message.
 */
package ru.evvetro.cms.splitscreen.slot.states;

import ru.evvetro.cms.splitscreen.resourcemap.ResourceMap;
import ru.evvetro.cms.splitscreen.slot.Slot;
import ru.evvetro.cms.ui.opengl.widgets.GLAnimation;
import ru.evvetro.cms.ui.opengl.widgets.GLWidget;

/**
 * Состояние ожидания, с анимированной иконкой.
 */
public class WaitState extends CommonInfoState {

	public WaitState(String info) {
		super(info);
	}

	@Override
	public GLWidget createIcon(Slot slot) {
		GLAnimation icon = new GLAnimation(slot.getComposite(), slot.getSplitScreen().getMainTexture());
		icon.setAnimationParameters(13, 72, ResourceMap.WAIT_ANIMATION , 0);

		return icon;
	}
}
