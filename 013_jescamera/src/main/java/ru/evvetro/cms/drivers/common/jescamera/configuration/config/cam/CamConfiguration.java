/*
 * Holds one camera port's settings as string properties keyed by CamParameter names and moves them
 * between three forms: values copied from a CamInformation, the cam XML element, and typed setters
 * that check ranges before storing. Numbers go through addProperty as ints, except ImgSize, which
 * is stored as 0x-prefixed hex text. fromXml reads the portId attribute and then each recognised
 * child element as raw text, skipping the setter checks. toXml writes portId as an attribute and
 * every stored key, PortId included, as a child element.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.config.cam;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.evvetro.cms.drivers.common.jescamera.configuration.config.IPCameraConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.XmlBasedConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.info.cam.CamInformation;
import ru.evvetro.cms.drivers.common.jescamera.configuration.util.Util;

public class CamConfiguration extends IPCameraConfiguration<CamConfiguration.CamParameter> implements XmlBasedConfiguration {

    /**
     * The constant names serve as both property keys and XML child element names, and valueOf in
     * fromXml matches them case-sensitively; renaming one changes the stored key, and XML using
     * the old name is then no longer recognised.
     */
    public enum CamParameter {
        FwModId,
        PortId,
        CamName,
        Installed,
        ColorMode,
        ImgSize,
        Quality,
        GopValue,
        CbrValue,
        FrameRate,
        AudioInstalled,
        Hue,
        Contrast,
        Saturation,
        Brightness,
        Sharpness,
        AutoDetect,
        MdEnable,
        MdSens,
        MdMask,
        TimeStamp,
        FwCgiVer,
        RateSelect,
        codecType
    }

    private static final Logger logger = LoggerFactory.getLogger(CamConfiguration.class);

    public CamConfiguration() {
    }

    /**
     * Works like the empty constructor followed by fromXml, so a missing portId attribute defaults
     * to 0.
     */
    public CamConfiguration(Element parentElement) {
        fromXml(parentElement);
    }

    /**
     * Copies only the keys present in the CamInformation. Numeric ones are converted with
     * Integer.valueOf and passed through the matching setter, so an out-of-range or non-numeric
     * value throws and aborts construction. FwCgiVer, RateSelect and codecType are not copied.
     */
    public CamConfiguration(CamInformation camInformation) {
        if (camInformation.containsKey(CamInformation.CamKey.FWMODID.name())) {
            setFwModId(camInformation.getProperty (CamInformation.CamKey.FWMODID));
        }
        if (camInformation.containsKey(CamInformation.CamKey.PORTID.name())) {
            setPortId(Integer.valueOf(camInformation.getProperty( CamInformation.CamKey.PORTID)));
        }
        if (camInformation.containsKey(CamInformation.CamKey.CAMNAME.name())) {
            setCamName(camInformation.getProperty( CamInformation.CamKey.CAMNAME));
        }
        if (camInformation.containsKey(CamInformation.CamKey.INSTALLED.name())) {
            setInstalled(Integer.valueOf(camInformation.getProperty (CamInformation.CamKey.INSTALLED)));
        }
        if (camInformation.containsKey(CamInformation.CamKey.COLORMODE.name())) {
            setColorMode(Integer.valueOf(camInformation.getProperty (CamInformation.CamKey.COLORMODE)));
        }
        if (camInformation.containsKey(CamInformation.CamKey.IMGSIZE.name())) {
            setImgSize(Integer.valueOf(camInformation.getProperty (CamInformation.CamKey.IMGSIZE)));
        }
        if (camInformation.containsKey(CamInformation.CamKey.QUALITY.name())) {
            setQuality(Integer.valueOf(camInformation.getProperty( CamInformation.CamKey.QUALITY)));
        }
        if (camInformation.containsKey(CamInformation.CamKey.GOPVALUE.name())) {
            setGopValue(Integer.valueOf(camInformation.getProperty (CamInformation.CamKey.GOPVALUE)));
        }
        if (camInformation.containsKey(CamInformation.CamKey.CBRVALUE.name())) {
            setCbrValue(Integer.valueOf(camInformation.getProperty (CamInformation.CamKey.CBRVALUE)));
        }
        if (camInformation.containsKey(CamInformation.CamKey.FRAMERATE.name())) {
            setFrameRate(Integer.valueOf(camInformation.getProperty (CamInformation.CamKey.FRAMERATE)));
        }
        if (camInformation.containsKey(CamInformation.CamKey.AUDIOINSTALLED.name())) {
            setAudioInstalled(Integer.valueOf(camInformation.getProperty (CamInformation.CamKey.AUDIOINSTALLED)));
        }
        if (camInformation.containsKey(CamInformation.CamKey.HUE.name())) {
            setHue(Integer.valueOf(camInformation.getProperty (CamInformation.CamKey.HUE)));
        }
        if (camInformation.containsKey(CamInformation.CamKey.CONTRAST.name())) {
            setContrast(Integer.valueOf(camInformation.getProperty (CamInformation.CamKey.CONTRAST)));
        }
        if (camInformation.containsKey(CamInformation.CamKey.SATURATION.name())) {
            setSaturation(Integer.valueOf(camInformation.getProperty( CamInformation.CamKey.SATURATION)));
        }
        if (camInformation.containsKey(CamInformation.CamKey.BRIGHTNESS.name())) {
            setBrightness(Integer.valueOf(camInformation.getProperty (CamInformation.CamKey.BRIGHTNESS)));
        }
        if (camInformation.containsKey(CamInformation.CamKey.SHARPNESS.name())) {
            setSharpness(Integer.valueOf(camInformation.getProperty( CamInformation.CamKey.SHARPNESS)));
        }
        if (camInformation.containsKey(CamInformation.CamKey.AUTODETECT.name())) {
            setAutoDetect(Integer.valueOf(camInformation.getProperty (CamInformation.CamKey.AUTODETECT)));
        }
        if (camInformation.containsKey(CamInformation.CamKey.MDENABLE.name())) {
            setMdEnable(Integer.valueOf(camInformation.getProperty (CamInformation.CamKey.MDENABLE)));
        }
        if (camInformation.containsKey(CamInformation.CamKey.MDMASK.name())) {
            setMdMask(camInformation.getProperty (CamInformation.CamKey.MDMASK));
        }
        if (camInformation.containsKey(CamInformation.CamKey.MDSENS.name())) {
            setMdSens(Integer.valueOf(camInformation.getProperty (CamInformation.CamKey.MDSENS)));
        }
        if (camInformation.containsKey(CamInformation.CamKey.TIMESTAMP.name())) {
            setTimeStamp(Integer.valueOf(camInformation.getProperty (CamInformation.CamKey.TIMESTAMP)));
        }
    }

    public void setFwModId(String fwModId) {
        addProperty(CamParameter.FwModId.name(), fwModId);
    }

    /**
     * Stored as decimal text, which toXml reads back for the portId attribute.
     */
    public void setPortId(int portId) {
        addProperty(CamParameter.PortId.name(), String.valueOf(portId));
    }

    /**
     * The 21-byte limit is measured on the UTF-8 encoding, so non-ASCII names reach it sooner: 11
     * two-byte characters make 22 bytes and are rejected. A null name throws NullPointerException.
     */
    public void setCamName(String camName) {
        byte[] bytes = null;
        try {
            bytes = camName.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            logger.warn("Cannot use UTF-8 encoding. Use system default instead.");
            bytes = camName.getBytes();
        }
        if (bytes.length > 21) {
            throw new IllegalArgumentException("Maximum size of CamName is 21 bytes");
        }
        addProperty(CamParameter.CamName.name(), camName);
    }

    public void setInstalled(int installed) {
        // Accepts only 0 or 1; the same two-value check guards the other flag setters below.
        if (installed < 0 || installed > 1) {
            throw new IllegalArgumentException("Installed must be 0 or 1.");
        }
        addProperty(CamParameter.Installed.name(), installed);
    }

    public void setColorMode(int colorMode) {
        addProperty(CamParameter.ColorMode.name(), colorMode);
    }

    public void setImgSize(int imgSize) {
        // Stored as lowercase hex with a 0x prefix instead of decimal, e.g. 16 becomes "0x10". A
        // negative value gives its two's-complement form, e.g. -1 becomes "0xffffffff".
        String size = Integer.toHexString(imgSize);
        size = "0x".concat(size);
        addProperty(CamParameter.ImgSize.name(), size);
    }

    public void setQuality(int quality) {
        addProperty(CamParameter.Quality.name(), quality);
    }

    public void setGopValue(int gopValue) {
        // The range is 1 to 255 inclusive, so 0 is rejected.
        if (gopValue < 1 || gopValue > 255) {
            throw new IllegalArgumentException("Gop value must be in range [1..255].");
        }
        addProperty(CamParameter.GopValue.name(), gopValue);
    }

    public void setCbrValue(int cbrValue) {
        addProperty(CamParameter.CbrValue.name(), cbrValue);
    }

    public void setFrameRate(int frameRate) {
        addProperty(CamParameter.FrameRate.name(), frameRate);
    }

    public void setAudioInstalled(int audioInstalled) {
        if (audioInstalled < 0 || audioInstalled > 1) {
            throw new IllegalArgumentException("Audio installed must be 0 or 1.");
        }
        addProperty(CamParameter.AudioInstalled.name(), audioInstalled);
    }

    public void setHue(int hue) {
        // Hue, Contrast, Saturation, Brightness and Sharpness all share the inclusive range -100
        // to 100.
        if (hue < -100 || hue > 100) {
            throw new IllegalArgumentException("Hue of image must be in range [-100..100].");
        }
        addProperty(CamParameter.Hue.name(), hue);
    }


    public void setContrast(int contrast) {
        if (contrast < -100 || contrast > 100) {
            throw new IllegalArgumentException("Contrast of image must be in range [-100..100].");
        }
        addProperty(CamParameter.Contrast.name(), contrast);
    }

    public void setSaturation(int saturation) {
        if (saturation < -100 || saturation > 100) {
            throw new IllegalArgumentException("Saturation of image must be in range [-100..100].");
        }
        addProperty(CamParameter.Saturation.name(), saturation);
    }

    public void setBrightness(int brightness) {
        if (brightness < -100 || brightness > 100) {
            throw new IllegalArgumentException("Brightness of image must be in range [-100..100].");
        }
        addProperty(CamParameter.Brightness.name(), brightness);
    }

    public void setSharpness(int sharpness) {
        if (sharpness < -100 || sharpness > 100) {
            throw new IllegalArgumentException("Sharpness of image must be in range [-100..100].");
        }
        addProperty(CamParameter.Sharpness.name(), sharpness);
    }

    public void setAutoDetect(int autoDetect) {
        if (autoDetect < 0 || autoDetect > 1) {
            throw new IllegalArgumentException("AutoDetect value must be 0 or 1.");
        }
        addProperty(CamParameter.AutoDetect.name(), autoDetect);
    }

    public void setMdEnable(int mdEnable) {
        if (mdEnable < 0 || mdEnable > 1) {
            throw new IllegalArgumentException("Motion detection flag must be 0 or 1.");
        }
        addProperty(CamParameter.MdEnable.name(), mdEnable);
    }

    public void setMdSens(int mdSens) {
        // Motion sensitivity uses the same -100 to 100 range as the image adjustments.
        if (mdSens < -100 || mdSens > 100) {
            throw new IllegalArgumentException("MdSens must be in range [-100..100].");
        }
        addProperty(CamParameter.MdSens.name(), mdSens);
    }

    /**
     * Only the number of colon-separated fields is checked, and it must be 18; the field values
     * are not validated. A null mask throws NullPointerException.
     */
    public void setMdMask(String mdMask) {
        // check all 18 section are presented
        if ( mdMask.split(":").length != 18){
            throw new IllegalArgumentException("MdMask must be formatted like \u0432\u0402\ufffd0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0\u0432\u0402\u2122");
        }
        addProperty(CamParameter.MdMask.name(), mdMask);
    }

    public void setTimeStamp(int timeStamp) {
        if (timeStamp < 0 || timeStamp > 1) {
            throw new IllegalArgumentException("Timestamp flag must be 0 or 1.");
        }
        addProperty(CamParameter.TimeStamp.name(), timeStamp);
    }

    public void setRateSelect(int value) {
        if (value < 0 || value > 1) {
            throw new IllegalArgumentException("RateSelect flag must be 0 or 1.");
        }
        // Storing RateSelect also resets CbrValue to 0, so a CbrValue set earlier is lost; call
        // order matters, and CbrValue must be set after RateSelect to keep it.
        addProperty(CamParameter.RateSelect.name(), value);
        setCbrValue(0);
    }


    public void setFwCgiVer(String fwCgiVer) {
        addProperty(CamParameter.FwCgiVer.name(), fwCgiVer);
    }

    /**
     * Stores the raw string with no range or format check. fromXml uses this path, so XML values
     * bypass the typed setters' validation.
     */
    public void setParameter(CamParameter cameraParameter, String value){
        addProperty(cameraParameter.name(), value);
    }

    @Override
    public void fromXml(Element parentElement) {

        // This default applies when the element has no portId attribute. A non-numeric attribute
        // makes Integer.valueOf throw NumberFormatException out of fromXml.
        String portId = "0";
        NamedNodeMap attributes = parentElement.getAttributes();
        Node item = attributes.getNamedItem(XmlConfigurationAttr.portId.name());

        if ( item != null ){
            portId = item.getNodeValue();
            // The isTraceEnabled check avoids building the message string when tracing is off.
            if ( logger.isTraceEnabled() ){
                logger.trace("PortId attr: " + portId);
            }
        }else{
            logger.warn("Undefined attr portId for cam element. Continue with using default value: " + portId);
        }

        // The value passes through int, so "007" is stored as "7".
        setPortId(Integer.valueOf(portId));

        // Only element children are used; text, whitespace and comment nodes between them are
        // skipped.
        NodeList parameters = parentElement.getChildNodes();
        for ( int j = 0; j < parameters.getLength(); j++ ) {
            Node node = parameters.item(j);
            if ( node instanceof Element ) {
                try {
                    // valueOf throws IllegalArgumentException for names not in CamParameter; the
                    // catch below logs and skips such elements. A PortId child, as toXml writes
                    // one, also matches and overwrites the attribute value set above.
                    CamParameter camParam = CamParameter.valueOf(node.getNodeName());
                    String nodeValue = node.getTextContent();
                    // For an element, getTextContent returns the joined text of its descendants,
                    // so an empty element is stored as an empty string.
                    if ( nodeValue != null ) {
                        setParameter(camParam, nodeValue);
                        if ( logger.isTraceEnabled() ) {
                            logger.trace("CamParam: " + camParam + ", value: " + nodeValue);
                        }
                    }
                } catch (IllegalArgumentException e) {
                    logger.warn("Cannot recognize cam configuration parameter: " + node.getNodeName());
                }
            }
        }
    }

    @Override
    public Element toXml(Document document) {
        // The element is created in the given document but not attached; the caller appends it.
        Element camElement = document.createElement(XmlConfigurationElement.cam.name());

        // Falls back to "0" when no PortId is stored, so the attribute is always written.
        String portId = "0";
        if ( containsKey(CamParameter.PortId.name()) ) {
            portId = getProperty(CamParameter.PortId.name());
        }else{
            logger.warn("Cannot get portId. Continue with using default value: " + portId);
        }
        camElement.setAttribute(XmlConfigurationAttr.portId.name(), String.valueOf(portId));

        if ( logger.isTraceEnabled() ) {
            logger.trace("Create cam node for portId: " + portId);
        }

        // Children follow the iteration order of the underlying key set. PortId is written both as
        // the attribute above and as a child element.
        Iterator<String> keyIterator = getKeys();
        while ( keyIterator.hasNext() ) {
            String key = keyIterator.next();
            String value = getProperty(key);

            if ( logger.isTraceEnabled() ) {
                logger.trace("Element name: " + key + ", value: " + value);
            }

            Util.addChildElement(camElement, key, value);
        }

        return camElement;
    }

    /**
     * Looks up a parameter by its enum name and returns the text the setters stored, so ImgSize
     * comes back as 0x-prefixed hex.
     */
    @Override
    public String getPropertyConfiguration(CamParameter param) {
        return getProperty(param.name());
    }
}
