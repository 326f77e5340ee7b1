/*
 * Maps integer resolution codes 1 to 9 to frame sizes. valueOf(int) finds an entry by its code,
 * and getWidth and getHeight give its pixel size.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.stream.data;

public enum Resolution {
	NTSC_352x240(1),
	NTSC_704x240(2),
	NTSC_704x480(3),
	PAL_352x288(4),
	PAL_704x288(5),
	PAL_704x576(6),
	RES_STOP(7),
	RES_1280x720(8),
	RES_1920x1080(9);

	private int code;

	public int getCode() {
		return code;
	}

	public int getWidth() {
		switch (this) {
		case NTSC_352x240:
			return 352;
		case NTSC_704x240:
		case NTSC_704x480:
			return 704;
		case PAL_352x288:
			return 352;
		case PAL_704x288:
		case PAL_704x576:
			return 704;
		case RES_1280x720:
			return 1280;
		case RES_1920x1080:
			return 1920;
		// RES_STOP has no frame size, so it reaches this default and gets 0, here and in
		// getHeight.
		default:
			return 0;
		}
	}

	public int getHeight() {
		switch (this) {
		case NTSC_352x240:
		case NTSC_704x240:
			return 240;
		case NTSC_704x480:
			return 480;
		case PAL_352x288:
		case PAL_704x288:
			return 288;
		case PAL_704x576:
			return 576;
		case RES_1280x720:
			return 720;
		case RES_1920x1080:
			return 1080;
		default:
			return 0;
		}
	}

	/**
	 * Does a linear scan over values(). An unknown code such as 10 returns null instead of
	 * throwing.
	 */
	public static Resolution valueOf(int code) {
		for (Resolution val : values()) {
			if (val.getCode() == code) {
				return val;
			}
		}
		return null;
	}

	private Resolution(int code) {
		this.code = code;
	}
}
