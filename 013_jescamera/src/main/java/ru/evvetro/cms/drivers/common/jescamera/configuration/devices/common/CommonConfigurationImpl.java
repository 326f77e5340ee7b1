/*
 * Holds six configuration sections for a camera (dio, ptz, vmd, motion detection, and a primary
 * and a second stream) and converts them to and from a DOM document. fillDocument writes a root
 * configuration element and appends each section's own XML beneath it. parseDocument walks the
 * root's child elements and rebuilds each section from the element whose name matches. The
 * accessors just hold the section objects, so the same instance can be filled by a device export,
 * edited through setters, and written out as XML.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.evvetro.cms.core.configuration.XMLDeviceConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.XmlBasedConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.cam.CamConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.cam.MotionDetectionConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.cam.StreamConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.dio.DioConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.ptz.PtzConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.vmd.VmdConfiguration;

public class CommonConfigurationImpl extends XMLDeviceConfiguration implements CommonConfiguration{

    protected DioConfiguration dioConfiguration;
    protected PtzConfiguration ptzConfiguration;
    protected VmdConfiguration vmdConfiguration;
    protected MotionDetectionConfiguration motionDetectionConfiguration;
    /**
     * Filled from the cam element whose PortId is 0 when parsed, and from cam information (0, 0)
     * when exported by JESConfigurableDevice.
     */
    protected StreamConfiguration primaryStream;
    protected StreamConfiguration secondStream;

    /**
     * Every section field is dereferenced here, so all six must be set before the document is
     * built, and a null section throws NullPointerException. The root is attached to the document
     * first, then the children are appended in a fixed order: dio, ptz, vmd, primary stream,
     * second stream, motion detection.
     */
    protected void fillDocument(Document document) {
        Element root = document.createElement(XmlBasedConfiguration.XmlConfigurationElement.configuration.name());
        document.appendChild(root);

        Element dio = dioConfiguration.toXml(document);
        root.appendChild(dio);

        Element ptz = ptzConfiguration.toXml(document);
        root.appendChild(ptz);

        Element vmd = vmdConfiguration.toXml(document);
        root.appendChild(vmd);

        Element primary = primaryStream.toXml(document);
        root.appendChild(primary);

        Element second = secondStream.toXml(document);
        root.appendChild(second);

        Element motionAndDetection = motionDetectionConfiguration.toXml(document);
        root.appendChild(motionAndDetection);
    }

    /**
     * Only direct children of the document element are examined. Text and comment nodes, such as
     * indentation whitespace, fail the Element check and are skipped. A section whose element is
     * absent keeps its previous value, and a duplicated element replaces the earlier one, because
     * each match simply reassigns the field.
     */
    protected void parseDocument(Document document) {
        Element root = document.getDocumentElement();

        NodeList nodeList = root.getChildNodes();

        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);

            if (node instanceof Element){
                Element element = (Element)node;

                String nodeName = node.getNodeName();

                if (nodeName.equals(XmlBasedConfiguration.XmlConfigurationElement.vmd.name())){
                    vmdConfiguration = new VmdConfiguration(element);
                } else if (nodeName.equals(XmlBasedConfiguration.XmlConfigurationElement.dio.name())){
                    dioConfiguration = new DioConfiguration(element);
                }else if (nodeName.equals(XmlBasedConfiguration.XmlConfigurationElement.ptz.name())){
                    ptzConfiguration = new PtzConfiguration(element);
                } else if (nodeName.equals(XmlBasedConfiguration.XmlConfigurationElement.cam.name())){

                    StreamConfiguration streamConfiguration = new StreamConfiguration(element);

                    // PortId decides which stream slot this element fills. A value that is not an
                    // integer makes Integer.valueOf throw NumberFormatException, which aborts the
                    // rest of the parse.
                    int portId = Integer.valueOf(streamConfiguration.getPropertyConfiguration(CamConfiguration.CamParameter.PortId));

                    // Example: a cam element with PortId 0 becomes primaryStream and one with
                    // PortId 1 becomes secondStream. A cam element with PortId 2 is parsed into a
                    // StreamConfiguration but then dropped.
                    if (portId == 0) {
                        primaryStream = streamConfiguration;
                    } else if (portId == 1){
                        secondStream = streamConfiguration;
                    }
                } else if (nodeName.equals(XmlBasedConfiguration.XmlConfigurationElement.motionDetection.name())){
                    motionDetectionConfiguration = new MotionDetectionConfiguration(element);
                }
            }
        }

    }

    @Override
    public DioConfiguration getDioConfiguration() {
        return dioConfiguration;
    }

    @Override
    public void setDioConfiguration(DioConfiguration dioConfiguration) {
        this.dioConfiguration = dioConfiguration;
    }

    @Override
    public PtzConfiguration getPtzConfiguration() {
        return ptzConfiguration;
    }

    @Override
    public void setPtzConfiguration(PtzConfiguration ptzConfiguration) {
        this.ptzConfiguration = ptzConfiguration;
    }

    @Override
    public VmdConfiguration getVmdConfiguration() {
        return vmdConfiguration;
    }

    @Override
    public void setVmdConfiguration(VmdConfiguration vmdConfiguration) {
        this.vmdConfiguration = vmdConfiguration;
    }

    @Override
    public MotionDetectionConfiguration getMotionDetectionConfiguration() {
        return motionDetectionConfiguration;
    }

    @Override
    public void setMotionDetectionConfiguration(MotionDetectionConfiguration motionDetectionConfiguration) {
        this.motionDetectionConfiguration = motionDetectionConfiguration;
    }

    /**
     * Accessors neither copy nor validate, so callers share the section objects with this instance
     * and may pass null.
     */
    @Override
    public StreamConfiguration getPrimaryStream() {
        return primaryStream;
    }

    @Override
    public void setPrimaryStream(StreamConfiguration primaryStream) {
        this.primaryStream = primaryStream;
    }

    @Override
    public StreamConfiguration getSecondStream() {
        return secondStream;
    }

    @Override
    public void setSecondStream(StreamConfiguration secondStream) {
        this.secondStream = secondStream;
    }
}
