/*
 * Video stream settings for one camera port, stored in the CamConfiguration property store. Codec
 * type goes in under its own "codecType" key and is copied from CamInformation at construction
 * when that information has one. Image, audio and motion-detection setters are overridden as
 * no-ops, so only stream-related keys can be set through this class. equals compares camera name,
 * bitrate, quality and GOP values only.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.config.cam;

import org.w3c.dom.Element;

import ru.evvetro.cms.drivers.common.jescamera.configuration.info.cam.CamInformation;

public class StreamConfiguration extends CamConfiguration {
	
	/**
	 * Not a CamParameter constant, so this key is written and read only by the codec-type methods
	 * here.
	 */
	protected static final String CODE_CTYPE = "codecType";
	
	public StreamConfiguration(CamInformation camInformation) {
		super(camInformation);
		
		// The value is passed only when present. Subclasses overriding setCodecType receive this
		// call before their own constructor body runs.
		if (camInformation.containsKey(CamInformation.CamKey.CODECTYPE.name())) {
			setCodecType(camInformation.getProperty(CamInformation.CamKey.CODECTYPE));
		}
	}

	public StreamConfiguration(Element cameraElement) {
		super(cameraElement);
	}
	
	public void setCodecType(String codecType) {
		addProperty(CODE_CTYPE, codecType);
	}
	
	public int getCodecType() {
		// The stored string is parsed; a non-numeric value throws NumberFormatException.
		return Integer.valueOf(getProperty(CODE_CTYPE));
	}
	
	public void removeCodecType() {
		remove(CODE_CTYPE);
	}

	/**
	 * Delegates unchanged, keeping the port setter active while the other image setters below are
	 * disabled.
	 */
	@Override
	public void setPortId(int portId) {
		super.setPortId(portId);
	}

	/**
	 * Not necessary
	 * 
	 * @param installed
	 */
	@Override
	public void setInstalled(int installed) {
	}

	/**
	 * Not necessary
	 * 
	 * @param colorMode
	 */
	@Override
	public void setColorMode(int colorMode) {
	}

	/**
	 * Not necessary
	 * 
	 * @param imgSize
	 */
	@Override
	public void setImgSize(int imgSize) {
	}

	/**
	 * Not necessary
	 * 
	 * @param frameRate
	 */
	@Override
	public void setFrameRate(int frameRate) {
	}

	/**
	 * Not necessary
	 * 
	 * @param audioInstalled
	 */
	@Override
	public void setAudioInstalled(int audioInstalled) {
	}

	/**
	 * Not necessary
	 * 
	 * @param hue
	 */
	@Override
	public void setHue(int hue) {
	}

	/**
	 * Not necessary
	 * 
	 * @param contrast
	 */
	@Override
	public void setContrast(int contrast) {
	}

	/**
	 * Not necessary
	 * 
	 * @param saturation
	 */
	@Override
	public void setSaturation(int saturation) {
	}

	/**
	 * Not necessary
	 * 
	 * @param brightness
	 */
	@Override
	public void setBrightness(int brightness) {
	}

	/**
	 * Not necessary
	 * 
	 * @param sharpness
	 */
	@Override
	public void setSharpness(int sharpness) {
	}
		
	/**
	 * Not necessary
	 * 
	 * @param autoDetect
	 */
	@Override
	public void setAutoDetect(int autoDetect) {
	}
	
	/**
	 * Not necessary
	 * 
	 * @param timeStamp
	 */
	@Override
	public void setTimeStamp(int timeStamp) {
	}
	
	/**
	 * Not necessary
	 * 
	 * @param mdEnable
	 */
	@Override
	public void setMdEnable(int mdEnable) {
	}
	
	/**
	 * Not necessary
	 * 
	 * @param mdMask
	 */
	@Override
	public void setMdMask(String mdMask) {
	}
	
	/**
	 * Not necessary
	 * 
	 * @param mdSens
	 */
	@Override
	public void setMdSens(int mdSens) {
	}
	
	/**
	 * Codec type and port are not compared, and each compared value is read from this object
	 * first, so the result depends on which side calls equals.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null) {
			return false;
		} else if (this.getClass() != obj.getClass()) {
			return false;
		}
		StreamConfiguration other = (StreamConfiguration)obj;
		if (!this.getPropertyConfiguration(CamConfiguration.CamParameter.CamName).equals(
				other.getPropertyConfiguration(CamConfiguration.CamParameter.CamName))) {
			return false;
		}
		if (!this.getPropertyConfiguration(CamConfiguration.CamParameter.CbrValue).equals(
				other.getPropertyConfiguration(CamConfiguration.CamParameter.CbrValue))) {
			return false;
		}
		if (!this.getPropertyConfiguration(CamConfiguration.CamParameter.Quality).equals(
				other.getPropertyConfiguration(CamConfiguration.CamParameter.Quality))) {
			return false;
		}
		if (!this.getPropertyConfiguration(CamConfiguration.CamParameter.GopValue).equals(
				other.getPropertyConfiguration(CamConfiguration.CamParameter.GopValue))) {
			return false;
		}
		return true;
	}
}
