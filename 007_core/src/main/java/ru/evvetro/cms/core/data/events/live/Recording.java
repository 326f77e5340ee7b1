/*
 * Live event named EVENT_RECORD that has no icon: getImageData returns null, so callers must
 * handle a missing image.
 */
package ru.evvetro.cms.core.data.events.live;

import org.eclipse.swt.graphics.ImageData;

import ru.evvetro.cms.core.data.events.LiveEvent;

public class Recording extends LiveEvent {
	private static final String name = "EVENT_RECORD";
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public ImageData getImageData() {
		return null;
	}
	
}
