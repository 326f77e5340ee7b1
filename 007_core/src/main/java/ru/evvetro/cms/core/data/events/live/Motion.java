/*
 * Live event named EVENT_MOTION whose icon is read from M.png on first use and cached in a static
 * field shared by all instances.
 */
package ru.evvetro.cms.core.data.events.live;

import org.eclipse.swt.graphics.ImageData;

import ru.evvetro.cms.core.Activator;
import ru.evvetro.cms.core.data.events.LiveEvent;

public class Motion extends LiveEvent {
	private static final String name = "EVENT_MOTION";
	/**
	 * Because the field is volatile, threads that see it non-null can use the image without taking
	 * the lock.
	 */
	private static volatile ImageData image;
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public ImageData getImageData() {
		if(image == null) {
			// The second null check under the lock stops a second load.
			synchronized (name) {
				if(image == null) {
					image = Activator.getImageData("M.png");
				}
			}
		}
		return image;
	}
	
}
