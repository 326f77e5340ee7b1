package ru.evvetro.cms.drivers.common.jescamera.configuration.config.vmd;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.evvetro.cms.drivers.common.jescamera.configuration.config.IPCameraConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.XmlBasedConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.info.vmd.VmdInformation;
import ru.evvetro.cms.drivers.common.jescamera.configuration.util.Util;

/**
 *
 * VMD configuration.
 */
public class VmdConfiguration extends IPCameraConfiguration<VmdConfiguration.VmdParameter> implements XmlBasedConfiguration {
	
	/** The Constant logger. */
	private static final Logger logger = LoggerFactory.getLogger(VmdConfiguration.class);

	/**
	 * Instantiates a new vmd configuration.
	 */
	public VmdConfiguration() {
		super();
	}
	
	/**
	 *Instantiates a new vmd configuration.
	 *
	 * @param element the element
	 */
	public VmdConfiguration(Element element) {
		// This runs before any subclass constructor body but still dispatches to subclass setter
		// overrides.
		fromXml(element);
	}
	
	/**
	 * Instantiates a new vmd configuration.
	 *
	 * @param vmdInformation the vmd information
	 */
	public VmdConfiguration(VmdInformation vmdInformation) {
		super();
		if (vmdInformation.containsKey(VmdInformation.VmdKey.FWMODID.name())) {
			setFwModId(vmdInformation.getProperty(VmdInformation.VmdKey.FWMODID));
		}
		// A missing or non-numeric CAMCOUNT throws NumberFormatException, which skips every
		// per-stream value. An out-of-range codec type or image size throws
		// IllegalArgumentException, which is not caught here and ends construction.
		try {
			int count = Integer.valueOf(vmdInformation.getProperty(VmdInformation.VmdKey.CAMCOUNT));
			for (int i = 0; i < count; i++) {
				if (vmdInformation.containsKey(VmdInformation.VmdDynamicKey.CODECTYPE.name().concat(String.valueOf(i)))) {
					setCodecType(i, Integer.valueOf(vmdInformation.getDynamicProperty(VmdInformation.VmdDynamicKey.CODECTYPE, i)));
				}
				if (vmdInformation.containsKey(VmdInformation.VmdDynamicKey.IMGSIZE.name().concat(String.valueOf(i)))) {
					setImageSize(i, Integer.valueOf(vmdInformation.getDynamicProperty(VmdInformation.VmdDynamicKey.IMGSIZE, i)));
				}
				if (vmdInformation.containsKey(VmdInformation.VmdDynamicKey.FRAMERATE.name().concat(String.valueOf(i)))) {
					setFrameRate(i, Integer.valueOf(vmdInformation.getDynamicProperty(VmdInformation.VmdDynamicKey.FRAMERATE, i)));
				}
			}
		} catch (NumberFormatException e) {
			logger.warn("Cannot read Stream count.");
		}
		if (vmdInformation.containsKey(VmdInformation.VmdKey.CODECTYPE.name())) {
			setCodecType(Integer.valueOf(vmdInformation.getProperty(VmdInformation.VmdKey.CODECTYPE)));
		}
		// This runs after the per-stream loop, so a single FRAMERATE adds back the plain FrameRate
		// key that setFrameRate(stream, value) removed. Both kinds of key can then exist together.
		if (vmdInformation.containsKey(VmdInformation.VmdKey.FRAMERATE.name())) {
			setFrameRate(Integer.valueOf(vmdInformation.getProperty(VmdInformation.VmdKey.FRAMERATE)));
		}
		if (vmdInformation.containsKey(VmdInformation.VmdKey.TIMESTAMP.name())) {
			setTimeStamp(Integer.valueOf(vmdInformation.getProperty(VmdInformation.VmdKey.TIMESTAMP)));
		}
		if (vmdInformation.containsKey(VmdInformation.VmdKey.VIDEO_FORMAT_CFG.name())) {
			setVideoFormat(Integer.valueOf(vmdInformation.getProperty(VmdInformation.VmdKey.VIDEO_FORMAT_CFG)));
		}
		if (vmdInformation.containsKey(VmdInformation.VmdKey.OPTIONFLAG.name())) {
			// The first two characters are treated as a prefix such as "0x" before the hex digits,
			// so "0x1F" gives 31.
			setOptionFlag(Integer.valueOf(vmdInformation.getProperty(VmdInformation.VmdKey.OPTIONFLAG).substring(2), 16));
		}
		if (vmdInformation.containsKey(VmdInformation.VmdKey.KEYSTREAM.name())) {
			setKeyStream(vmdInformation.getProperty(VmdInformation.VmdKey.KEYSTREAM));
		}
		if (vmdInformation.containsKey(VmdInformation.VmdKey.FRAMESKIPCOUNT.name())) {
			setFrameSkipCount(Integer.valueOf(vmdInformation.getProperty(VmdInformation.VmdKey.FRAMESKIPCOUNT)));
		}
		if (vmdInformation.containsKey(VmdInformation.VmdKey.AUDIOINSTALLED.name())) {
			setAudioInstalled(Integer.valueOf(vmdInformation.getProperty(VmdInformation.VmdKey.AUDIOINSTALLED)));
		}
	}

	/**
	 * Sets the fw mod id.
	 *
	 * @param value the new fw mod id
	 */
	public void setFwModId(String value) {
		addProperty(VmdParameter.FwModId.name(), value);
	}
	
	/**
	 * Sets the installed.
	 *
	 * @param value the new installed
	 */
	public void setInstalled(int value) {
		if (value >= 0 && value <= 1) {
			addProperty(VmdParameter.Installed.name(), value);
		} else {
			throw new IllegalArgumentException("Installed flag must be 0 or 1.");
		}
	}
	
	/**
	 * Sets the image size.
	 *
	 * @param value the new image size
	 */
	public void setImageSize(int value) {
		addProperty(VmdParameter.ImgSize.name(), value);
	}
	
	/**
	 * Sets the codec type.
	 *
	 * @param value the new codec type
	 */
	public void setCodecType(int value) {
		addProperty(VmdParameter.CodecType.name(), value);
	}
	
	/**
	 * Sets the frame rate.
	 *
	 * @param value the new frame rate
	 */
	public void setFrameRate(int value) {
		addProperty(VmdParameter.FrameRate.name(), value);
	}
	
	/**
	 * Sets the frame rate for multistream.
	 *
	 * @param streamNumber the stream number
	 * @param value the value
	 */
	public void setFrameRate(int streamNumber, int value) {
		// A plain FrameRate key and per-stream keys exclude each other. Setting stream 1 to 25
		// drops FrameRate and stores FrameRate1=25.
		if (containsKey(VmdParameter.FrameRate.name())) {
			remove(VmdParameter.FrameRate.name());
		}
		addProperty(VmdParameter.FrameRate.name().concat(String.valueOf(streamNumber)), value);
	}
	
	/**
	 * Sets the time stamp.
	 *
	 * @param value the new time stamp
	 */
	public void setTimeStamp(int value) {
		if (value >= 0 && value <= 1) {
			addProperty(VmdParameter.TimeStamp.name(), value);
		} else {
			throw new IllegalArgumentException("Timestamp flag must be 0 or 1.");
		}
	}
	
	/**
	 * Sets the video format.
	 *
	 * @param value the new video format
	 */
	public void setVideoFormat(int value) {
		addProperty(VmdParameter.VideoFormat.name(), value);
	}
	
	/**
	 * To convert flagset with option flag value to string in HEX format.
	 *
	 * @param flagSet the new option flag
	 */
	public void setOptionFlag(int flagSet) {
		// The value is padded to at least two hex digits: 5 gives "0x05", 255 gives "0xff" and 256
		// gives "0x100".
		String hexOption = Integer.toHexString(flagSet);
		while (hexOption.length() < 2) {
			hexOption = "0".concat(hexOption);
		}
		hexOption = "0x".concat(hexOption);
		addProperty(VmdParameter.OptionFlag.name(), hexOption);
	}
	
	/**
	 * Sets the key stream.
	 *
	 * @param value the new key stream
	 */
	public void setKeyStream(String value) {
		addProperty(VmdParameter.KeyStream.name(), value);
	}
	
	/**
	 * Sets the fw cgi ver.
	 *
	 * @param value the new fw cgi ver
	 */
	public void setFwCgiVer(String value) {
		addProperty(VmdParameter.FwCgiVer.name(), value);
	}
	
	/**
	 * Sets the audio installed.
	 *
	 * @param value the new audio installed
	 */
	public void setAudioInstalled(int value) {
		if (value >= 0 && value <= 1) {
			addProperty(VmdParameter.AudioInstalled.name(), value);
		} else {
			throw new IllegalArgumentException("AudioInstalled flag must be 0 or 1.");
		}
	}
	
	/**
	 * Sets the frame skip count.
	 *
	 * @param value the new frame skip count
	 */
	public void setFrameSkipCount(int value) {
		// An out-of-range value is only logged and the previous value is kept, unlike the 0/1
		// flags, which throw.
		if (value >= 0 && value <= 9) {
			addProperty(VmdParameter.FrameSkipCount.name(), value);
		} else {
			logger.warn("FrameSkipCount flag must be between 0 and 9. FrameSkipCount: {}", value);
		}
	}
	
	/**
	 * Sets image size for multistream.
	 *
	 * @param streamNumber the stream number
	 * @param value the value
	 * @throws IllegalArgumentException the illegal argument exception if value is not in [0...9]
	 */
	public void setImageSize(int streamNumber, int value) {
		if (value >= 0 && value <= 9) {
			// The key is the parameter name plus the stream number, so stream 0 gives ImgSize0.
			addProperty(VmdParameter.ImgSize.name().concat(String.valueOf(streamNumber)), value);
		} else {
			throw new IllegalArgumentException("ImgSize must be between 0 and 6.");
		}
	}
	
	/**
	 * Sets codec type for multistream.
	 *
	 * @param streamNumber the stream number
	 * @param value the value
	 * @throws IllegalArgumentException the illegal argument exception if value is not 0 or 2
	 */
	public void setCodecType(int streamNumber, int value) {
		if (value == 0 || value == 2) {
			addProperty(VmdParameter.CodecType.name().concat(String.valueOf(streamNumber)), value);
		} else {
			throw new IllegalArgumentException("CodecType must be 0 or 2.");
		}
	}
	
	/**
	 * Sets the parameter.
	 *
	 * @param vmdParameter the vmd parameter
	 * @param value the value
	 */
	public void setParameter(VmdParameter vmdParameter, String value) {
		// This stores the raw string with no range check. fromXml uses it for every parameter that
		// has no dedicated branch.
		addProperty(vmdParameter.name(), value);
	}
	
	/**
	 * Update configuration with parameters from xml.
	 *
	 * @param element Element with vmd configuration
	 */
	@Override
	public void fromXml(Element element) {
		// Only element children are read, and text or comment nodes between them are ignored.
		NodeList nodeList = element.getChildNodes();
		String key;
		String content;
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node instanceof Element) {
				if (logger.isTraceEnabled()) {
					logger.trace(new StringBuilder().append("Sibling dio node ").append(i).append(": ")
							.append(node.getNodeName()).toString());
				}
				key = node.getNodeName();
				// Only FwModId is matched case-insensitively. Every other name must match exactly.
				if (key.equalsIgnoreCase(VmdParameter.FwModId.name())) {
					content = node.getTextContent();
					if (content != null) {
						setFwModId(content);
					}
				} else if (key.startsWith(VmdParameter.ImgSize.name())) { //Keys like ImgSize0 can also be obtained
					// A bare ImgSize has an empty suffix, which fails to parse and is logged as
					// unrecognised, so only numbered keys are stored.
					String suffix = key.substring(VmdParameter.ImgSize.name().length());
					// Only number-format errors are caught. An out-of-range size from setImageSize
					// propagates out of fromXml.
					try {
						int number = Integer.valueOf(suffix);
						content = node.getTextContent();
						if (content != null) {
							setImageSize(number, Integer.valueOf(content));
						} else {
							logger.warn(new StringBuilder().append("Cannot read do name value: ").append(key)
									.append(", {}").append(content).toString());
						}
					} catch (NumberFormatException e) {
						logger.warn(new StringBuilder().append("Cannot recognize do name param: ").append(key)
								.toString());
					}
				} else if (key.startsWith(VmdParameter.CodecType.name())) { //Keys like CodecType or CodecType0 can also be obtained
					String suffix = key.substring(VmdParameter.CodecType.name().length());
					try {
						content = node.getTextContent();
						// A bare CodecType goes to the single-value setter and a numbered one to
						// the per-stream setter. That setter throws for values other than 0 or 2,
						// and the exception passes this handler.
						if (suffix.isEmpty()) {
							if (content != null) {
								setCodecType(Integer.valueOf(content));
							} else {
								logger.warn(new StringBuilder().append("Cannot read do name value: ").append(key)
										.append(", {}").append(content).toString());
							}
						} else {
							int number = Integer.valueOf(suffix);
							if (content != null) {
								setCodecType(number, Integer.valueOf(content));
							} else {
								logger.warn(new StringBuilder().append("Cannot read do name value: ").append(key)
										.append(", {}").append(content).toString());
							}
						}
					} catch (NumberFormatException e) {
						logger.warn(new StringBuilder().append("Cannot recognize do name param: ").append(key)
								.toString());
					}
				} else {
					// This branch must stay after the prefix branches, because names like ImgSize0
					// are not enum constants. Numbered keys such as FrameRate0 reach this point
					// and are logged as unrecognised.
					try {
						VmdParameter param = VmdParameter.valueOf(node.getNodeName());
						content = node.getTextContent();
						if (content != null) {
							setParameter(param, content);
							if (logger.isTraceEnabled()) {
								logger.trace(new StringBuilder().append("VmdParam: ").append(param).append(", value: ")
										.append(content).toString());
							}
						}
					} catch (IllegalArgumentException e) {
						logger.warn(new StringBuilder().append("Cannot recognize vmd configuration parameter: ")
								.append(node.getNodeName()).toString());
					}
				}
			}
		}
	}
	
	/**
	 * Create xml from configuration.
	 *
	 * @param doc Document
	 * @return xml vmd configuration
	 */
	@Override
	public Element toXml(Document doc) {
		// Every stored key is written as a child element in iteration order, including numbered
		// per-stream keys.
		Element vmd = doc.createElement(XmlConfigurationElement.vmd.name());
		if (logger.isTraceEnabled()) {
			logger.trace("Create vmd node.");
		}
		Iterator<String> keyIterator = getKeys();
		String key;
		String value;
		while (keyIterator.hasNext()) {
			key = keyIterator.next();
			value = getProperty(key);
			if (logger.isTraceEnabled()) {
				logger.trace(new StringBuilder().append("Element name: ").append(key).append(", value: ")
						.append(value).toString());
			}
			Util.addChildElement(vmd, key, value);
		}
		return vmd;
	}
	
	/**
	 * Gets the property configuration.
	 *
	 * @param key the key
	 * @return the property configuration
	 */
	@Override
	public String getPropertyConfiguration(VmdParameter key) {
		return getProperty(key.name());
	}
	
	/**
	 * Gets the dynamic property configuration.
	 *
	 * @param key the key
	 * @param number the number
	 * @return the dynamic property configuration
	 */
	public String getDynamicPropertyConfiguration(VmdParameter key, int number) {
		return getProperty(key.name().concat(String.valueOf(number)));
	}
	
	/**
	 * Equals.
	 *
	 * @param obj the obj
	 * @return true, if successful
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		final VmdConfiguration other = (VmdConfiguration) obj;
		
		// A missing OptionFlag counts as equal only when both sides lack it. Otherwise both values
		// are compared as numbers after the two-character prefix, so "0x5" equals "0x05".
		String optionFlagNewValue = getPropertyConfiguration(VmdParameter.OptionFlag);
		String optionFlagOldValue = other.getPropertyConfiguration(VmdParameter.OptionFlag);
		if (optionFlagNewValue == null || optionFlagOldValue == null) {
			if (optionFlagNewValue != optionFlagOldValue) {
				return false;
			}
		} else {
			int optionFlagNew = Integer.parseInt(optionFlagNewValue.substring(2), 16);
			int optionFlagOld = Integer.parseInt(optionFlagOldValue.substring(2), 16);
			if (optionFlagNew != optionFlagOld) {
				return false;
			}
		}
		
		if (!getPropertyConfiguration(VmdParameter.AudioInstalled).equals(other.getPropertyConfiguration(VmdParameter.AudioInstalled)))
			return false;
		
		// A plain FrameRate is compared only when both objects hold one.
		if (containsKey(VmdParameter.FrameRate.name()) && other.containsKey(VmdParameter.FrameRate.name()))
			if (!getPropertyConfiguration(VmdParameter.FrameRate).equals(other.getPropertyConfiguration(VmdParameter.FrameRate)))
				return false;
		
		// Only streams 0 and 1 are checked. Absent image size or codec entries match each other
		// through propertyEquals. A per-stream frame rate is checked only when this object has it.
		int count = 2;
		for (int i = 0; i < count; i++) {
			if (!propertyEquals(getDynamicPropertyConfiguration(VmdParameter.ImgSize, i), other.getDynamicPropertyConfiguration(VmdParameter.ImgSize, i))) {
				return false;
			}
			if (!propertyEquals(getDynamicPropertyConfiguration(VmdParameter.CodecType, i), other.getDynamicPropertyConfiguration(VmdParameter.CodecType, i))) {
				return false;
			}
			if (containsKey(VmdParameter.FrameRate.name().concat(String.valueOf(i)))) {
				if (!getDynamicPropertyConfiguration(VmdParameter.FrameRate, i).equals(other.getDynamicPropertyConfiguration(VmdParameter.FrameRate, i))) {
					return false;
				}
			}
		}
		
		if (!getPropertyConfiguration(VmdParameter.FrameSkipCount).equals(other.getPropertyConfiguration(VmdParameter.FrameSkipCount)))
				return false;
		
		return true;
	}
	
	/**
	 * Two nulls are equal, while a null and a value are not.
	 */
	private static boolean propertyEquals(String first, String second) {
		return first == null ? second == null : first.equals(second);
	}
	
	/**
	 * The vmd parameter.
	 */
	public enum VmdParameter {
 
 		/** The FwModId. */
 		FwModId,
		
 		/** The Installed. */
 		Installed,
		
 		/** The ImgSize. */
 		ImgSize,
		
 		/** The CodecType. */
 		CodecType,
		
 		/** The FrameRate. */
 		FrameRate,
		
 		/** The TimeStamp. */
 		TimeStamp,
		
 		/** The VideoFormat. */
 		VideoFormat,
		
 		/** The OptionFlag. */
 		OptionFlag,
		
 		/** The KeyStream. */
 		KeyStream,
		
 		/** The FwCgiVer. */
FwCgiVer,
		
		/** The AudioInstalled. */
AudioInstalled,
		
		/** The FrameSkipCount */
 		FrameSkipCount;
		
	}
	
}
