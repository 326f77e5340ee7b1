/*
 * Contract for starting a list of devices together, stopping them one at a time, and stopping the
 * whole group.
 */
package ru.evvetro.cms.core.interfaces;

import java.util.List;

import ru.evvetro.cms.core.interfaces.device.Device;

public interface DeviceController {
	
	public PredecodeUnit createPredecodeUnit(Object frameProcessor);
	
	public long start(List<? extends Device> devices);
	
	public void stop(Device device);
	
	/**
	 * @return true if group stopped successfully.
	 */
	public boolean setStopped();
}
