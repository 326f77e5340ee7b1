/*
 * Slot icon that shows the ResourceMap.MOTION region of the given texture, through SlotIcon's
 * texture-and-region constructor.
 */
package ru.evvetro.cms.splitscreen.slot.icons;

import ru.evvetro.cms.splitscreen.resourcemap.ResourceMap;
import ru.evvetro.cms.ui.opengl.texture.TextureModule;

/**
 * Иконка Motion.
 */
public class MotionIcon extends SlotIcon {

	public MotionIcon(TextureModule mainTexture) {
		super(mainTexture, ResourceMap.MOTION);
	}

}
