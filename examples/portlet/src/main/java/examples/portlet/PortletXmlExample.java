package examples.portlet;

import java.io.FileInputStream;

import com.ibm.rcp.internal.portletcontainer.parser.PortletXmlParser;

/**
 * Plays the portlet container deploying a portlet application: parses each portlet.xml given and prints
 * the object model, or the parse error.
 */
public class PortletXmlExample {
	public static void main(String[] args) throws Exception {
		for (int i = 0; i < args.length; i++) {
			System.out.println("== " + args[i]);
			PortletXmlParser parser = new PortletXmlParser();
			try {
				parser.parsePortletXml(new FileInputStream(args[i]), PortletXmlExample.class.getClassLoader());
				System.out.println("version " + parser.getVersionID());
				System.out.println(parser.getWebApplicationDefinition());
			} catch (Exception e) {
				System.out.println("error: " + e.getMessage());
			}
		}
	}
}
