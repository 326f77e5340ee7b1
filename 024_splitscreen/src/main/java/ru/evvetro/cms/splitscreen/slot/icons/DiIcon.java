/*
 * Slot icon that shows the ResourceMap.DI region of the given texture, through SlotIcon's
 * texture-and-region constructor.
 */
package ru.evvetro.cms.splitscreen.slot.icons;

import ru.evvetro.cms.splitscreen.resourcemap.ResourceMap;
import ru.evvetro.cms.ui.opengl.texture.TextureModule;

/**
 * Иконка DI.
 */
public class DiIcon extends SlotIcon {

	public DiIcon(TextureModule mainTexture) {
		super(mainTexture, ResourceMap.DI);
	}

}
