/*
 * Holds this camera model's configuration. The primary stream is kept in its own model-specific
 * field, and motion detection is left out. fillDocument writes the five sections under one
 * configuration root. parseDocument reads them back by element name and tells the two cam elements
 * apart by their portId attribute. The codec type is stored in the VMD settings and is copied into
 * both streams whenever VMD is set or a document is parsed.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdci4260c;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.evvetro.cms.drivers.common.jescamera.configuration.config.XmlBasedConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.cam.MDCi4260cStreamConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.cam.MotionDetectionConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.cam.StreamConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.dio.DioConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.ptz.PtzConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.vmd.VmdConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfigurationImpl;

/**
 * Уникальные настройки для MDCi4260c.
 */
public class MDCi4260cConfigurationImpl extends CommonConfigurationImpl {

    /**
     * getPrimaryStream and setPrimaryStream read and write only this field, so the primary stream
     * lives here rather than in the inherited storage.
     */
    private MDCi4260cStreamConfiguration specificPrimaryStream;


    @Override
    protected void fillDocument(Document document) {
        Element element;

        // The root is appended first, and each section then becomes one of its children in a fixed
        // order: dio, ptz, vmd, primary stream, second stream. Every section must be set before
        // this runs.
        final Element root = document.createElement(
                XmlBasedConfiguration.XmlConfigurationElement.configuration.name());
        document.appendChild(root);

        {
            element = dioConfiguration.toXml(document);
            root.appendChild(element);
        }

        {
            element = ptzConfiguration.toXml(document);
            root.appendChild(element);
        }

        {
            element = vmdConfiguration.toXml(document);
            root.appendChild(element);
        }
        
        {
            element = specificPrimaryStream.toXml(document);
            root.appendChild(element);
        }
        
        {
            element = secondStream.toXml(document);
            root.appendChild(element);
        }
    }

    @Override
    protected void parseDocument(Document document) {
        final Element root = document.getDocumentElement();

        // getChildNodes also returns whitespace text and comment nodes, which the Element check
        // below skips.
        final NodeList nodeList = root.getChildNodes();

        for (int i = 0; i < nodeList.getLength(); i++) {
            final Node node = nodeList.item(i);
            if (node instanceof Element) {
                final Element element = (Element) node;
                final String nodeName = node.getNodeName();
                
                // Element names that match nothing are ignored, and a repeated name replaces the
                // section parsed before it.
                if (nodeName.equals(XmlBasedConfiguration.XmlConfigurationElement.vmd.name())) {
                	vmdConfiguration = new VmdConfiguration(element);
                    continue;
                }
                
                if (nodeName.equals(XmlBasedConfiguration.XmlConfigurationElement.dio.name())) {
                    dioConfiguration = new DioConfiguration(element);
                    continue;
                }
                
                if (nodeName.equals(XmlBasedConfiguration.XmlConfigurationElement.ptz.name())) {
                    ptzConfiguration = new PtzConfiguration(element);
                    continue;
                }

                if (nodeName.equals(XmlBasedConfiguration.XmlConfigurationElement.cam.name())) {
                    // A cam element with no portId counts as the primary stream (0). Any portId
                    // other than 0 or 1 is dropped.
                    int streamType = getPortId(element);
                    if (streamType == 0) {
                        specificPrimaryStream = new MDCi4260cStreamConfiguration(element);
                    } else if (streamType == 1) {
                        secondStream = new StreamConfiguration(element);
                    }
                }
            }
        }
        // This runs after the loop so both streams exist before the codec types are copied. A VMD
        // section must be present, either from this document or set earlier, because setCodecType
        // dereferences it.
        setCodecType(vmdConfiguration);
    }
    
    @Override
    public StreamConfiguration getPrimaryStream() {
        return specificPrimaryStream;
    }
    
    @Override
    public void setPrimaryStream(StreamConfiguration primaryStream) {
        // Only an MDCi4260cStreamConfiguration is accepted here; a plain StreamConfiguration fails
        // the cast, while null is stored as is.
        specificPrimaryStream = (MDCi4260cStreamConfiguration)primaryStream;
    }
    
    @Override
    public void setVmdConfiguration(VmdConfiguration vmdConfig) {
        // Any stream that is still null is skipped. It gets no codec type until VMD is set again
        // or a document is parsed.
        setCodecType(vmdConfig);
        super.setVmdConfiguration(vmdConfig);
    }

    /**
     * The value passed in is discarded, and the matching getter always returns null.
     */
    @Override
    public void setMotionDetectionConfiguration(MotionDetectionConfiguration motionDetectionConfiguration) {
    }

    @Override
    public MotionDetectionConfiguration getMotionDetectionConfiguration() {
        return null;
    }

    /** 
     * Получение portId из атрибута элемента конфигурации cam; если атрибута нет, возвращается 0.
     */
    private int getPortId(Element element) {
        NamedNodeMap nodeMap = element.getAttributes();
        Node node = nodeMap.getNamedItem(XmlBasedConfiguration.XmlConfigurationAttr.portId.name());
        int streamId = 0;
        if (node != null) {
            // For example, portId="1" gives 1; a value that is not numeric makes Integer.valueOf
            // throw NumberFormatException.
            streamId = Integer.valueOf(node.getNodeValue());
        }
        return streamId;
    }
    
    private void setCodecType(VmdConfiguration vmd) {
        if (specificPrimaryStream != null) {
            // Entry 0 of the VMD CodecType property goes to the primary stream and entry 1 to the
            // second stream, matching the portIds 0 and 1 used in parseDocument.
            specificPrimaryStream.setCodecType(vmd.getDynamicPropertyConfiguration(VmdConfiguration.VmdParameter.CodecType, 0));
        }
        if (secondStream != null) {
            secondStream.setCodecType(vmd.getDynamicPropertyConfiguration(VmdConfiguration.VmdParameter.CodecType, 1));
        }
    }
}
