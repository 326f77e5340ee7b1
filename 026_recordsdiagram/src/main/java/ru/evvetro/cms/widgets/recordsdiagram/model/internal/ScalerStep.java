/*
 * Holds the fixed values of one zoom level. There is no equals override, so a list lookup such as
 * Scaler's indexOf finds only the same instance.
 */
package ru.evvetro.cms.widgets.recordsdiagram.model.internal;

/** Zoom level: the diagram shows {@code longitude} units of the Calendar field {@code type}. */
public class ScalerStep {

	private final String mLabel;
	private final int mType;
	private final int mLongitude;
	private final int mLongitudeInMillis;

	public ScalerStep(String label, int type, int longitude, int unitMillis) {
		mLabel = label;
		mType = type;
		mLongitude = longitude;
		// This is an int product: the "1 w" step that Scaler builds gives 1 × 604800000 ms.
		mLongitudeInMillis = longitude * unitMillis;
	}

	public String getLabel() {
		return mLabel;
	}

	public int getType() {
		return mType;
	}

	public int getLongitude() {
		return mLongitude;
	}

	public int getLongitudeInMillis() {
		return mLongitudeInMillis;
	}

	@Override
	public String toString() {
		return mLabel;
	}
}
