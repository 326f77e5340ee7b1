package ru.evvetro.cms.widgets.recordsdiagram;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.swt.graphics.RGB;

/** Colors of the diagram elements; an element with a gradient is drawn with it. */
public class DiagramColorScheme {

	public enum UIElement {
		LOGO, TIME_SCALE_MAJOR, TIME_SCALE_MINOR, TIME_SCALE_OTHER, TIME_SCALE_MINOR_FONT_COLOR, LABEL, FAVORITE,
		TRACK_HEADER, TRACK_SEPARATOR_LINE, DISABLED_TRACK, SELECTED_TRACK_HEADER, TRACK_CONTENT,
		SELECTED_TRACK_CONTENT, DISABLED_SECTION_HEADER, SELECTED_SECTION_HEADER, MAJOR_GRID_LINE, MINOR_GRID_LINE
	}

	/** Default gray of each element, in the order of {@link UIElement}. */
	private static final int[] DEFAULT_GRAYS = { 212, 128, 160, 190, 255, 0, 0, 212, 173, 150, 236, 212, 236, 120, 160, 150, 190 };

	private final Map<UIElement, RGB> mColors = new EnumMap<UIElement, RGB>(UIElement.class);

	private final Map<UIElement, RGB[]> mGradients = new EnumMap<UIElement, RGB[]>(UIElement.class);

	public DiagramColorScheme() {
		for (UIElement element : UIElement.values()) {
			int gray = DEFAULT_GRAYS[element.ordinal()];
			mColors.put(element, new RGB(gray, gray, gray));
		}
		// These overrides replace the loop's grays for FAVORITE and LABEL.
		mColors.put(UIElement.FAVORITE, new RGB(230, 80, 80));
		mColors.put(UIElement.LABEL, new RGB(255, 190, 0));
		// By default only LABEL has a gradient.
		mGradients.put(UIElement.LABEL, new RGB[] { new RGB(255, 220, 0), new RGB(255, 160, 0) });
	}

	public RGB getColor(UIElement element) {
		return mColors.get(element);
	}

	public RGB[] getGradient(UIElement element) {
		// null for an element without a gradient.
		return mGradients.get(element);
	}

	public boolean useGradient(UIElement element) {
		return mGradients.containsKey(element);
	}

	/** Sets a solid color, dropping the element's gradient. */
	public void setColor(UIElement element, RGB color) {
		mColors.put(element, color);
		mGradients.remove(element);
	}
}
