/*
 * Holds a camera's VMD settings as string properties, with per-port values stored under keys made
 * of a parameter name plus a port index, such as "ImgSize0". The parent class keeps the shared
 * property map that the setters here write into. Values arrive from three places: a VmdInformation
 * reply, an XML element read by fromXml, or calls to the indexed setters. toXml writes whatever
 * keys are in the map back out, one child element per key. The XML round trip therefore depends on
 * the key naming that the setters use.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.config.vmd;

import java.io.UnsupportedEncodingException;
import java.util.EnumSet;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.evvetro.cms.drivers.common.jescamera.configuration.config.XmlBasedConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.info.vmd.VmdInformation;
import ru.evvetro.cms.drivers.common.jescamera.configuration.util.Util;

/**
 * Extends the plain VMD configuration with parameters that repeat per camera port, as used by
 * multi-port devices.
 */
public class VmdWithPortConfiguration extends VmdConfiguration {
	
	/**
	 * Each constant is a key prefix; the full key appends the decimal port index, so CamName on
	 * port 3 is "CamName3".
	 */
	public static enum VmdDynamicParameter { // use common format: {ParamName#}
		CamName,  // 20 chars in byte!
		ImgSize,
		CodecType,
		Installed;
	}
	
	private static final Logger logger = LoggerFactory.getLogger(VmdWithPortConfiguration.class);
	
	/**
	 * Default constructor
	 */
	public VmdWithPortConfiguration() {
		super();
	}	
	
	/**
	 * Constructor for constructing this class from Xml Element
	 * @param el Element with inner nodes to read configuration parameters
	 * @see #fromXml(Element)
	 */
	public VmdWithPortConfiguration(Element el) {
		super();
		fromXml(el);
	}
	
	/**
	 * Copies the scalar keys that are present, then walks ports 0 to NUM_OF_CAM - 1 and copies
	 * each indexed key that exists.
	 */
	public VmdWithPortConfiguration(VmdInformation cameraInfo) {
		super();
		
		if(cameraInfo.containsKey(VmdInformation.VmdKey.FWMODID.name())) {
			this.setFwModId(cameraInfo.getProperty(VmdInformation.VmdKey.FWMODID));
		}
		if(cameraInfo.containsKey(VmdInformation.VmdKey.INSTALLED.name())) {
			this.setInstalled(Integer.valueOf(cameraInfo.getProperty(VmdInformation.VmdKey.INSTALLED)));
		}
		if(cameraInfo.containsKey(VmdInformation.VmdKey.VIDEO_FORMAT_CFG.name())) {
			this.setVideoFormat(Integer.valueOf(cameraInfo.getProperty(VmdInformation.VmdKey.VIDEO_FORMAT_CFG)));
		}
		if(cameraInfo.containsKey(VmdInformation.VmdKey.OPTIONFLAG.name())) {
			// Drops the first two characters, such as a "0x" prefix, and parses the rest as
			// hexadecimal, so "0x1F" becomes 31.
			this.setOptionFlag(Integer.valueOf(cameraInfo.getProperty(VmdInformation.VmdKey.OPTIONFLAG).substring(2), 16));
		}
		if(cameraInfo.containsKey(VmdInformation.VmdKey.KEYSTREAM.name())) {
			this.setKeyStream(cameraInfo.getProperty(VmdInformation.VmdKey.KEYSTREAM));
		}
		// The whole port loop shares one catch, so a malformed value on any port stops the
		// remaining ports and logs the camera-count warning.
		try {			
			int camCount = Integer.valueOf(cameraInfo.getProperty(VmdInformation.VmdKey.NUM_OF_CAM));
			for(int i = 0; i < camCount; ++i) {
				// The presence check uses this class's key naming, while the value is fetched
				// through VmdInformation's own dynamic key.
				if(cameraInfo.containsKey(VmdDynamicParameter.CamName.name().concat(String.valueOf(i)))) { // CamName0 := String@20chars+null
					this.setCamName(cameraInfo.getDynamicProperty(VmdInformation.VmdDynamicKey.CAMNAME, i), i);
				}
				if(cameraInfo.containsKey(VmdDynamicParameter.CodecType.name().concat(String.valueOf(i)))) {
					this.setCodecType(Integer.valueOf(cameraInfo.getDynamicProperty(VmdInformation.VmdDynamicKey.CODECTYPE, i)), i);
				}
				if(cameraInfo.containsKey(VmdDynamicParameter.ImgSize.name().concat(String.valueOf(i)))) {
					this.setImageSize(Integer.valueOf(cameraInfo.getDynamicProperty(VmdInformation.VmdDynamicKey.IMGSIZE, i)), i);
					
				}
				if(cameraInfo.containsKey(VmdDynamicParameter.Installed.name().concat(String.valueOf(i)))) {
					this.setInstalled(Integer.valueOf(cameraInfo.getDynamicProperty(VmdInformation.VmdDynamicKey.INSTALLED, i)), i);
				}
			}
		} catch (NumberFormatException e) {
			logger.warn("Cannot read Cam count.");
		}
		
	}
	
	/**
	 * Only checks that the name fits the device limit; UTF-8 is tried first so multibyte names are
	 * measured in bytes, not characters.
	 */
	public void setCamName(String value, int portIndex) {
		byte[] bytes = null;
		try {
			bytes = value.getBytes("UTF-8");
		} catch (UnsupportedEncodingException ex) {
			logger.warn("Cannot use UTF-8 encoding. Continue with using system default instead.");
			bytes = value.getBytes();
		}
	    // Ten Cyrillic letters take 20 UTF-8 bytes and pass; eleven take 22 and are rejected.
	    if(bytes.length > 20) {
	    	throw new IllegalArgumentException("Maximum size of CamName is 20 bytes");
	    }
	}
	
	/**
	 * Accepts only 0 or 1; any other value throws before the map is touched.
	 */
	public void setInstalled(int value, int portIndex) {		
		if(value < 0 || value > 1) {
			throw new IllegalArgumentException("Installed flag must be 0 or 1.");
		}
		// Removes the unindexed key so that a single-port "Installed" entry does not sit beside
		// the per-port one.
		if(containsKey(VmdDynamicParameter.Installed.name())) {
			remove(VmdDynamicParameter.Installed.name());
		}
		// Port 2 is stored under "Installed2", the same name that fromXml later splits back into
		// prefix and index.
		addProperty(VmdDynamicParameter.Installed.name().concat(String.valueOf(portIndex)), value); 
	}
	
	@Override
	public void setImageSize(int value, int portIndex ) {
		if(containsKey(VmdDynamicParameter.ImgSize.name())) {
			remove(VmdDynamicParameter.ImgSize.name());
		}
		addProperty(VmdDynamicParameter.ImgSize.name().concat(String.valueOf(portIndex)), value);
	}
	
	@Override
	public void setCodecType(int value, int portIndex) {
		if(containsKey(VmdDynamicParameter.CodecType.name())) {
			remove(VmdDynamicParameter.CodecType.name());
		}
		addProperty(VmdDynamicParameter.CodecType.name().concat(String.valueOf(portIndex)), value);
	}
	
	/*
	 * Set parameter by dynamic enum type and port index
	 * @param param VmdDynamicParameter
	 * @param index port index
	 * @param value string value of parameter
	 */
	public void setParameter(VmdDynamicParameter param, int index, String value) {
		// Stores the raw string without any range or size check, unlike the typed setters.
		addProperty(param.name().concat(String.valueOf(index)), value);
	}
	
	/**
	 * Initializing class parameters from Xml node
	 * @param el Element with inner nodes configuration parameters
	 */
	@Override
	public void fromXml(Element el) {
		// Nodes named exactly ImgSize, CodecType or Installed are skipped silently, since these
		// values are only taken in their indexed form.
		EnumSet<VmdParameter> ignoreSet = EnumSet.of(VmdParameter.ImgSize, VmdParameter.CodecType, VmdParameter.Installed);
		
		NodeList nodes = el.getChildNodes();
        // getChildNodes also returns whitespace text nodes; their name "#text" is not a parameter,
        // so they end in the unrecognised-parameter warning.
        for(int i = 0; i < nodes.getLength(); i++) {
            Node curNode = nodes.item(i);
            String paramName = curNode.getNodeName();
            if(logger.isDebugEnabled()) {
            	logger.debug("Sibling vmd node " + i + ": " + paramName);
            }
            try {
            	// valueOf throws IllegalArgumentException for any name that is not a plain
            	// parameter, and that exception routes indexed names into the prefix handling
            	// below.
            	VmdParameter param = VmdParameter.valueOf(paramName);
            	if(!ignoreSet.contains(param)) {	
	                String value = curNode.getTextContent();
	                if(value != null) { 
	                	setParameter(param, value);
	            		if(logger.isDebugEnabled()) {
	            			logger.debug("VmdParam: " + param + ", value: " + value);
	            		}
	                }
            	}
            } catch (IllegalArgumentException e) {
            	// The suffix after the prefix must parse as an integer, so "CamName1" gives port
            	// 1, while "CamNameX" is logged and skipped.
            	if(paramName.startsWith(VmdDynamicParameter.CamName.name())) {
            		String portIndexStr = paramName.substring(VmdDynamicParameter.CamName.name().length());
            		try {
	            		int portIndex = Integer.valueOf(portIndexStr);
	            		String cameraName = curNode.getTextContent();
	            		if(cameraName != null) { 
	            			setCamName(cameraName, portIndex);
	            		} else {
	            			logger.warn("Cannot read cam name value: " + paramName + ", " + cameraName);	            			
	            		}
            		}  catch (NumberFormatException e1) {
            			logger.warn("Cannot recognize cam name param: " + paramName);
            		}
            	} else if(paramName.startsWith(VmdDynamicParameter.ImgSize.name())) {
            		// A NumberFormatException from either the index or the element text lands in
            		// the same catch, so a bad value is reported as an unrecognised parameter.
            		String portIndexStr = paramName.substring(VmdDynamicParameter.ImgSize.name().length());
            		try {
	            		int portIndex = Integer.valueOf(portIndexStr);
	            		String imgSizeStr = curNode.getTextContent();
	            		if(imgSizeStr != null) { 
	            			int iImgSize =  Integer.valueOf(imgSizeStr);
		            		setImageSize(iImgSize, portIndex);
	            		} else {
	            			logger.warn("Cannot read imgSize value: " + paramName + ", " + imgSizeStr);	            			
	            		}
            		}  catch (NumberFormatException e1) {
            			logger.warn("Cannot recognize imgSize param: " + paramName);
            		}
            	} else if(paramName.startsWith(VmdDynamicParameter.CodecType.name())) {
            		String portIndexStr = paramName.substring(VmdDynamicParameter.CodecType.name().length());
            		try {
	            		int portIndex = Integer.valueOf(portIndexStr);
	            		String codecTypeStr = curNode.getTextContent();
	            		if(codecTypeStr != null) {
	            			int iCodecType =  Integer.valueOf(codecTypeStr);
	            			setCodecType(iCodecType, portIndex);            			
	            		} else {
	            			logger.warn("Cannot read codecType value: " + paramName + ", " + codecTypeStr);	            			
	            		}
            		}  catch (NumberFormatException e1) {
            			logger.warn("Cannot recognize codecType param: " + paramName);
            		}
            	} else if(paramName.startsWith(VmdDynamicParameter.Installed.name())) {
            		// setInstalled may throw for values other than 0 or 1; that exception is
            		// outside these catches and leaves fromXml.
            		String portIndexStr = paramName.substring(VmdDynamicParameter.Installed.name().length());
            		try {
	            		int portIndex = Integer.valueOf(portIndexStr);
	            		String installedStr = curNode.getTextContent();
	            		if(installedStr != null) {
	            			int iInstalled =  Integer.valueOf(installedStr);
	            			setInstalled(iInstalled, portIndex);            			
	            		} else {
	            			logger.warn("Cannot read Installed value: " + paramName + ", " + installedStr);	            			
	            		}
            		}  catch (NumberFormatException e1) {
            			logger.warn("Cannot recognize Installed param: " + paramName);
            		}
            	} else {
            		// Unknown names are logged and skipped, so one stray node does not stop the
            		// remaining children from loading.
            		logger.warn("Cannot recognize vmd configuration parameter: "+ curNode.getNodeName());
            	}
            }
        }		
	}
	
	/**
	 * Export this class to Xml node with parameters 
	 * @param doc Xml Document
	 * @return Element with inner nodes to read configuration parameters
	 */
	@Override
	public Element toXml(Document doc) {
		// The root element is named after the vmd configuration element so that fromXml can read
		// it back.
		Element el = doc.createElement(XmlBasedConfiguration.XmlConfigurationElement.vmd.name());
		if(logger.isDebugEnabled()) {
			logger.debug("Create vmd node." );	
		}
		// Every key becomes a child element, so indexed keys such as "CodecType0" come out as
		// element names that fromXml splits again.
		for(Iterator<String> i = this.getKeys(); i.hasNext();) {
			String key = i.next();
			String value = this.getProperty(key);
			if(logger.isDebugEnabled()) {
				logger.debug("Element name: " + key + ", value: " + value);
			}
			Util.addChildElement(el, key, value);
		}
		
		return el;
	}
	
}
