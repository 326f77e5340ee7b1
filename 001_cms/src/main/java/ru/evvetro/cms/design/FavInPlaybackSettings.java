/*
 * Sets the colors, spacing and icons for the favorites panel in playback. Only the remove icon
 * belongs to this class; expand and collapse reuse the devices tree images, so both views change
 * together.
 */
package ru.evvetro.cms.design;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public class FavInPlaybackSettings {
	public static final Color PANEL_BG = DesignSettings.getColor(240, 240, 240);
	public static final Color CHILD_ITEM_HOVER = DesignSettings.getColor(200, 200, 200);
	/**
	 * Child items are indented by 40 and the panel is at least 300 wide.
	 */
	public static int FAVORITES_SLIDE_INNER_MARGIN = 10;
	public static int FAV_ITEMS_V_SPACING = 10;
	public static int FAV_LEFT_INDENT_OF_CHILD_ITEM = 40;
	public static int FAV_PANEL_MIN_WIDTH = 300;
	
	private static final String PREFIX = FavInPlaybackSettings.class.getName();
	private static final String FAV_REMOVE_KEY = PREFIX + ".removeFavImage";
	
	public static Image getRemoveFavImage() {
		return DesignSettings.getImage(FAV_REMOVE_KEY, "icons/playback/favorites/removeFromFavor.png");
	}
	
	public static Image getExpandFavImage() {
		return DevicesTreeDesignSettings.getExpandImage();
	}
	
	public static Image getCollapseFavImage() {
		return DevicesTreeDesignSettings.getCollapseImage();
	}
}
