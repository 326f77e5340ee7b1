/*
 * Provides the checkbox background color and the checked and unchecked icons. The images are
 * created once through DesignSettings.getImage and then reused from the shared JFace image
 * registry.
 */
package ru.evvetro.cms.design;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public class CheckboxSettings {
	public final static Color DEFAULT_BG = DesignSettings.getColor(161, 161, 161);
	
	private final static String PREFIX  = CheckboxSettings.class.getName();
	
	private final static String UNCHECKED_IMAGE_KEY  = PREFIX + ".uncheckedImage";
	private final static String CHECKED_IMAGE_KEY   = PREFIX + ".checkedImage";
	
	public static Image getUncheckedImage() {
		return DesignSettings.getImage(UNCHECKED_IMAGE_KEY, "icons/checkbox/unchecked.png");
	}
	
	public static Image getCheckedImage() {
		return DesignSettings.getImage(CHECKED_IMAGE_KEY, "icons/checkbox/checked.png");
	}
}
