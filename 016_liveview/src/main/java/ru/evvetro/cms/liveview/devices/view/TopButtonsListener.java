/*
 * Callback for the device tree's refresh-all and disconnect-all buttons.
 */
package ru.evvetro.cms.liveview.devices.view;

public interface TopButtonsListener {

	public void refreshAll();
	
	public void disconnectAll();
	
}
