/*
 * Supplies the icons drawn on the device map: registrator, camera, the delete button in normal and
 * hover state, and the radius and angle resize handles. Each static getter passes
 * DesignSettings.getImage a key of its own and a bundle-relative PNG path under icons/map/, so
 * callers never load the files themselves.
 */
package ru.evvetro.cms.design;

import org.eclipse.swt.graphics.Image;

public class DeviceMapSettings {
	/**
	 * Built from the simple class name, so these keys carry no package; with the suffixes below
	 * they come out as, for example, DeviceMapSettings.regImage.
	 */
	private static final String PREFIX = DeviceMapSettings.class.getSimpleName();
	private static final String REGISTRATOR_IMAGE_KEY = PREFIX + ".regImage";
	private static final String CAMERA_IMAGE_KEY = PREFIX + ".camImage";
	private static final String DELETE_OBJECT_N_IMAGE_KEY = PREFIX + ".delNImage";
	private static final String DELETE_OBJECT_H_IMAGE_KEY = PREFIX + ".delHImage";
	private static final String RESIZE_RADIUS_IMAGE_KEY = PREFIX + ".radImage";
	private static final String RESIZE_ANGLE_IMAGE_KEY = PREFIX + ".angleImage";
	
	public static Image getRegistratorImage() {
		return DesignSettings.getImage(REGISTRATOR_IMAGE_KEY, "icons/map/reg.png");
	}
	public static Image getCameraImage() {
		return DesignSettings.getImage(CAMERA_IMAGE_KEY, "icons/map/cam.png");
	}
	public static Image getDeleteNormalImage() {
		return DesignSettings.getImage(DELETE_OBJECT_N_IMAGE_KEY, "icons/map/delete_object_normal.png");
	}
	public static Image getDeleteHoverImage() {
		return DesignSettings.getImage(DELETE_OBJECT_H_IMAGE_KEY, "icons/map/delete_object_hover.png");
	}
	public static Image getResizeRadiusImage() {
		return DesignSettings.getImage(RESIZE_RADIUS_IMAGE_KEY, "icons/map/radius.png");
	}
	public static Image getResizeAngleImage() {
		return DesignSettings.getImage(RESIZE_ANGLE_IMAGE_KEY, "icons/map/angle.png");
	}
}
