/*
 * Holds PTZ serial-port settings as named properties, and converts them to and from a ptz XML
 * element and from a PtzInformation snapshot. Per-port values are keyed by the parameter name plus
 * a port index, and the constructor and equals fix the port count at one, so they handle only port
 * 0. The setters check ranges and write the install flag as hex with at least two digits. fromXml
 * feeds parsed values through those setters, and toXml writes each stored key as a child element
 * that fromXml reads back by name.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.config.ptz;

import java.util.Iterator;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.evvetro.cms.drivers.common.jescamera.configuration.config.IPCameraConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.XmlBasedConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.info.ptz.PtzInformation;
import ru.evvetro.cms.drivers.common.jescamera.configuration.util.Util;

public class PtzConfiguration extends IPCameraConfiguration<PtzConfiguration.PtzParameter> implements XmlBasedConfiguration {
    public enum PtzParameter {
        PtzDeviceId,
        PtzInstFlag,
        PtzBaseAddr,
        FwCgiVer,
        PtzLineMode,
        PtzBaudRateIdx,
        PtzCtlMode,
        FwModId
    }

    private static final Logger logger = LoggerFactory.getLogger(PtzConfiguration.class);

    public PtzConfiguration() {
        super();
    }

    public PtzConfiguration(Element element) {
        fromXml(element);
    }

    /**
     * Copies the device id, port 0's base address and install flag, the line mode, the baud-rate
     * index and the control mode wherever the information has them. Only the port-0 parsing sits
     * inside the try. A non-numeric device id, line mode, baud index or control mode throws
     * NumberFormatException out of the constructor, and out-of-range values throw
     * IllegalArgumentException from the setters.
     */
    public PtzConfiguration(PtzInformation ptzInformation) {
        super();
        if (ptzInformation.containsKey(PtzInformation.PtzKey.PTZDEVICEID.name())) {
            setPtzDeviceId(Integer.valueOf(ptzInformation.getProperty(PtzInformation.PtzKey.PTZDEVICEID)));
        }
        try {
            // The port count is fixed at 1, so only index 0 (PTZBASEADDR0 and PTZINSTFLAG0) is
            // read.
            int diCount = 1;
            for (int i = 0; i < diCount; i++ ) {
                if (ptzInformation.containsKey(PtzInformation.PtzDynamicKey.PTZBASEADDR.name().concat(String.valueOf(i)))) {
                    setPtzBaseAddr(i, Integer.valueOf(ptzInformation.getDynamicProperty(PtzInformation.PtzDynamicKey.PTZBASEADDR, i)));
                }
                if (ptzInformation.containsKey(PtzInformation.PtzDynamicKey.PTZINSTFLAG.name().concat(String.valueOf(i)))) {
                    // The install flag arrives as hex text with a two-character prefix that
                    // substring(2) drops. So 0x1f parses to 31, which setPtzInstFlag stores back
                    // as 0x1f.
                    setPtzInstFlag(i, Integer.valueOf(ptzInformation.getDynamicProperty(PtzInformation.PtzDynamicKey.PTZINSTFLAG, i).substring(2),16));
                }
            }
        } catch (NumberFormatException e) {
            logger.warn("Cannot read ptz port count.");
        }
        if (ptzInformation.containsKey(PtzInformation.PtzKey.UART_LINE_MODE.name())) {
            setPtzLineMode(Integer.valueOf(ptzInformation.getProperty(PtzInformation.PtzKey.UART_LINE_MODE)));
        }
        if (ptzInformation.containsKey(PtzInformation.PtzKey.UART_BAUDRATE_IDX.name())) {
            setPtzBaudRateIdx(Integer.valueOf(ptzInformation.getProperty(PtzInformation.PtzKey.UART_BAUDRATE_IDX)));
        }
        if (ptzInformation.containsKey(PtzInformation.PtzKey.PTZ_CTL_MODE.name())) {
            setPtzCtlMode(Integer.valueOf(ptzInformation.getProperty(PtzInformation.PtzKey.PTZ_CTL_MODE)));
        }
    }

    public void setPtzDeviceId(int value) {
        addProperty(PtzParameter.PtzDeviceId.name(), value);
    }

    public void setPtzInstFlag(int ptzInstFlagNumber, int flagSet) {
        // Pads to at least two hex digits and then adds 0x: 5 gives 0x05, 31 gives 0x1f, and 300
        // gives 0x12c with nothing cut off. A negative value is formatted as unsigned, so -1 gives
        // 0xffffffff.
        String hexFlagSet = Integer.toHexString(flagSet);
        while (hexFlagSet.length() < 2) {
            hexFlagSet = "0".concat(hexFlagSet);
        }
        hexFlagSet = "0x".concat(hexFlagSet);
        addProperty(PtzParameter.PtzInstFlag.name().concat(String.valueOf(ptzInstFlagNumber)), hexFlagSet);
    }

    public void setPtzBaseAddr(int ptzBaseAddrNumber, int value) {
        // The base address must lie in 0..255. The key is PtzBaseAddr plus the port index.
        if (value < 0 || value > 255) {
            throw new IllegalArgumentException("PtzBaseAddr must be in range [0..255].");
        }
        addProperty(PtzParameter.PtzBaseAddr.name().concat(String.valueOf(ptzBaseAddrNumber)), value);
    }

    public void setPtzLineMode(int value) {
        // Allowed values are 0, 1, 2 and 255; anything else, e.g. 3, throws.
        if ((value < 0 || value > 2) && value != 255) {
            throw new IllegalArgumentException("PtzLineMode must be 0, 1, 2 or 255.");
        }
        addProperty(PtzParameter.PtzLineMode.name(), value);
    }

    public void setPtzBaudRateIdx(int value) {
        // Allowed values are 1 through 13 plus 255, so 0 and 14 are rejected.
        if ((value < 1 || value > 13) && value != 255) {
            throw new IllegalArgumentException("PtzBaudRateIdx must be between 1 and 13 or 255.");
        }
        addProperty(PtzParameter.PtzBaudRateIdx.name(), value);
    }
    public void setPtzCtlMode(int value) {
        if (value < 0 || value > 1) {
            throw new IllegalArgumentException("PtzCtlMode must be 0 or 1.");
        }
        addProperty(PtzParameter.PtzCtlMode.name(), value);
    }

    public void setFwCgiVer(String value) {
        addProperty(PtzParameter.FwCgiVer.name(), value);
    }

    public void setFwModId(String value) {
        addProperty(PtzParameter.FwModId.name(), value);
    }

    @Override
    public void fromXml(Element element) {
        NodeList sibl = element.getChildNodes();

        for (int i = 0; i < sibl.getLength(); i++) {
            Node node = sibl.item(i);
            if (node instanceof Element) {
                if (logger.isTraceEnabled())
                    logger.trace("Sibling ptz node " + i + ": " + node.getNodeName());
                String elementName = node.getNodeName();
                // PtzDeviceId and FwCgiVer are matched ignoring case, while the rest use a
                // case-sensitive prefix match.
                if (elementName.equalsIgnoreCase(PtzParameter.PtzDeviceId.name())) {
                    final String ptzDeviceIdValue = node.getTextContent();
                    if (ptzDeviceIdValue != null) {
                        try {
                            int ptzDeviceId = Integer.valueOf(ptzDeviceIdValue);
                            setPtzDeviceId(ptzDeviceId);
                        } catch (NumberFormatException e) {
                            logger.warn("Cannot recognize ptzDeviceId: "+ptzDeviceIdValue);
                        }
                    } else {
                        logger.warn("Cannot read ptzDeviceId:"+ptzDeviceIdValue);
                    }
                } else if (elementName.equalsIgnoreCase(PtzParameter.FwCgiVer.name())) {
                    String elementValue = node.getTextContent();
                    if (elementValue != null) {
                        setFwCgiVer(elementValue);
                    }
                } else if (elementName.startsWith(PtzParameter.PtzInstFlag.name())) {
                    // The port index follows the prefix, so PtzInstFlag0 gives index 0.
                    final String ptzInstFlagNumberValue = elementName.substring(PtzParameter.PtzInstFlag.name().length());
                    try {
                        final int ptzInstFlagNumber = Integer.valueOf(ptzInstFlagNumberValue);
                        final String flagValue = node.getTextContent();
                        if (flagValue != null) {
                            // The text needs a two-character prefix such as 0x before the hex
                            // digits, so 0x05 parses to 5.
                            int intFlagValue = Integer.valueOf(flagValue.substring(2),16);
                            setPtzInstFlag(ptzInstFlagNumber, intFlagValue );
                        } else {
                            logger.warn("Cannot read PtzInstFlag: "+elementName+", "+flagValue);
                        }
                    } catch (NumberFormatException e) {
                        logger.warn("Cannot recognize PtzInstFlag: "+elementName);
                    }
                } else if (elementName.startsWith(PtzParameter.PtzBaseAddr.name())) {
                    final String ptzBaseAddrNumberValue = elementName.substring(PtzParameter.PtzBaseAddr.name().length());
                    try {
                        final int ptzBaseAddrNumber = Integer.valueOf(ptzBaseAddrNumberValue);
                        final String instFlagStringValue = node.getTextContent();
                        if (instFlagStringValue != null) {
                            // The base address is decimal. A non-numeric one is logged and
                            // skipped, but a value outside 0..255 throws IllegalArgumentException
                            // out of fromXml.
                            int intFlagValue = Integer.valueOf(instFlagStringValue);
                            setPtzBaseAddr(ptzBaseAddrNumber, intFlagValue );
                        } else {
                            logger.warn("Cannot read PtzBaseAddr: "+elementName+", "+instFlagStringValue);
                        }
                    } catch (NumberFormatException e) {
                        logger.warn("Cannot recognize PtzBaseAddr: "+elementName);
                    }
                } else if (elementName.startsWith(PtzParameter.PtzLineMode.name())) {
                    final String ptzPtzLineMode = node.getTextContent();
                    if (ptzPtzLineMode != null) {
                        // These three unindexed parameters are matched by prefix and parsed
                        // without a catch. Non-numeric text therefore throws NumberFormatException
                        // out of fromXml, and an out-of-range value throws
                        // IllegalArgumentException.
                        setPtzLineMode(Integer.valueOf(ptzPtzLineMode));
                    }
                } else if (elementName.startsWith(PtzParameter.PtzBaudRateIdx.name())) {
                    final String ptzPtzBaudRateIdx = node.getTextContent();
                    if (ptzPtzBaudRateIdx != null) {
                        setPtzBaudRateIdx(Integer.valueOf(ptzPtzBaudRateIdx));
                    }
                } else if (elementName.startsWith(PtzParameter.PtzCtlMode.name())) {
                    final String ptzPtzCtlMode = node.getTextContent();
                    if (ptzPtzCtlMode != null) {
                        setPtzCtlMode(Integer.valueOf(ptzPtzCtlMode));
                    }
                } else {  // TODO: read all ptz params
                    // Any other element, including FwModId, is logged at info level and dropped.
                    if (logger.isInfoEnabled()) logger.info("Ignored node: "+elementName);
                }
            }
        }
    }

    @Override
    public Element toXml(Document doc) {
        // The container is named after the ptz constant of XmlConfigurationElement. Each stored
        // key and its value go to Util.addChildElement in getKeys order.
        Element ptz = doc.createElement(XmlConfigurationElement.ptz.name());
        if (logger.isTraceEnabled()) logger.trace("Create ptz node.");
        Iterator<String> keyNames  = getKeys();
        while (keyNames.hasNext()) {
            String elementName = keyNames.next();
            String elementValue = getProperty(elementName);
            if (logger.isTraceEnabled()) logger.trace("Element name: "+elementName+", value: "+elementValue);
            Util.addChildElement(ptz, elementName, elementValue);
        }
        return ptz;
    }

    @Override
    public String getPropertyConfiguration(PtzParameter key) {
        return getProperty(key.name());
    }

    public String getDynamicPropertyConfiguration(PtzParameter key, int number) {
        // Builds the indexed key, e.g. PtzBaseAddr with 0 reads PtzBaseAddr0.
        return getProperty(key.name().concat(String.valueOf(number)));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (this.getClass() != obj.getClass()) return false;
        final PtzConfiguration other = (PtzConfiguration) obj;
        if (!Objects.equals(this.getPropertyConfiguration(PtzParameter.PtzCtlMode), other.getPropertyConfiguration(PtzParameter.PtzCtlMode))) {
            return false;
        }
        if (!Objects.equals(this.getPropertyConfiguration(PtzParameter.PtzLineMode), other.getPropertyConfiguration(PtzParameter.PtzLineMode))) {
            return false;
        }
        if (!Objects.equals(this.getPropertyConfiguration(PtzParameter.PtzBaudRateIdx), other.getPropertyConfiguration(PtzParameter.PtzBaudRateIdx))) {
            return false;
        }
        if (!Objects.equals(this.getPropertyConfiguration(PtzParameter.PtzDeviceId), other.getPropertyConfiguration(PtzParameter.PtzDeviceId))) {
            return false;
        }
        // Mirrors the constructor's fixed single port, so only index 0 is compared.
        int diCount = 1;
        for (int i = 0; i < diCount; i++ ) {
            if (!Objects.equals(this.getDynamicPropertyConfiguration(PtzParameter.PtzBaseAddr, i), other.getDynamicPropertyConfiguration(PtzParameter.PtzBaseAddr, i))) {
                return false;
            }
            String localFlag = this.getDynamicPropertyConfiguration(PtzParameter.PtzInstFlag, i);
            String remoteFlag = other.getDynamicPropertyConfiguration(PtzParameter.PtzInstFlag, i);
            // If either flag is missing, the two count as equal only when both are missing. Both
            // null gives identical references, which leads to continue.
            if (localFlag == null || remoteFlag == null) {
                if (localFlag != remoteFlag) return false;
                continue;
            }
            // Comparing parsed numbers makes 0x5 and 0x05 equal even though their text differs.
            int localPtzInstFlag = Integer.valueOf(localFlag.substring(2),16);
            int remotePtzInstFlag = Integer.valueOf(remoteFlag.substring(2),16);
            if (localPtzInstFlag != remotePtzInstFlag) {
                return false;
            }
        }

        return true;
    }
}
