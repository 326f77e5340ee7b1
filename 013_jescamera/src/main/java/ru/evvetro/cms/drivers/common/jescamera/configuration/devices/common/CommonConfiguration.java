/*
 * Declares a camera configuration made of separately replaceable sections: digital I/O, PTZ, vmd,
 * motion detection, and a primary and a second stream, each with a getter and setter pair. The
 * settings GUI builds one by calling every setter with what its pages hold.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common;

import ru.evvetro.cms.core.configuration.DeviceConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.cam.MotionDetectionConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.cam.StreamConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.dio.DioConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.ptz.PtzConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.vmd.VmdConfiguration;

public interface CommonConfiguration extends DeviceConfiguration {
	
	DioConfiguration		getDioConfiguration				();
	void					setDioConfiguration				(DioConfiguration dioConfiguration);
	
	PtzConfiguration 		getPtzConfiguration				();
	void 					setPtzConfiguration				(PtzConfiguration ptzConfiguration);
	
	VmdConfiguration		getVmdConfiguration				();
	void					setVmdConfiguration				(VmdConfiguration vmdConfiguration);
	
	MotionDetectionConfiguration getMotionDetectionConfiguration ();
	void 					setMotionDetectionConfiguration	(MotionDetectionConfiguration motionDetectionConfiguration);
	
	/**
	 * The primary and second stream share one type and are told apart only by which pair is used.
	 */
	StreamConfiguration		getPrimaryStream				();
	void 					setPrimaryStream				(StreamConfiguration streamConfiguration);
	
	StreamConfiguration		getSecondStream					();
	void					setSecondStream					(StreamConfiguration streamConfiguration);

}
