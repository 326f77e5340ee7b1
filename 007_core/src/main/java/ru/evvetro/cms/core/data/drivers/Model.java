package ru.evvetro.cms.core.data.drivers;

import java.util.Arrays;

/**
 * Device model of a driver (element "models" of the extension point ru.evvetro.cms.driver) and its firmwares.
 */
public class Model {
	private static final String UNKNOWN = "Unknown";
	/**
	 * Shared instance named Unknown; it has no firmwares, so hasFirmware is false for it.
	 */
	private static final Model unknownModel = new Model();
	static {
		unknownModel.setName(UNKNOWN);
	}

	private String name;
	private String[] firmwares = new String[0];

	public static Model getUnknownModel() {
		return unknownModel;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setFirmwares(String[] firmwares) {
		this.firmwares = firmwares;
	}

	public boolean hasFirmware(String firmware) {
		// Exact, case-sensitive match against the array set last.
		return Arrays.asList(firmwares).contains(firmware);
	}
}
