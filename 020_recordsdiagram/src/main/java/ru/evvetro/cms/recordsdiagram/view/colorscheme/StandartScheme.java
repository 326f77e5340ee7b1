/*
 * Colour scheme for the records diagram that maps each diagram UI element to an RGB value taken
 * from the shared design settings. The major and minor time scale ticks share one colour, and the
 * logo area uses the diagram background colour, so the logo corner matches the rest of the
 * background.
 */
package ru.evvetro.cms.recordsdiagram.view.colorscheme;

import ru.evvetro.cms.design.DiagramDesignSettings;
import ru.evvetro.cms.widgets.recordsdiagram.DiagramColorScheme;

public class StandartScheme extends DiagramColorScheme {
	public StandartScheme() {
		setColor(UIElement.TIME_SCALE_MAJOR, DiagramDesignSettings.TIME_SCALE_COLOR.getRGB());
		setColor(UIElement.TIME_SCALE_MINOR, DiagramDesignSettings.TIME_SCALE_COLOR.getRGB());
		setColor(UIElement.LOGO, DiagramDesignSettings.BG_COLOR.getRGB());
		setColor(UIElement.TRACK_HEADER, DiagramDesignSettings.TRACK_HEADER_COLOR.getRGB());
		setColor(UIElement.TRACK_CONTENT, DiagramDesignSettings.TRACK_CONTENT_COLOR.getRGB());
		setColor(UIElement.TRACK_SEPARATOR_LINE, DiagramDesignSettings.TRACK_SEPARATOR_COLOR.getRGB());
		setColor(UIElement.SELECTED_TRACK_CONTENT, DiagramDesignSettings.SELECTED_TRACK_CONTENT_COLOR.getRGB());
		setColor(UIElement.SELECTED_TRACK_HEADER, DiagramDesignSettings.SELECTED_TRACK_HEADER_COLOR.getRGB());
		setColor(UIElement.SELECTED_SECTION_HEADER, DiagramDesignSettings.SELECTED_SECTION_HEADER_COLOR.getRGB());
	};
}
