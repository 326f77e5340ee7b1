/*
 * Holds camera image settings in the inherited property store, keyed by the names of the
 * CamImgParameter constants. Setters write values under those names, and both getters read a value
 * back by constant.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.config.cam;

import ru.evvetro.cms.drivers.common.jescamera.configuration.config.IPCameraConfiguration;

public class CamImgConfiguration extends IPCameraConfiguration<CamImgConfiguration.CamImgParameter> {

	
	public CamImgConfiguration() {
		super();
	}

	public void setFwModId(String fwModId) {
		addProperty(CamImgParameter.FwModId.name(), fwModId);
	}

	/**
	 * Any port other than 0 or 1 is rejected with IndexOutOfBoundsException before anything is
	 * stored, so a bad call leaves the store unchanged.
	 */
	public void setPortId(int PortId) {
		if ((PortId < 0) || (PortId > 1)) {
			throw new IndexOutOfBoundsException("PortId mode must be 0 or 1.");
		}
		addProperty(CamImgParameter.PortId.name(), PortId);
	}
	
	public void setImgSize(int ImgSize) {		
		addProperty(CamImgParameter.ImgSize.name(), ImgSize);
	}
	
	public void setFwCgiVer(String FwCgiVer) {
		addProperty(CamImgParameter.FwCgiVer.name(), FwCgiVer);
	}
	
	public String getProperty(CamImgParameter key) {
		return getProperty(key.name());
	}

	/**
	 * Does the same lookup as getProperty(CamImgParameter); both go through the string-keyed
	 * getProperty of the base class.
	 */
	public String getPropertyConfiguration(CamImgParameter key) {
		return getProperty(key.name());
	}

	public enum CamImgParameter {
		FwModId,
		PortId,
		ImgSize,
		FwCgiVer,
	}
}
