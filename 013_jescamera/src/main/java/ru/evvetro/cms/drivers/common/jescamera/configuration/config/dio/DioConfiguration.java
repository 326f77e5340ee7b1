/*
 * Holds digital input and output settings as named properties, and converts them to and from a dio
 * XML element and from a DioInformation snapshot. Each per-channel setting is keyed by the
 * parameter name plus the channel index, so input 0's name is stored under DiName0. toXml writes
 * each stored key as a child element of that name, and fromXml splits the name back into parameter
 * and index. All values, whether parsed or copied, pass through the setters, which limit names to
 * 31 UTF-8 bytes and types to 0 or 1.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.config.dio;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.evvetro.cms.drivers.common.jescamera.configuration.config.IPCameraConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.XmlBasedConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.info.dio.DioInformation;
import ru.evvetro.cms.drivers.common.jescamera.configuration.util.Util;

public class DioConfiguration extends IPCameraConfiguration<DioConfiguration.DioParameter> implements XmlBasedConfiguration {
    public enum DioParameter {
        FwModId,
        DiName,
        DoName,
        FwCgiVer,
        DoType,
        DiType
    }

    private static final Logger logger = LoggerFactory.getLogger(DioConfiguration.class);

    public DioConfiguration() {
        super();
    }

    /**
     * Fills the properties by parsing the children of element through fromXml.
     */
    public DioConfiguration(Element element) {
        fromXml(element);
    }

    /**
     * Copies the module id and then, for each index below the reported DI and DO counts, the name
     * and type held for that index. Keys the information lacks are skipped.
     */
    public DioConfiguration(DioInformation dioInformation) {
        super();
        if (dioInformation.containsKey(DioInformation.DioKey.FWMODID.name())) {
            setFwModId(dioInformation.getProperty(DioInformation.DioKey.FWMODID));
        }
        try {
            // If DICOUNT is not a decimal integer, the NumberFormatException is caught below and
            // no input is copied. A non-numeric DITYPE for some index lands in the same catch and
            // stops the loop, so later inputs are not copied. An out-of-range type or an over-long
            // name throws IllegalArgumentException, which is not caught here.
            int diCount = Integer.valueOf(dioInformation.getProperty(DioInformation.DioKey.DICOUNT));
            for (int i = 0; i < diCount; i++ ) {
                if (dioInformation.containsKey(DioInformation.DioDynamicKey.DINAME.name().concat(String.valueOf(i)))) {
                    setDiName(i, dioInformation.getDynamicProperty(DioInformation.DioDynamicKey.DINAME, i));
                }
                if (dioInformation.containsKey(DioInformation.DioDynamicKey.DITYPE.name().concat(String.valueOf(i)))) {
                    setDiType(i, Integer.valueOf(dioInformation.getDynamicProperty(DioInformation.DioDynamicKey.DITYPE, i)));
                }
            }
        } catch (NumberFormatException e) {
            logger.warn("Cannot read DI count.");
        }
        try {
            // Outputs follow the same pattern in their own try, so a failure here does not undo
            // the inputs already copied.
            int doCount = Integer.valueOf(dioInformation.getProperty(DioInformation.DioKey.DOCOUNT));
            for (int i = 0; i < doCount; i++ ) {
                if (dioInformation.containsKey(DioInformation.DioDynamicKey.DONAME.name().concat(String.valueOf(i)))) {
                    setDoName(i, dioInformation.getDynamicProperty(DioInformation.DioDynamicKey.DONAME, i));
                }
                if (dioInformation.containsKey(DioInformation.DioDynamicKey.DOTYPE.name().concat(String.valueOf(i)))) {
                    setDoType(i, Integer.valueOf(dioInformation.getDynamicProperty(DioInformation.DioDynamicKey.DOTYPE, i)));
                }
            }
        } catch (NumberFormatException e) {
            logger.warn("Cannot read DO count.");
        }

    }

    public void setFwModId(String value) {
        addProperty(DioParameter.FwModId.name(), value);
    }

    /**
     * The 31-byte limit counts encoded bytes, not characters. 31 ASCII letters pass, but 16
     * Cyrillic letters take 32 UTF-8 bytes and are rejected. The string itself is stored, under
     * DiName plus the index, e.g. DiName2.
     */
    public void setDiName(int diNumber, String value) {
        byte[] bytes = (byte[]) null;
        try {
            bytes = value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            logger.warn("Cannot use UTF-8 encoding. Use system default instead.");
            bytes = value.getBytes();
        }
        if (bytes.length > 31) {
            throw new IllegalArgumentException("Maximum size of DiName is 31 bytes");
        }
        addProperty(DioParameter.DiName.name().concat(String.valueOf(diNumber)), value);
    }

    /**
     * Applies the same 31-byte UTF-8 limit as setDiName and stores the string under DoName plus
     * the output index.
     */
    public void setDoName(int doNumber, String value) {
        byte[] bytes = (byte[]) null;
        try {
            bytes = value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            logger.warn("Cannot use UTF-8 encoding. Use system default instead.");
            bytes = value.getBytes();
        }
        if (bytes.length > 31) {
            throw new IllegalArgumentException("Maximum size of DoName is 31 bytes");
        }
        addProperty(DioParameter.DoName.name().concat(String.valueOf(doNumber)), value);
    }

    /**
     * Only 0 or 1 is accepted. The key is DoType plus the output index, e.g. DoType0.
     */
    public void setDoType(int doNumber, int value) {
        if (value < 0 || value > 1) {
            throw new IllegalArgumentException("DoType must be 0 or 1.");
        }
        addProperty(DioParameter.DoType.name().concat(String.valueOf(doNumber)), value);
    }
    /**
     * Only 0 or 1 is accepted. The key is DiType plus the input index.
     */
    public void setDiType(int diNumber, int value) {
        if (value < 0 || value > 1) {
            throw new IllegalArgumentException("DiType must be 0 or 1.");
        }
        addProperty(DioParameter.DiType.name().concat(String.valueOf(diNumber)), value);
    }

    public void setFwCgiVer(String value) {
        addProperty(DioParameter.FwCgiVer.name(), value);
    }

    @Override
    public void fromXml(Element element) {
        NodeList sibl = element.getChildNodes();

        for (int i = 0; i < sibl.getLength(); i++) {
            Node node = sibl.item(i);
            if (node instanceof Element) {
                if (logger.isTraceEnabled())
                    logger.trace("Sibling dio node " + i + ": " + node.getNodeName());
                String elementName = node.getNodeName();
                // FwModId is matched ignoring case, while the indexed names below are matched by
                // case-sensitive prefix.
                if (elementName.equalsIgnoreCase(DioParameter.FwModId.name())) {
                    String elementValue = node.getTextContent();
                    if (elementValue != null) {
                        setFwModId(elementValue);
                    }
                } else if (elementName.startsWith(DioParameter.DiName.name())) {
                    // The index is whatever follows the prefix: DiName3 gives 3, while a bare
                    // DiName or DiNameX fails Integer.valueOf and is logged and skipped.
                    final String diNumberValue = elementName.substring(DioParameter.DiName.name().length());
                    try {
                        final int diNumber = Integer.valueOf(diNumberValue);
                        final String diNameValue = node.getTextContent();
                        if (diNameValue != null) {
                            // A name over 31 bytes makes setDiName throw IllegalArgumentException.
                            // That is not a NumberFormatException, so it is not caught here and
                            // leaves fromXml.
                            setDiName(diNumber, diNameValue );
                        } else {
                            logger.warn("Cannot read di name value: "+elementName+", "+diNameValue);
                        }
                    } catch (NumberFormatException e) {
                        logger.warn("Cannot recognize di name param: "+elementName);
                    }
                } else if (elementName.startsWith(DioParameter.DoName.name())) {
                    final String doNumberValue = elementName.substring(DioParameter.DoName.name().length());
                    try {
                        final int doNumber = Integer.valueOf(doNumberValue);
                        final String doNameValue = node.getTextContent();
                        if (doNameValue != null) {
                            setDoName(doNumber, doNameValue );
                        } else {
                            logger.warn("Cannot read do name value: "+elementName+", {}"+doNameValue);
                        }
                    } catch (NumberFormatException e) {
                        logger.warn("Cannot recognize do name param: "+elementName);
                    }
                } else if (elementName.startsWith(DioParameter.DiType.name())) {
                    final String doNumberValue = elementName.substring(DioParameter.DiType.name().length());
                    try {
                        final int doNumber = Integer.valueOf(doNumberValue);
                        final String doNameValue = node.getTextContent();
                        if (doNameValue != null) {
                            // Both the index and the text must be decimal. A non-numeric type is
                            // logged and skipped, but a type other than 0 or 1 throws
                            // IllegalArgumentException out of fromXml.
                            setDiType(doNumber, Integer.valueOf(doNameValue));
                        } else {
                            logger.warn("Cannot read do name value: "+elementName+", {}"+doNameValue);
                        }
                    } catch (NumberFormatException e) {
                        logger.warn("Cannot recognize do name param: "+elementName);
                    }
                } else if (elementName.startsWith(DioParameter.DoType.name())) {
                    final String doNumberValue = elementName.substring(DioParameter.DoType.name().length());
                    try {
                        final int doNumber = Integer.valueOf(doNumberValue);
                        final String doNameValue = node.getTextContent();
                        if (doNameValue != null) {
                            // Same rules as the DiType branch, applied to output types.
                            setDoType(doNumber, Integer.valueOf(doNameValue));
                        } else {
                            logger.warn("Cannot read do name value: "+elementName+", {}"+doNameValue);
                        }
                    } catch (NumberFormatException e) {
                        logger.warn("Cannot recognize do name param: "+elementName);
                    }
            } else {  // TODO: read all dio params
                    // Any other element name, including FwCgiVer, is logged at info level and
                    // dropped.
                    if (logger.isInfoEnabled()) logger.info("Ignored node: "+elementName);
                }
            }

        }
    }

    @Override
    public Element toXml(Document doc) {
        // The container is named after the dio constant of XmlConfigurationElement. Each stored
        // key and its value go to Util.addChildElement under it, in the order getKeys returns
        // them.
        Element dio = doc.createElement(XmlConfigurationElement.dio.name());
        if (logger.isTraceEnabled()) logger.trace("Create dio node.");
        Iterator<String> keyNames  = getKeys();
        while (keyNames.hasNext()) {
            String elementName = keyNames.next();
            String elementValue = getProperty(elementName);
            if (logger.isTraceEnabled()) logger.trace("Element name: "+elementName+", value: "+elementValue);
            Util.addChildElement(dio, elementName, elementValue);
        }
        return dio;
    }

    @Override
    public String getPropertyConfiguration(DioParameter key) {
        // Looks up a fixed key by parameter name; indexed parameters need
        // getDynamicPropertyConfiguration.
        return getProperty(key.name());
    }

    public String getDynamicPropertyConfiguration(DioParameter key, int dioNumber) {
        // Builds the indexed key, e.g. DoName with 1 reads DoName1.
        return getProperty(key.name().concat(String.valueOf(dioNumber)));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (this.getClass() != obj.getClass()) return false;
        final DioConfiguration other = (DioConfiguration) obj;

        if (!sameValue(this.getDynamicPropertyConfiguration(DioParameter.DiName, 0), other.getDynamicPropertyConfiguration(DioParameter.DiName, 0))) {
            return false;
        }
        if (!sameValue(this.getDynamicPropertyConfiguration(DioParameter.DiType, 0), other.getDynamicPropertyConfiguration(DioParameter.DiType, 0))) {
            return false;
        }
        if (!sameValue(this.getDynamicPropertyConfiguration(DioParameter.DoName, 0), other.getDynamicPropertyConfiguration(DioParameter.DoName, 0))) {
            return false;
        }
        if (!sameValue(this.getDynamicPropertyConfiguration(DioParameter.DoType, 0), other.getDynamicPropertyConfiguration(DioParameter.DoType, 0))) {
            return false;
        }
        return true;
    }

    private static boolean sameValue(String a, String b) {
        // Null-safe string equality: two missing values count as equal, but a missing and a
        // present one do not.
        return a == null ? b == null : a.equals(b);
    }
}
