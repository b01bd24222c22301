/*
 * Creates SAX parsers configured for validation and namespaces, and runs one on an input stream
 * with a handler.
 */
package com.ibm.rcp.internal.portletcontainer.parser;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Creates the SAX parsers of the portlet container and runs them on a document.
 */
public class ParserFactory {

	/**
	 * Each call makes a new factory, so parsers share no settings; the flags map directly to the
	 * factory's options.
	 */
	public static SAXParser newSAXParser(boolean validating, boolean namespaceAware) throws ParserConfigurationException, SAXException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setValidating(validating);
		factory.setNamespaceAware(namespaceAware);
		return factory.newSAXParser();
	}

	/**
	 * The stream is wrapped without a system id, so relative references in the document have no
	 * base.
	 */
	public static void parseDocument(SAXParser parser, InputStream is, DefaultHandler handler) throws SAXException, IOException {
		parser.parse(new InputSource(is), handler);
	}
}
