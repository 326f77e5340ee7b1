/*
 * State for unavailable video whose icon is a static widget showing the ResourceMap.NO_RECORD_ICON
 * region of the main texture; CommonInfoState sizes it and shows it with the message.
 */
package ru.evvetro.cms.splitscreen.slot.states;

import ru.evvetro.cms.splitscreen.resourcemap.ResourceMap;
import ru.evvetro.cms.splitscreen.slot.Slot;
import ru.evvetro.cms.ui.opengl.widgets.GLWidget;

/**
 * Состояние, когда видео недоступно.
 */
public class NoRecordState extends CommonInfoState {

	public NoRecordState(String info) {
		super(info);
	}

	@Override
	public GLWidget createIcon(Slot slot) {

		GLWidget icon = new GLWidget(slot.getComposite());
		icon.setTextureModule(slot.getSplitScreen().getMainTexture());
		icon.setTextureBounds(ResourceMap.NO_RECORD_ICON);

		return icon;
	}
}
