/*
 * Central style helper that the other settings classes build on. getColor and getImage turn RGB
 * triples and bundle icon paths into Color and Image objects cached in the JFace registries, so
 * repeated requests return the same object. The class also holds the main window colors, pin
 * colors, fonts taken from the JFace font registry, and a lazily loaded GIF wait animation. Its
 * getProperty method reads integer tuning values from a properties file, caches them, and returns
 * 1 when a value cannot be found.
 */
package ru.evvetro.cms.design;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.ui.Activator;
import ru.evvetro.cms.ui.resources.AnimationImage;

public class DesignSettings {
	public final static int WINDOW_STYLE = 8;
	/**
	 * These colors are built during class initialization. This works because COLOR_PREF is a
	 * compile-time constant whose value is available even before its declaration further down is
	 * reached.
	 */
	public final static Color C_MAINWINDOW = getColor(0, 0, 0);
	public final static Color C_DEFAULT_STUB_COLOR = getColor(162, 162, 162);
	public final static Color C_STUB_HOVER_COLOR = getColor(143, 143, 143);
	public final static Color C_STUB_DOWN_COLOR = getColor(246, 246, 246);
	public final static Color C_DOT_ONSTUB = getColor(89, 89, 89);
	public final static Color C_PERSPECTIVE_BUTTON_FONT = getColor(245, 245, 245);
	public final static Color C_SPLITSCREEN = getColor(56, 56, 56);
	public static final Color C_TITLE_COMPOSITE = getColor(212, 212, 212);
	
	public final static int STUB_SIZE = 8;
	
	public final static int TITLE_SLIDE_SPEED = 10;
	public static final int SLIDE_COLLAPSE_TIMEOUT = 212;
	
	private final static String PREFIX  = DesignSettings.class.getName();
	private final static String PIN_IMAGE_KEY  = PREFIX + ".pinImage";
	private final static String UNPIN_IMAGE_KEY   = PREFIX + ".unpinImage";
	
	public final static Color PIN_NORMAL_COLOR = getColor(152, 152, 152);
	public final static Color PIN_DOWN_COLOR = getColor(80, 80, 80);
	public final static Color PIN_HOVER_COLOR = getColor(116, 116, 116);
	public final static Color PIN_DISABLED_COLOR = getColor(202, 202, 202);
	public final static Color UNPIN_NORMAL_COLOR = PIN_DOWN_COLOR;
	public final static Color UNPIN_HOVER_COLOR = PIN_HOVER_COLOR;
	
	/**
	 * Fonts are looked up once at class load from the JFace font registry, which owns them.
	 */
	public final static Font DEFAULT_FONT = JFaceResources.getFontRegistry().get(JFaceResources.DEFAULT_FONT);
	public final static Font BOLD_FONT = JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
	public final static Font ITALIC_FONT = JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT);
	
	public final static Font HEADER_FONT = JFaceResources.getFontRegistry().get(JFaceResources.HEADER_FONT);
	public final static Font BOLD_HEADER_FONT = JFaceResources.getFontRegistry().getBold(JFaceResources.HEADER_FONT);
	
	/**
	 * Loads "resources/wait.gif" from the bundle on first call and registers the animation with
	 * the task manager. If an IOException occurs, the stack trace is printed and the current field
	 * value is returned, which is null when the first load failed, so a later call tries again.
	 */
	public static AnimationImage getWaitAnimation() {
		try {
			if (waitImage == null) {
				InputStream ios = Activator.getDefault().getBundle().getResource("resources/wait.gif").openStream();
				logger.debug("Image resource ios = " + ios);
				waitImage = new AnimationImage(Display.getDefault(), ios, true);
				Activator.getTaskManager().addTask(waitImage);
				ios.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return waitImage;
	}
	
	public static Image getPinImage() {
		return getImage(PIN_IMAGE_KEY, "icons/pin/pin.png");
	}
	
	public static Image getUnpinImage() {
		return getImage(UNPIN_IMAGE_KEY, "icons/pin/unpin.png");
	}

	/**
	 * Get color by components
	 *
	 * @param r - red component
	 * @param g - green component
	 * @param b - blue component
	 * @return Color by passed components
	 */
	protected static Color getColor(int r, int g, int b) {
		// Example: (155, 37, 63) becomes the key "SB_DEFAULT : 155-37-63". The first call
		// registers the RGB, and every later call with the same triple returns the same Color.
		String colorString = COLOR_PREF + r + "-" + g + "-" + b;
		ColorRegistry colorRegistry = JFaceResources.getColorRegistry();
		if (!colorRegistry.hasValueFor(colorString)) {
			colorRegistry.put(colorString, new RGB(r, g, b));
		}
		return colorRegistry.get(colorString);
	}

	/**
	 * Get color by components
	 *
	 * @param rgb - RGB value of a color
	 * @return Color by passed value of RGB model
	 */
	public static Color getColor(RGB rgb) {
		// This builds the key in the same format as the int overload, so getColor(new
		// RGB(155,37,63)) and getColor(155,37,63) share one registry entry.
		String colorString = COLOR_PREF + rgb.red + "-" + rgb.green + "-" + rgb.blue;
		ColorRegistry colorRegistry = JFaceResources.getColorRegistry();
		if (!colorRegistry.hasValueFor(colorString)) {
			colorRegistry.put(colorString, rgb);
		}
		return colorRegistry.get(colorString);
	}

	/**
	 * Returns an integer from "speed.txt" in the working directory, read once and cached. If the
	 * file cannot be opened, the error is logged, 1 is returned, and the cache stays null, so the
	 * next call retries. A missing key also yields 1. Values are trimmed before parsing, so " 12 "
	 * gives 12, while non-numeric text makes Integer.parseInt throw NumberFormatException.
	 */
	public static int getProperty(String pName){
		if(properties==null) {
			try {
				FileInputStream ios = new FileInputStream("speed.txt");
				properties = new Properties();
				properties.load(ios);
				ios.close();
			} catch(Exception e) {
				logger.error("Error While loading properties",e);
				return 1;
			}
		}
		if(properties.get(pName)==null)
			return 1;
		else return Integer.parseInt(properties.getProperty(pName).trim());
	}
	
	/**
	 * Returns the registry image for key, creating it on first request. If the icon path does not
	 * resolve to a descriptor, the JFace missing-image placeholder is used instead, so the result
	 * is not null. Once the new Image is put into the registry, the registry owns it.
	 */
	public static Image getImage(String key, String def) {
		if (JFaceResources.getImage(key) == null) {
			ImageDescriptor descriptor = Activator.getImageDescriptor(def);
			if (descriptor == null) {
				descriptor = ImageDescriptor.getMissingImageDescriptor();
			}
			Image image = descriptor.createImage();
			JFaceResources.getImageRegistry().put(key, image);
		}
		return JFaceResources.getImage(key);
	}
	
	/**
	 * The single wait animation, created by getWaitAnimation.
	 */
	private static AnimationImage waitImage;

	/**
	 * The prefix shared by all color keys created by both getColor overloads.
	 */
	private static final String COLOR_PREF = "SB_DEFAULT : ";

	/**
	 * Cached contents of "speed.txt". It stays null until a load succeeds in opening the file.
	 */
	private static Properties properties;

	private static Logger logger = LoggerFactory.getLogger(DesignSettings.class);
}
