/*
 * Supplies one shared set of fixed colors and the default JFace fonts to UI code. Each color comes
 * from the JFace color registry under a key built from its red, green and blue values, so one
 * triple maps to one registered Color however many fields ask for it. The single instance is
 * created on the first getInstance call. Its final color fields are filled during that
 * construction, so every registry lookup for them happens at that moment. The font getters hold no
 * state and ask the font registry on each call.
 */
package ru.evvetro.cms.rcp.design;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;

@Deprecated
public class DesignSettings {
	
	/**
	 * Stays null until getInstance is first called, then holds the one instance for the rest of
	 * the process.
	 */
	private static DesignSettings instance;
	
	private DesignSettings() {
		// Private constructor
	}
	
	public static DesignSettings getInstance() {
		// The first call constructs the object, which fills every color field. Later calls return
		// that same object.
		if(instance == null) {
			instance = new DesignSettings();
		}
		
		return instance;
	}
	
	/**
	 * Uses no instance state, which is why field initializers can call it during construction. For
	 * (0x83, 0x83, 0x83) the key is "SB_DEFAULT:131-131-131", since the ints are appended in
	 * decimal. The RGB is registered only when the key is absent, so a repeated triple returns the
	 * Color already held by the registry.
	 */
	public Color getSavedColor(int red, int green, int blue) {
		String colorNumber = "SB_DEFAULT:" + red + "-" + green + "-" + blue;
		ColorRegistry colorRegistry = JFaceResources.getColorRegistry();
		if (!colorRegistry.hasValueFor(colorNumber)) {
			colorRegistry.put(colorNumber, new RGB(red, green, blue));
		}
		return colorRegistry.get(colorNumber);
	}
	
	////////////////////////////////////////////////////////////////////////////
	///////////////////////General Colors///////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////
	
	private final Color background = getSavedColor(0x83, 0x83, 0x83);
	
	/**
	 * Some triples repeat further down: 0x9b, 0xbe and 0xff match gray155, gray190 and white. Each
	 * such pair shares one registry key and therefore the same Color.
	 */
	private final Color logoBackground = getSavedColor(0xb0, 0xb0, 0xb0);
	private final Color inactiveButtonBackground = getSavedColor(0x9b, 0x9b, 0x9b);
	private final Color activeButtonBackground = getSavedColor(0xbe, 0xbe, 0xbe);
	private final Color hoverPlaybackButtonBackground  = getSavedColor(0xa6, 0xa6, 0xa6);
	private final Color defaultFontColor = getSavedColor(0x00, 0x00, 0x00);
	private final Color clickedFontColor = getSavedColor(0xff, 0xff, 0xff);
	private final Color disabledFontColor = getSavedColor(0xbb, 0xbb, 0xbb);
	private final Color selectedFontColor = getSavedColor(0xa0, 0x6b, 0x26);
	
	public Color getLogoBackground() {
		return logoBackground;
	}
	
	public Color getBackground() {
		return background;
	}

	public Color getInactiveButtonBackground() {
		return inactiveButtonBackground;
	}
	
	public Color getActiveButtonBackground() {
		return activeButtonBackground;
	}

	public Color getFontColor() {
		return defaultFontColor;
	}
	
	public Color getClickedFontColor() {
		return clickedFontColor;
	}
	
	public Color getDisabledFontColor() {
		return disabledFontColor;
	}
	
	public Color getSelectedFontColor() {
		return selectedFontColor;
	}
	
	public Color getHoverPlaybackButtonBackground() {
		return hoverPlaybackButtonBackground;
	}
	
	/**
	 * Each gray name gives the decimal value of its three equal components, for example 0x44 = 68
	 * and 0xed = 237.
	 */
	private final Color gray68 = getSavedColor(0x44, 0x44, 0x44);
	private final Color gray86 = getSavedColor(0x56, 0x56, 0x56);
	private final Color gray90 = getSavedColor(0x5a, 0x5a, 0x5a);
	private final Color gray107 = getSavedColor(0x6b, 0x6b, 0x6b);
	private final Color gray128 = getSavedColor(0x80, 0x80, 0x80);
	private final Color gray138 = getSavedColor(0x8a, 0x8a, 0x8a);
	private final Color gray143 = getSavedColor(0x8f, 0x8f, 0x8f);
	private final Color gray152 = getSavedColor(0x98, 0x98, 0x98);
	private final Color gray155 = getSavedColor(0x9b, 0x9b, 0x9b);
	private final Color gray160 = getSavedColor(0xa0, 0xa0, 0xa0);
	private final Color gray173 = getSavedColor(0xad, 0xad, 0xad);
	private final Color gray190 = getSavedColor(0xbe, 0xbe, 0xbe);
	private final Color gray212 = getSavedColor(0xd4, 0xd4, 0xd4);
	private final Color gray237 = getSavedColor(0xed, 0xed, 0xed);
	private final Color white   = getSavedColor(0xff, 0xff, 0xff);
	
	public Color getGray68() {
		return gray68;
	}
	
	public Color getGray86() {
		return gray86;
	}
	
	public Color getGray90() {
		return gray90;
	}
	
	public Color getGray107() {
		return gray107;
	}
	
	public Color getGray128() {
		return gray128;
	}
	
	public Color getGray138() {
		return gray138;
	}
	
	public Color getGray143() {
		return gray143;
	}
	
	public Color getGray152() {
		return gray152;
	}
	
	public Color getGray155() {
		return gray155;
	}
	
	public Color getGray160() {
		return gray160;
	}
	
	public Color getGray173() {
		return gray173;
	}
	
	public Color getGray190() {
		return gray190;
	}
	
	public Color getGray212() {
		return gray212;
	}
	
	public Color getGray237() {
		return gray237;
	}
	public Color getWhite() {
		return white;
	}
	
	/**
	 * The bold and italic getters below derive their fonts from this same default-font registry
	 * entry.
	 */
	public Font getDefaultFont() {
		return JFaceResources.getFontRegistry().get(JFaceResources.DEFAULT_FONT);
	}
	
	public Font getBoldDefaultFont() {
		return JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
	}
	
	public Font getItalicDefaultFont() {
		return JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT);
	}
	
}
