/*
 * Abstract live event; each subclass supplies a display name and an SWT icon.
 */
package ru.evvetro.cms.core.data.events;

import org.eclipse.swt.graphics.ImageData;

public abstract class LiveEvent {
	/**
	 * Event name
	 */
	abstract public String getName();
	
	/**
	 * Event icon
	 */
	abstract public ImageData getImageData();
}
