package ru.evvetro.cms.drivers.common.jescamera.configuration.config;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Interface to describe configurations with support of transformation to/from XML DOM representation
 */
public interface XmlBasedConfiguration {

    void fromXml(Element parentElement);

    Element toXml(Document document);

    /**
     * Constant names are written verbatim as XML element and attribute names through name().
     * Renaming a constant changes the XML format.
     */
    public enum XmlConfigurationElement{
        device,
        configuration,
        vmd,
        cam,
        dio,
        ptz,
        motionDetection
    }

    public enum XmlConfigurationAttr{
        model,
        firmware,
        id,
        portId
    }
}
