/*
 * Always reports that registering a device clone is allowed.
 */
package ru.evvetro.cms.core;

public class Settings {

	public static boolean getAllowRegisterDeviceClone(){
		return true;
	}
}
