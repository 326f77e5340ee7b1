/*
 * Converts XML text into a DOM Document, and turns a whole Document or a single Element back into
 * text. Parsing reads the string through a StringReader with a default DocumentBuilderFactory.
 * Both writers share one private routine that creates a fresh identity Transformer per call and
 * writes UTF-8. The two writers differ only in whether the XML declaration is emitted.
 */
package ru.evvetro.cms.core.util;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Conversions between XML text and DOM (no indentation: readers take the first child node as the element).
 */
public class XMLHelper {

	/**
	 * A new factory and builder are made on every call; malformed text surfaces as SAXException.
	 */
	public static Document stringToDocument(String xml) throws ParserConfigurationException, SAXException, IOException {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	public static String documentToSting(Document document) throws TransformerException {
		return toString(document, false);
	}

	public static String elementToString(Element element) throws TransformerException {
		// The declaration is omitted, so the result is only the element's own markup.
		return toString(element, true);
	}

	/**
	 * Without a stylesheet the Transformer copies the node unchanged to the StringWriter, whose
	 * text is then returned.
	 */
	private static String toString(Node node, boolean omitDeclaration) throws TransformerException {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, omitDeclaration ? "yes" : "no");
		StringWriter writer = new StringWriter();
		transformer.transform(new DOMSource(node), new StreamResult(writer));
		return writer.toString();
	}
}
