package ru.evvetro.cms.ui.slide.composite;

import org.eclipse.swt.SWT;

/**
 * Constants for possible positions MDSlideComposite.
 */
public enum CompositePosition {
	/**
	 * Enum.valueOf matches these exact names against the extension's position attribute, so
	 * renaming a constant breaks existing contributions.
	 */
	Left(SWT.LEFT), Right(SWT.RIGHT), Top(SWT.TOP), Bottom(SWT.BOTTOM);

	/** The area swt id. */
	private int areaId;
	
	/**
	 * Instantiates a new composite position.
	 * 
	 * @param areaId
	 *            the area swt id
	 */
	CompositePosition(int areaId) {
		this.areaId = areaId;
	}

	/**
	 * Gets the area swt id.
	 * 
	 * @return the area id
	 */
	public int getAreaId() {
		return areaId;
	}
}
