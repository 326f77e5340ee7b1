/*
 * Provides layout margins, fonts, colors and icons for the application's dialogs, plus a waiting
 * animation. Icons come from DesignSettings.getImage by key and path under icons/dialog/. The
 * waiting animation builds its frame list on first use. It is then created, registered with the
 * task manager and rebuilt on disposal, in the same way as the devices tree animations.
 */
package ru.evvetro.cms.design;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import ru.evvetro.cms.ui.Activator;
import ru.evvetro.cms.ui.resources.AnimationImage;

public class DialogSettings {
	public static final int ICON_MARGIN = 24;
	public static final int TITLE_TOP_MARGIN = 44;
	public static final int SPACING = 14;
	public static final int RIGHT_MARGIN = 10;
	public static final int TEXT_INPUT_MARGIN = 5;
	
	/**
	 * Fonts come from the JFace font registry, so dialogs follow the registry's header and text
	 * fonts.
	 */
	public static final Font TITLE_FONT = JFaceResources.getHeaderFont();
	public static final Font TEXT_FONT = JFaceResources.getTextFont();
	
	public static Color TOP_STRIP_COLOR = DesignSettings.getColor(186, 186, 186);
	public static Color DIALOG_BG_COLOR = DesignSettings.getColor(240, 240, 240);
	public static Color BUTTON_BAR_COLOR = DesignSettings.getColor(219, 219, 219);
	/**
	 * The OK button is the only non-grey button and darkens on hover to 136, 25, 44. The other
	 * buttons darken only slightly on hover, from 186 to 177 grey.
	 */
	public static Color OK_BUTTON_NORMAL_COLOR = DesignSettings.getColor(155, 37, 63);
	public static Color OK_BUTTON_HOVER_COLOR = DesignSettings.getColor(136, 25, 44);
	public static Color OTHER_BUTTON_NORMAL_COLOR = DesignSettings.getColor(186, 186, 186);
	public static Color OTHER_BUTTON_HOVER_COLOR = DesignSettings.getColor(177, 177, 177);
	
	public static final int BTN_MARGIN_WIDTH = 21;
	public static final int BTN_MARGIN_HEIGHT = 10;
	
	private static final String PREFIX = DialogSettings.class.getName();
	private static final String ERROR_IMAGE_KEY = PREFIX + ".errorImage";
	private static final String WARN_IMAGE_KEY = PREFIX + ".warnImage";
	private static final String INFO_IMAGE_KEY = PREFIX + ".infoImage";
	private static final String POINT_IMAGE_KEY = PREFIX + ".pointImage";
	private static final String CROSS_NORMAL_IMAGE_KEY = PREFIX + ".crossNImage";
	private static final String CROSS_HOVER_IMAGE_KEY = PREFIX + ".crossHImage";
	
	/**
	 * getWaitingAnimation builds the frame list and the animation on demand, then keeps them in
	 * these static fields.
	 */
	private static String[] waitingIcons = null;
	private static AnimationImage waitingImage;
	private static final String path = "icons/dialog/wait/";
	
	
	public static Image getErrorImage() {
		return DesignSettings.getImage(ERROR_IMAGE_KEY, "icons/dialog/error.png");
	}
	public static Image getWarnImage() {
		return DesignSettings.getImage(WARN_IMAGE_KEY, "icons/dialog/warn.png");
	}
	public static Image getInfoImage() {
		return DesignSettings.getImage(INFO_IMAGE_KEY, "icons/dialog/info.png");
	}
	public static Image getPointImage() {
		return DesignSettings.getImage(POINT_IMAGE_KEY, "icons/dialog/point.png");
	}
	public static Image getCrossNormalImage() {
		return DesignSettings.getImage(CROSS_NORMAL_IMAGE_KEY, "icons/dialog/cross.png");
	}
	public static Image getCrossHoverImage() {
		return DesignSettings.getImage(CROSS_HOVER_IMAGE_KEY, "icons/dialog/cross_h.png");
	}

	public static AnimationImage getWaitingAnimation() {
		// Frame paths are generated rather than listed. With first 1 and last 36, n is 36, and the
		// index i - first puts 1.png in slot 0 and 36.png in slot 35; to change the frame count,
		// change last.
		if(waitingIcons == null) {
			int first = 1;
			int last = 36;
			int n = last - first + 1;
			waitingIcons = new String[n];
			for(int i = first; i <= last; i++) {
				waitingIcons[i - first] = path + String.valueOf(i) + ".png";
			}
		}
		if(waitingImage == null) {
			waitingImage = new AnimationImage(Display.getDefault(), Activator.getDefault().getBundle(), waitingIcons, true);
			waitingImage.setDenominator(2);
			Activator.getTaskManager().addTask(waitingImage);
		} else if(waitingImage.isDisposed()) {
			// The disposed instance is deregistered before the field is overwritten. The frame
			// list is reused because the paths do not change.
			Activator.getTaskManager().removeTask(waitingImage);
			waitingImage = new AnimationImage(Display.getDefault(), Activator.getDefault().getBundle(), waitingIcons, true);
			waitingImage.setDenominator(2);
			Activator.getTaskManager().addTask(waitingImage);
		}
		return waitingImage;
	}
}
