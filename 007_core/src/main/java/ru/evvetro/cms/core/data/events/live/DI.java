/*
 * Live event named EVENT_DI whose icon is read from DI.png through Activator on first use and then
 * cached in a static field shared by all instances.
 */
package ru.evvetro.cms.core.data.events.live;

import org.eclipse.swt.graphics.ImageData;

import ru.evvetro.cms.core.Activator;
import ru.evvetro.cms.core.data.events.LiveEvent;

public class DI extends LiveEvent {
	private static final String name = "EVENT_DI";
	private static ImageData image;
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public ImageData getImageData() {
		if(image == null) {
			// The second null check inside the lock means that, of threads racing on the first
			// call, only one loads the image.
			synchronized (name) {
				if(image == null) {
					image = Activator.getImageData("DI.png");
				}
			}
		}
		return image;
	}
	
}
