/*
 * Applies one configuration object to a camera protocol as a task, choosing the protocol setter by
 * the object's runtime type. A DeviceException is logged and returned as the task's result instead
 * of thrown, so a null result means either the setter finished or the type matched no branch.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.IPCameraConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.cam.CamConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.dio.DioConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.ptz.PtzConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.vmd.VmdConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.protocolImpl.SupportConfigurationProtocolImpl;

/**
 * Apply configuration to cameraProtocol 
 *
 */
public class ApplyWorker implements Callable<DeviceException> {
	
	private static Logger logger = LoggerFactory.getLogger(ApplyWorker.class); 
	
	private SupportConfigurationProtocolImpl protocol;
	private IPCameraConfiguration configuration;

	public ApplyWorker(SupportConfigurationProtocolImpl protocol, IPCameraConfiguration configuration) {
		this.protocol = protocol;
		this.configuration = configuration;
	}
	
	@Override
	public DeviceException call() throws Exception {
		
		try {
			
			// Types are tested in this order and the first match wins, so only one setter runs per
			// call.
			if(configuration instanceof DioConfiguration) {
				protocol.setDioConfiguration((DioConfiguration)configuration);
			} else if(configuration instanceof PtzConfiguration) {
				protocol.setPtzConfiguration((PtzConfiguration)configuration);
			} else if(configuration instanceof VmdConfiguration) {
				protocol.setVmdConfiguration((VmdConfiguration)configuration);
			} else if(configuration instanceof CamConfiguration) {
				protocol.setCamConfiguration((CamConfiguration)configuration);				
			} else {
				logger.warn("Was transferred to an unknown configuration: {}.", configuration);
			}
			// References are cleared after one run; a second call sees a null configuration,
			// matches no branch, logs the warning and returns null.
			protocol = null;
			configuration = null;
			return null;
		} catch(DeviceException e) {
			logger.error("Failed to apply configuration.", e);
			protocol = null;
			configuration = null;
			return e;
		} 
	}
}
