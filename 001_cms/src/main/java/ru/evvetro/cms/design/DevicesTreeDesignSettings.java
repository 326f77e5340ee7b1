/*
 * Holds the look of the devices tree: layout sizes, grey background shades for normal, hover,
 * selected and error rows, font colors, and the tree's icons. Static images come from
 * DesignSettings.getImage by key and path under icons/tree/. The busy and pinging animations are
 * built lazily from frame lists, registered with the plugin's task manager, and rebuilt once
 * disposed. DiagramDesignSettings and FavInPlaybackSettings call these getters, so changing a path
 * or an animation here changes those views too.
 */
package ru.evvetro.cms.design;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import ru.evvetro.cms.ui.Activator;
import ru.evvetro.cms.ui.resources.AnimationImage;

public class DevicesTreeDesignSettings {
	public static final int DEVICES_PANEL_MARGIN = 10;
	public static final int DEVICES_VERTICAL_SPACING = 10;
	public static final int DEVICE_CHANNEL_HEIGHT = 26;
	/**
	 * Colors are fetched once when the class loads and are shared by every reader of these
	 * constants. Normal rows use lighter greys than selected rows. Hover lightens a normal row
	 * (186 to 198) but darkens a selected one (142 to 115).
	 */
	public static final Color TREE_BG_COLOR = DesignSettings.getColor(212, 212, 212);
	public static final Color NORMAL_BG_COLOR = DesignSettings.getColor(186, 186, 186);
	public static final Color NORMAL_HOVER_BG_COLOR = DesignSettings.getColor(198, 198, 198);
	public static final Color SELECTED_BG_COLOR = DesignSettings.getColor(142, 142, 142);
	public static final Color SELECTED_HOVER_BG_COLOR = DesignSettings.getColor(115, 115, 115);
	public static final Color VSTRIP_NORMAL_BG_COLOR = DesignSettings.getColor(142, 142, 142);
	public static final Color VSTRIP_SELECTED_BG_COLOR = DesignSettings.getColor(84, 84, 84);
	public static final Color DEVICE_ERROR_STATE_BG_COLOR = DesignSettings.getColor(232, 232, 232);
	/**
	 * The error strip uses the same reddish tone as the DialogSettings OK button, the only
	 * non-grey background here.
	 */
	public static final Color VSTRIP_ERROR_STATE_BG_COLOR = DesignSettings.getColor(155, 37, 63);
	public static final Color FONT_NORMAL_COLOR = DesignSettings.getColor(0, 0, 0);
	public static final Color FONT_SELECTED_COLOR = DesignSettings.getColor(255, 255, 255);
	public static final Font DEVICE_NAME_FONT = DesignSettings.BOLD_FONT;
	
	/**
	 * Unlike DeviceMapSettings, the keys here start with the fully qualified class name.
	 */
	private static final String PREFIX = DevicesTreeDesignSettings.class.getName();
	private static final String EXPAND_IMAGE_KEY = PREFIX + ".expandImage";
	private static final String COLLAPSE_IMAGE_KEY = PREFIX + ".collapseImage";
	private static final String REGISTRATOR_IMAGE_KEY = PREFIX + ".registratorImage";
	private static final String CAMERA_IMAGE_KEY = PREFIX + ".cameraImage";
	private static final String DISCONNECT_IMAGE_KEY = PREFIX + ".disconnectImage";
	private static final String ERROR_IMAGE_KEY = PREFIX + ".errorImage";
	private static final String NOPING_IMAGE_KEY = PREFIX + ".nopingImage";
	private static final String PING_IMAGE_KEY = PREFIX + ".pingImage";
	private static final String NEW_WINDOW_IMAGE_KEY = PREFIX + ".newWindowImage";
	private static final String CLOSE_WINDOW_IMAGE_KEY = PREFIX + ".closeWindowImage";
	private static final String REFRESH_IMAGE_KEY = PREFIX + ".refreshImage";
	private static final String DISCONNECT_ALL_IMAGE_KEY = PREFIX + ".disconnectAllImage";
	private static final String AUDIO_OFF_IMAGE_KEY = PREFIX + ".audioOffImage";
	
	private static final String path = "icons/tree/busy/";
	/**
	 * Frame paths for the busy animation in play order, icons/tree/busy/1.png through 12.png,
	 * twelve frames in all.
	 */
	private static final String[] icons = new String[]{
			path + "1.png",
			path + "2.png",
			path + "3.png",
			path + "4.png",
			path + "5.png",
			path + "6.png",
			path + "7.png",
			path + "8.png",
			path + "9.png",
			path + "10.png",
			path + "11.png",
			path + "12.png",
	};
	
	/**
	 * Cached animation instances: null until first requested, and replaced when found disposed.
	 */
	private static AnimationImage pingingImage;
	private static final String pingingPath = "icons/tree/";
	private static final String[] pingingIcons = new String[]{
			pingingPath + "pinging_0.png",
			pingingPath + "pinging_1.png",
	};
	
	private static AnimationImage busyImage;

	/**
	 * On the first call, creates the busy animation from the twelve frames above with denominator
	 * 2 and adds it to the task manager. Later calls return the same instance, so every caller
	 * shares one animation.
	 */
	public static AnimationImage getBusyAnimation() {
		if(busyImage == null) {
			busyImage = new AnimationImage(Display.getDefault(), Activator.getDefault().getBundle(), icons, true);
			busyImage.setDenominator(2);
			Activator.getTaskManager().addTask(busyImage);
		} else if(busyImage.isDisposed()) {
			Activator.getTaskManager().removeTask(busyImage);
			busyImage = new AnimationImage(Display.getDefault(), Activator.getDefault().getBundle(), icons, true);
			busyImage.setDenominator(2);
			Activator.getTaskManager().addTask(busyImage);
		}
		return busyImage;
	}
	
	/**
	 * Uses the same create, reuse and rebuild-on-dispose scheme as the busy animation, over the
	 * two frames pinging_0.png and pinging_1.png.
	 */
	public static AnimationImage getPingingAnimation() {
		if(pingingImage == null) {
			pingingImage = new AnimationImage(Display.getDefault(), Activator.getDefault().getBundle(), pingingIcons, true);
			pingingImage.setDenominator(25);
			Activator.getTaskManager().addTask(pingingImage);
		} else if(pingingImage.isDisposed()) {
			Activator.getTaskManager().removeTask(pingingImage);
			pingingImage = new AnimationImage(Display.getDefault(), Activator.getDefault().getBundle(), pingingIcons, true);
			pingingImage.setDenominator(20);
			Activator.getTaskManager().addTask(pingingImage);
		}
		return pingingImage;
	}
	
	/**
	 * Each remaining getter is one key plus one path. The result is whatever
	 * DesignSettings.getImage yields for that pair.
	 */
	public static Image getExpandImage() {
		return DesignSettings.getImage(EXPAND_IMAGE_KEY, "icons/tree/right.png");
	}
	public static Image getCollapseImage() {
		return DesignSettings.getImage(COLLAPSE_IMAGE_KEY, "icons/tree/down.png");
	}
	public static Image getRegistratorImage() {
		return DesignSettings.getImage(REGISTRATOR_IMAGE_KEY, "icons/tree/registrator.png");
	}
	public static Image getCameraImage() {
		return DesignSettings.getImage(CAMERA_IMAGE_KEY, "icons/tree/camera.png");
	}
	public static Image getDisconnectImage() {
		return DesignSettings.getImage(DISCONNECT_IMAGE_KEY, "icons/tree/disconnect.png");
	}
	public static Image getErrorImage() {
		return DesignSettings.getImage(ERROR_IMAGE_KEY, "icons/tree/error.png");
	}
	public static Image getNoPingImage() {
		return DesignSettings.getImage(NOPING_IMAGE_KEY, "icons/tree/noping.png");
	}
	public static Image getPingImage() {
		return DesignSettings.getImage(PING_IMAGE_KEY, "icons/tree/ping.png");
	}
	public static Image getNewWindowImage() {
		return DesignSettings.getImage(NEW_WINDOW_IMAGE_KEY, "icons/tree/newWindow.png");
	}
	public static Image getCloseWindowImage() {
		return DesignSettings.getImage(CLOSE_WINDOW_IMAGE_KEY, "icons/tree/closeWindow.png");
	}
	public static Image getRefreshImage() {
		return DesignSettings.getImage(REFRESH_IMAGE_KEY, "icons/tree/refresh.png");
	}
	public static Image getDisconnectAllImage() {
		return DesignSettings.getImage(DISCONNECT_ALL_IMAGE_KEY, "icons/tree/disconnectAll.png");
	}
	public static Image getAudioOffImage() {
		return DesignSettings.getImage(AUDIO_OFF_IMAGE_KEY, "icons/tree/audioOff.png");
	}
}
