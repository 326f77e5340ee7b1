/*
 * Implements DeviceConfiguration through a DOM document. Serialize builds an empty document, lets
 * the subclass fill it and turns it into a string with XMLHelper. Deserialize parses the string
 * and hands the document to the subclass. Any exception on either path, including one thrown by
 * the subclass, is wrapped in the matching configuration exception.
 */
package ru.evvetro.cms.core.configuration;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import ru.evvetro.cms.core.exceptions.configuration.DeserializeConfigurationException;
import ru.evvetro.cms.core.exceptions.configuration.SerializeConfigurationException;
import ru.evvetro.cms.core.util.XMLHelper;

/**
 * Device configuration serialized as an XML document that subclasses fill and parse.
 */
public abstract class XMLDeviceConfiguration implements DeviceConfiguration {

	protected abstract void fillDocument(Document document);

	protected abstract void parseDocument(Document document);

	@Override
	public String serialize() throws SerializeConfigurationException {
		try {
			// A fresh factory and builder are made on each call, so no parser state is shared
			// between calls.
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			fillDocument(document);
			return XMLHelper.documentToSting(document);
		} catch (Exception e) {
			throw new SerializeConfigurationException(e);
		}
	}

	@Override
	public void deserialize(String source) throws DeserializeConfigurationException {
		try {
			parseDocument(XMLHelper.stringToDocument(source));
		} catch (Exception e) {
			throw new DeserializeConfigurationException(e);
		}
	}
}
