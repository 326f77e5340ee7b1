/*
 * Motion-detection settings for one camera port. It reuses the CamConfiguration store but
 * overrides every image, stream and audio setter as a no-op, so calls to them leave the store
 * unchanged. The port and the motion-detection values are still set through the inherited setters.
 * equals compares only the three motion-detection values. toXml writes every stored key into a
 * motionDetection element.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.config.cam;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.evvetro.cms.drivers.common.jescamera.configuration.config.XmlBasedConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.info.cam.CamInformation;
import ru.evvetro.cms.drivers.common.jescamera.configuration.util.Util;

public class MotionDetectionConfiguration extends CamConfiguration {

	private static final Logger logger = LoggerFactory.getLogger(MotionDetectionConfiguration.class);
	
	public MotionDetectionConfiguration(CamInformation camInformation) {
		super(camInformation);
	}

	public MotionDetectionConfiguration(Element cameraElement) {
		super(cameraElement);
	}

	/**
	 * Delegates unchanged; the port id is also needed by toXml for the element attribute.
	 */
	@Override
	public void setPortId(int portId) {
		super.setPortId(portId);
	}

	/**
	 * Not necessary
	 * 
	 * @param camName
	 */
	@Override
	public void setCamName(String camName) {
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
	 * @param quality
	 */
	@Override
	public void setQuality(int quality) {
	}

	/**
	 * Not necessary
	 * 
	 * @param gopValue
	 */
	@Override
	public void setGopValue(int gopValue) {
	}

	/**
	 * Not necessary
	 * 
	 * @param cbrValue
	 */
	@Override
	public void setCbrValue(int cbrValue) {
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
	 * Port and camera name are not compared, so settings for different ports with the same flag,
	 * mask and sensitivity are equal.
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
		MotionDetectionConfiguration other = (MotionDetectionConfiguration)obj;
		if (!this.getPropertyConfiguration(CamConfiguration.CamParameter.MdEnable).equals(
				other.getPropertyConfiguration(CamConfiguration.CamParameter.MdEnable))) {
			return false;
		}
		if (!this.getPropertyConfiguration(CamConfiguration.CamParameter.MdMask).equals(
				other.getPropertyConfiguration(CamConfiguration.CamParameter.MdMask))) {
			return false;
		}
		if (!this.getPropertyConfiguration(CamConfiguration.CamParameter.MdSens).equals(
				other.getPropertyConfiguration(CamConfiguration.CamParameter.MdSens))) {
			return false;
		}
		return true;
	}

	/**
	 * Produces one motionDetection element: the port id as an attribute, then one child element
	 * per stored key, in the order getKeys yields them.
	 */
	@Override
	public Element toXml(Document doc) {
		Element camElement =
			doc.createElement(XmlBasedConfiguration.XmlConfigurationElement.motionDetection.name());
		
		// With no stored port the element still gets portId "0", and a warning is logged instead
		// of failing.
		String portId = "0";
		if (containsKey(CamConfiguration.CamParameter.PortId.name())) {
			portId = getProperty(CamConfiguration.CamParameter.PortId.name());
		} else {
			logger.warn("Cannot get portId. Continue with using default value: " + portId);
		}
		camElement.setAttribute(XmlBasedConfiguration.XmlConfigurationAttr.portId.name(), String.valueOf(portId));
		
		if (logger.isDebugEnabled()) {
			logger.debug("Create cam node for portId: " + portId);
		}
		
		// PortId is itself a stored key when set, so it is written both as the attribute and as a
		// child element.
		Iterator<String> keyIterator = getKeys();
		while (keyIterator.hasNext()) {
			String key = keyIterator.next();
			String value = getProperty(key);
			if (logger.isDebugEnabled()) {
				logger.debug("Element name: " + key + ", value: " + value);
			}
			Util.addChildElement(camElement, key, value);
		}
		
		return camElement;
	}
}
