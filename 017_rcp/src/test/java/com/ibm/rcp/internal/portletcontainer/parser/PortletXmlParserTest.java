/*
 * Parses the example portlet.xml files with PortletXmlParser and compares the model's toString
 * output piece by piece. The last test feeds a malformed document and checks that the SAX error
 * comes back as the cause, with the element named in the message.
 */
package com.ibm.rcp.internal.portletcontainer.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;

import org.junit.jupiter.api.Test;
import org.xml.sax.SAXParseException;

/** Parses the example's portlet.xml files (examples/portlet) into the object model. */
class PortletXmlParserTest {

	/**
	 * The path is relative to the working directory. Every parsed example must report version id
	 * 1.
	 */
	private static String parse(String file) throws Exception {
		PortletXmlParser parser = new PortletXmlParser();
		parser.parsePortletXml(new FileInputStream("../examples/portlet/" + file), PortletXmlParserTest.class.getClassLoader());
		assertEquals(1, parser.getVersionID());
		return parser.getWebApplicationDefinition().toString();
	}

	@Test
	void richPortletXmlGivesEveryValueItsElement() throws Exception {
		String model = parse("portlet-rich.xml");
		// The model text starts with the servlet paths and then the application's id and version.
		assertTrue(model.startsWith("web-app servlets [/Accounts, /Rates]\nportlet-app id=bank version=1.0\n"), model);
		assertTrue(model.contains("portlet Accounts id=p1 class=examples.portlet.AccountsPortlet servlet=/Accounts\n"
			+ "    descriptions [en:Account overview]\n    display-names [de:Konten]\n    init-params [rows=20 [Rows per page]]\n"
			+ "    expiration-cache 300\n    supports [text/html [view, edit, help]]\n"
			+ "    languages [en: title=Accounts, short-title=Acc, keywords=bank,accounts, de_DE: title=Accounts, short-title=Acc, keywords=bank,accounts]\n"
			+ "    preferences [currency=[EUR, USD] read-only, layout=null] validator examples.portlet.CurrencyValidator (not loaded)\n"
			+ "    security-role-refs [role-ref clerk->employee [Bank clerks]]\n"
			+ "  portlet Rates id=null class=examples.portlet.RatesPortlet servlet=/Rates\n    descriptions null\n"), model);
		// The application-level sections come last, after every portlet.
		assertTrue(model.endsWith("  user-attributes [user.name.given [Given name]]\n  custom-portlet-modes [config [Set the portlet up]]\n"
			+ "  custom-window-states [half [Half the page]]\n"
			+ "  security-constraints [constraint [Secure accounts] portlets [Accounts] CONFIDENTIAL [Encrypted]]"), model);
	}

	@Test
	void minimalPortletXml() throws Exception {
		String model = parse("portlet-minimal.xml");
		assertTrue(model.contains("portlet Hello id=null class=examples.portlet.HelloPortlet servlet=/Hello\n"), model);
		// Missing optional values print as null, such as short-title and keywords.
		assertTrue(model.contains("supports [text/html [view]]\n    languages [en: title=Hello, short-title=null, keywords=null]"), model);
	}

	@Test
	void malformedPortletXmlGivesItsSaxError() throws Exception {
		// The portlet element is never closed, so parsing fails; a null class loader is passed
		// because parsing stops before one could be used.
		Exception e = assertThrows(Exception.class, () -> new PortletXmlParser()
			.parsePortletXml(new ByteArrayInputStream("<portlet-app version=\"1.0\"><portlet></portlet-app>".getBytes()), null));
		assertTrue(e.getCause() instanceof SAXParseException, String.valueOf(e.getCause()));
		// The message must name the unclosed element in quotes.
		assertTrue(e.getMessage().contains("\"portlet\""), e.getMessage());
	}
}
