/*
 * Slot icon that shows the ResourceMap.DO region of the given texture, through SlotIcon's
 * texture-and-region constructor.
 */
package ru.evvetro.cms.splitscreen.slot.icons;

import ru.evvetro.cms.splitscreen.resourcemap.ResourceMap;
import ru.evvetro.cms.ui.opengl.texture.TextureModule;

/**
 * Иконка DO.
 */
public class DoIcon extends SlotIcon {

	public DoIcon(TextureModule mainTexture) {
		super(mainTexture ,ResourceMap.DO);
	}

}
