/*
 * Builds an in-memory portlet application model from a portlet deployment descriptor by acting as
 * the SAX callback handler. startElement creates the model object for each container element and
 * records the enclosing context in currentElement. characters collects element text, and
 * endElement attaches that text to the object for the current context. When a container element
 * closes, its object is committed to its parent and the per-element fields are cleared. Callers
 * construct the parser, call parsePortletXml, then read getWebApplicationDefinition and
 * getVersionID. All parse state lives in instance fields, so one instance must not parse two
 * documents at the same time.
 */
package com.ibm.rcp.internal.portletcontainer.parser;

import com.ibm.rcp.internal.util.BundleManager;
import com.ibm.ws.portletcontainer.om.common.impl.DescriptionImpl;
import com.ibm.ws.portletcontainer.om.common.impl.DescriptionSetImpl;
import com.ibm.ws.portletcontainer.om.common.impl.DisplayNameImpl;
import com.ibm.ws.portletcontainer.om.common.impl.DisplayNameSetImpl;
import com.ibm.ws.portletcontainer.om.common.impl.LanguageSetImpl;
import com.ibm.ws.portletcontainer.om.common.impl.ParameterSetImpl;
import com.ibm.ws.portletcontainer.om.common.impl.PreferenceImpl;
import com.ibm.ws.portletcontainer.om.common.impl.PreferenceSetImpl;
import com.ibm.ws.portletcontainer.om.common.impl.SecurityRoleRefImpl;
import com.ibm.ws.portletcontainer.om.common.impl.SecurityRoleRefSetImpl;
import com.ibm.ws.portletcontainer.om.portlet.TransportGuarantee;
import com.ibm.ws.portletcontainer.om.portlet.impl.ContentTypeImpl;
import com.ibm.ws.portletcontainer.om.portlet.impl.ContentTypeSetImpl;
import com.ibm.ws.portletcontainer.om.portlet.impl.CustomPortletModeImpl;
import com.ibm.ws.portletcontainer.om.portlet.impl.CustomWindowStateImpl;
import com.ibm.ws.portletcontainer.om.portlet.impl.PortletApplicationDefinitionImpl;
import com.ibm.ws.portletcontainer.om.portlet.impl.PortletCollectionImpl;
import com.ibm.ws.portletcontainer.om.portlet.impl.PortletDefinitionImpl;
import com.ibm.ws.portletcontainer.om.portlet.impl.PortletDefinitionListImpl;
import com.ibm.ws.portletcontainer.om.portlet.impl.SecurityConstraintImpl;
import com.ibm.ws.portletcontainer.om.portlet.impl.UserAttributeImpl;
import com.ibm.ws.portletcontainer.om.portlet.impl.UserDataConstraintImpl;
import com.ibm.ws.portletcontainer.om.servlet.WebApplicationDefinition;
import com.ibm.ws.portletcontainer.om.servlet.impl.ServletDefinitionImpl;
import com.ibm.ws.portletcontainer.om.servlet.impl.ServletDefinitionListImpl;
import com.ibm.ws.portletcontainer.om.servlet.impl.ServletMappingImpl;
import com.ibm.ws.portletcontainer.om.servlet.impl.WebApplicationDefinitionImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.portlet.PortletMode;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import org.osgi.framework.BundleException;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * @todo add some more checks to ensure that required elements are available
 * 
 */
public class PortletXmlParser extends DefaultHandler {

	/**
	 * Wrapper for a SAXParser object. This object will be reused when
	 * parse is called multiple times.
	 */
	protected SAXParser saxParser = null;
	/**
	 * Integer part of the portlet-app version attribute, for example "1.0" gives 1; it stays -1
	 * when that attribute is absent.
	 */
	private int versionID = -1;

	/**
	 * Class loader passed in by parsePortletXml; it is later handed to each portlet's language set
	 * and to preference validator loading.
	 */
	private ClassLoader loader = null;

	public static final String PORTLET_DTD_PUBLIC_ID = "-//Sun Microsystems, Inc.//DTD PortletApplication 1.0//EN";
	public static final String PORTLETAPP_DTD_RESOURCE_PATH = "/com/ibm/ws/portletcontainer/xml/portlet-app_1_0.xsd";

	/**
	 * Context codes for currentElement, telling endElement which container the leaf text belongs
	 * to. display-name, description, title and the other leaf elements never change the context
	 * themselves.
	 */
	private static final byte CURR_ELEM_PORTLETAPP = 0;
	private static final byte CURR_ELEM_PORTLET = 1;
	private static final byte CURR_ELEM_PORTLET_SUPPORTS = 2;
	private static final byte CURR_ELEM_PORTLET_INFO = 3;
	private static final byte CURR_ELEM_PORTLET_INIT_PARM = 4;
	private static final byte CURR_ELEM_PORTLET_PREFS = 5;
	private static final byte CURR_ELEM_PORTLETAPP_USERATTRS = 6;
	private static final byte CURR_ELEM_PORTLETAPP_CUSTOMMODE = 7;
	private static final byte CURR_ELEM_PORTLETAPP_CUSTOMWINDOWSTATE = 8;
	private static final byte CURR_ELEM_SEC_CONSTRAINTS = 9;
	private static final byte CURR_ELEM_DATA_CONSTRAINTS = 10;
	private static final byte CURR_ELEM_SEC_ROLE_REF = 11;
	private static final byte CURR_ELEM_PORTLET_COLLECTION = 12;

	private byte currentElement = -1;
	/**
	 * Text buffer for the element being read; startElement replaces it and endElement nulls it.
	 * Text after a child's end tag is therefore dropped, so only leaf element text is captured
	 * reliably.
	 */
	private StringBuffer chars = null;

	private WebApplicationDefinitionImpl root;
	private PortletApplicationDefinitionImpl current_portletapp;
	private ServletDefinitionImpl current_portletservlet;
	private PortletDefinitionImpl current_portlet;
	private ContentTypeImpl current_contenttype;
	private PreferenceSetImpl current_portletprefs;
	private ParameterSetImpl current_portletinitparamset;
	private DisplayNameSetImpl current_displayNameSet;
	private DescriptionSetImpl current_descriptionSet;
	/**
	 * Holds the portlet-level description set while an init-param or security-role-ref is open, so
	 * nested descriptions go into their own set; it is restored when that element closes.
	 */
	private DescriptionSetImpl outer_descriptionSet;
	private UserAttributeImpl current_userAttribute;
	private CustomPortletModeImpl current_customPortletMode;
	private CustomWindowStateImpl current_customWindowState;
	private SecurityConstraintImpl current_securityConstraint;
	private UserDataConstraintImpl current_userDataConstraint;
	private SecurityRoleRefImpl current_securityRoleRef;
	private SecurityRoleRefSetImpl current_securityRoleRefSet;
	private PortletCollectionImpl current_portletCollection;

	private ArrayList<Locale> current_supportedLocales;

	private ArrayList<String> current_preferenceValues;
	private ArrayList<UserAttributeImpl> current_userAttributes;
	private ArrayList<CustomPortletModeImpl> current_customPortletModes;
	private ArrayList<CustomWindowStateImpl> current_customWindowStates;
	private ArrayList<SecurityConstraintImpl> current_securityConstraints;
	private ArrayList<String> current_securePortlets;

	private String current_language_title;
	private String current_language_shorttitle;
	private String current_language_keywords;
	private String resource_bundle_name;

	private String current_param_name;
	private String current_param_value;
	private String current_locale;
	private Integer current_expirationCache;
	private boolean current_portletpref_readOnly = false;

	/**
	 * Creates the SAX parser once per instance; configuration and SAX failures are rethrown
	 * wrapped in a plain Exception.
	 */
	public PortletXmlParser() throws Exception {
		try {
			saxParser = ParserFactory.newSAXParser(false, true);
		} catch (javax.xml.parsers.ParserConfigurationException pce) {
			throw new Exception(pce);
		} catch (org.xml.sax.SAXException se) {
			throw new Exception(se);
		}
	}

	/**
	 * 
	 * @param is
	 * @param loader
	 * @throws Exception
	 */
	public void parsePortletXml(InputStream is, ClassLoader loader) throws Exception {
		// Stored before parsing because endElement needs the loader for language sets and
		// preference validators.
		this.loader = loader;
		try {
			// Runs the parse with this object as the handler, filling root through the callbacks
			// below.
			ParserFactory.parseDocument(saxParser, is, this);
		} catch (SAXException e) {
			// unwrap exception
			if (e.getCause() != null)
				throw new Exception(e.getCause());
			throw new Exception(e);
		} catch (IOException e) {
			throw new Exception(e);
		} finally {
			// The stream is closed on both success and failure, and a failure to close is ignored,
			// so callers must not reuse the stream.
			try {
				is.close();
			} catch (IOException ioe) {
			}
		}
	}

	/**
	 * @todo check/apply namespace
	 */
	@Override
	public void startElement(String namespaceURI, String localName, String elementName, Attributes attrs) throws SAXException {
		// A fresh buffer per start tag means text from a previous sibling or parent never leaks
		// into this element's value.
		chars = new StringBuffer();
		if (elementName.equals("portlet-app")) {
			currentElement = CURR_ELEM_PORTLETAPP;
			// Creates the two root objects and links them both ways; everything parsed later hangs
			// off these.
			root = new WebApplicationDefinitionImpl();
			current_portletapp = new PortletApplicationDefinitionImpl();
			current_portletapp.setWebApplicationDefinition(root);
			if (attrs != null)
				for (int i = 0; i < attrs.getLength(); i++) {
					if (attrs.getQName(i).equalsIgnoreCase("id"))
						current_portletapp.setAppId(attrs.getValue(i));
					if (attrs.getQName(i).equalsIgnoreCase("version")) {
						current_portletapp.setVersion(attrs.getValue(i));
						// Throws NumberFormatException for non-numeric text; a value such as "2.5"
						// is truncated to 2.
						versionID = (int) Float.parseFloat(attrs.getValue(i));
					}
				}
			root.setPortletApplicationDefinition(current_portletapp);
		} else if (elementName.equals("portlet")) {
			currentElement = CURR_ELEM_PORTLET;
			current_supportedLocales = new ArrayList<Locale>();
			current_portlet = new PortletDefinitionImpl();
			current_portletservlet = new ServletDefinitionImpl();
			// Reset here rather than at the end of a portlet, so a portlet without resource-bundle
			// never inherits the previous portlet's bundle name.
			resource_bundle_name = null;
			current_portlet.setPortletApplicationDefinition(current_portletapp);
			current_portlet.setServletDefinition(current_portletservlet);
			if (attrs != null)
				for (int i = 0; i < attrs.getLength(); i++) {
					if (attrs.getQName(i).equalsIgnoreCase("id"))
						current_portlet.setId(attrs.getValue(i));
				}
			// Each portlet gets its own servlet definition, registered in root's servlet list when
			// the portlet closes.
			current_portletservlet.setWebApplicationDefinition(root);
		} else if (elementName.equals("supports")) {
			currentElement = CURR_ELEM_PORTLET_SUPPORTS;
			current_contenttype = new ContentTypeImpl();
			// VIEW is always supported, so it is added up front, and the portlet-mode handler
			// skips any explicit view entry.
			current_contenttype.addPortletMode(PortletMode.VIEW);
			ContentTypeSetImpl contentTypeSetImpl = (ContentTypeSetImpl) current_portlet.getContentTypeSet();
			// The content type joins the portlet's set immediately; mime-type and portlet-mode
			// values read later update this same object.
			contentTypeSetImpl.add(current_contenttype);
		} else if (elementName.equals("portlet-info")) {
			currentElement = CURR_ELEM_PORTLET_INFO;
		} else if (elementName.equals("init-param")) {
			currentElement = CURR_ELEM_PORTLET_INIT_PARM;
			// The parameter set is shared by every init-param of one portlet and is only discarded
			// when the portlet closes.
			if (current_portletinitparamset == null)
				current_portletinitparamset = new ParameterSetImpl();
			// Saves the portlet's description set and starts empty, so this parameter's
			// descriptions stay separate from the portlet's.
			outer_descriptionSet = current_descriptionSet;
			current_descriptionSet = null;
			current_param_name = null;
			current_param_value = null;
		} else if (elementName.equals("preference")) {
			currentElement = CURR_ELEM_PORTLET_PREFS;
			if (current_portletprefs == null)
				current_portletprefs = new PreferenceSetImpl();
			current_param_name = null;
			current_param_value = null;
			// A new list for each preference, which value elements append to until the preference
			// closes.
			current_preferenceValues = new ArrayList<String>();
		} else if (elementName.equals("user-attribute")) {
			currentElement = CURR_ELEM_PORTLETAPP_USERATTRS;
			if (current_userAttributes == null)
				current_userAttributes = new ArrayList<UserAttributeImpl>();
			if (current_userAttribute == null)
				current_userAttribute = new UserAttributeImpl();
			current_param_name = null;
		} else if (elementName.equals("display-name")) {
			if (current_displayNameSet == null)
				current_displayNameSet = new DisplayNameSetImpl();
			if ((attrs != null) && (attrs.getLength() > 0)) {
				// The xml:lang value is kept in current_locale until the matching end tag turns it
				// into a Locale and clears it.
				int index = attrs.getIndex("xml:lang");
				if (index != -1) {
					current_locale = attrs.getValue(index);
				}
			}
		} else if (elementName.equals("description")) {
			if (current_descriptionSet == null)
				current_descriptionSet = new DescriptionSetImpl();
			if ((attrs != null) && (attrs.getLength() > 0)) {
				int index = attrs.getIndex("xml:lang");
				if (index != -1) {
					current_locale = attrs.getValue(index);
				}
			}
		} else if (elementName.equals("custom-portlet-mode")) {
			currentElement = CURR_ELEM_PORTLETAPP_CUSTOMMODE;
			if (current_customPortletModes == null)
				current_customPortletModes = new ArrayList<CustomPortletModeImpl>();
			if (current_customPortletMode == null)
				current_customPortletMode = new CustomPortletModeImpl();
		} else if (elementName.equals("custom-window-state")) {
			currentElement = CURR_ELEM_PORTLETAPP_CUSTOMWINDOWSTATE;
			if (current_customWindowStates == null)
				current_customWindowStates = new ArrayList<CustomWindowStateImpl>();
			if (current_customWindowState == null)
				current_customWindowState = new CustomWindowStateImpl();
		} else if (elementName.equals("security-constraint")) {
			currentElement = CURR_ELEM_SEC_CONSTRAINTS;
			if (current_securityConstraints == null)
				current_securityConstraints = new ArrayList<SecurityConstraintImpl>();
			if (current_securityConstraint == null)
				current_securityConstraint = new SecurityConstraintImpl();
		} else if (elementName.equals("user-data-constraint")) {
			currentElement = CURR_ELEM_DATA_CONSTRAINTS;
			if (current_userDataConstraint == null)
				current_userDataConstraint = new UserDataConstraintImpl();
		} else if (elementName.equals("security-role-ref")) {
			currentElement = CURR_ELEM_SEC_ROLE_REF;
			if (current_securityRoleRefSet == null)
				current_securityRoleRefSet = new SecurityRoleRefSetImpl();
			if (current_securityRoleRef == null)
				current_securityRoleRef = new SecurityRoleRefImpl();
			// Same save-and-restore of the description set as for init-param, so role descriptions
			// stay out of the portlet's descriptions.
			outer_descriptionSet = current_descriptionSet;
			current_descriptionSet = null;
		} else if (elementName.equals("portlet-collection")) {
			currentElement = CURR_ELEM_PORTLET_COLLECTION;
			if (current_portletCollection == null)
				current_portletCollection = new PortletCollectionImpl();
			if (current_securePortlets == null)
				current_securePortlets = new ArrayList<String>();
		}
	}

	/**
	 * Appends each character, because SAX may deliver one element's text in several calls; text
	 * outside an open element is dropped while chars is null.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		for (int i = 0; i < length; i++) {
			if (chars != null) {
				chars.append(ch[start + i]);
			}
		}
	}

	public void endElement(String namespaceURI, String localName, String elementName) throws SAXException {
		// @todo check all switch statements for missing breaks
		// @todo check default: statement for all elements

		// parse display name for portlets and security constraints
		if (elementName.equals("display-name")) {
			// Display names are recorded only in portlet or security-constraint context; elsewhere
			// the text is ignored, though the set was already created at start.
			switch (currentElement) {
				case CURR_ELEM_PORTLET:
				case CURR_ELEM_SEC_CONSTRAINTS:
					DisplayNameImpl displayName = new DisplayNameImpl();
					displayName.setDisplayName(chars.toString().trim());
					if (current_locale != null) {
						// The whole xml:lang value becomes the language part of the Locale, with
						// no country split.
						Locale locale = new Locale(current_locale);
						displayName.setLocale(locale);
						current_locale = null;
					}
					current_displayNameSet.add(displayName);
					break;
			}
		} else if (elementName.equals("description")) {
			// Descriptions go into whichever set is current, which for init-param and
			// security-role-ref is the nested set started at their start tag.
			switch (currentElement) {
				case CURR_ELEM_PORTLET:
				case CURR_ELEM_PORTLET_INIT_PARM:
				case CURR_ELEM_PORTLETAPP_USERATTRS:
				case CURR_ELEM_PORTLETAPP_CUSTOMMODE:
				case CURR_ELEM_PORTLETAPP_CUSTOMWINDOWSTATE:
				case CURR_ELEM_DATA_CONSTRAINTS:
				case CURR_ELEM_SEC_ROLE_REF:
					DescriptionImpl desc = new DescriptionImpl();
					desc.setDescription(chars.toString().trim());
					if (current_locale != null) {
						Locale locale = new Locale(current_locale);
						desc.setLocale(locale);
						current_locale = null;
					}
					current_descriptionSet.add(desc);
					break;
			}
		} else if (elementName.equals("portlet-name")) {
			switch (currentElement) {
				case CURR_ELEM_PORTLET:
					current_portlet.setName(chars.toString().trim());
					ServletMappingImpl mapping = new ServletMappingImpl();
					// Each portlet's servlet is mapped to "/" plus its name, for example "Hello"
					// becomes "/Hello".
					mapping.setUrlPattern(new StringBuffer("/").append(chars.toString().trim()).toString());
					current_portletservlet.setServletMapping(mapping);
					break;
				case CURR_ELEM_PORTLET_COLLECTION:
					if (current_securePortlets != null)
						current_securePortlets.add(chars.toString().trim());
					break;
			}
		} else if (elementName.equals("portlet-class")) {
			switch (currentElement) {
				case CURR_ELEM_PORTLET:
					current_portlet.setClassName(chars.toString().trim());
					// For the Faces portlet class named here, the JSF servlet bundle is started,
					// and a failure to start it is ignored.
					if (current_portlet.getClassName().equalsIgnoreCase("com.ibm.faces.portlet.FacesPortlet")) {
						try {
							BundleManager.start("com.ibm.pvc.servlet.jsf");
						} catch (BundleException be) {
						}
					}
					break;
			}
		} else if (elementName.equals("mime-type")) {
			switch (currentElement) {
				case CURR_ELEM_PORTLET_SUPPORTS:
					current_contenttype.setContentType(chars.toString().trim());
			}
		} else if (elementName.equals("portlet-mode")) {
			switch (currentElement) {
				case CURR_ELEM_PORTLET_SUPPORTS:
					// Modes are compared case-insensitively against VIEW, so "view" or "VIEW" is
					// not added twice, while "edit" becomes new PortletMode("edit").
					if (!chars.toString().trim().equalsIgnoreCase(PortletMode.VIEW.toString()))
						current_contenttype.addPortletMode(new PortletMode(chars.toString().trim())); break;
				case CURR_ELEM_PORTLETAPP_CUSTOMMODE:
					if (current_customPortletMode != null)
						current_customPortletMode.setModeName(chars.toString().trim());
			}
		} else if (elementName.equals("supported-locale")) {
			switch (currentElement) {
				case CURR_ELEM_PORTLET:
					String locale = chars.toString().trim();
					// "en_US" splits into two tokens and becomes Locale("en", "US"); text without
					// an underscore, such as "en", becomes a language-only Locale. Text with more
					// than two tokens, or with only one token such as "_US", adds nothing.
					if (locale.indexOf('_') != -1) {
						StringTokenizer tokens = new StringTokenizer(locale, "_");
						if (tokens.countTokens() == 2) {
							String lang = tokens.nextToken();
							String country = tokens.nextToken();
							current_supportedLocales.add(new Locale(lang, country));
						}
					} else
						current_supportedLocales.add(new Locale(locale));
					break;
			}
		} else if (elementName.equals("resource-bundle")) {
			switch (currentElement) {
				case CURR_ELEM_PORTLET:
					resource_bundle_name = chars.toString().trim();
			}
		} else if (elementName.equals("portlet-info")) {
			// Returns to portlet context, so title, short-title and keywords are only captured
			// inside portlet-info.
			currentElement = CURR_ELEM_PORTLET;
		} else if (elementName.equals("title")) {
			switch (currentElement) {
				case CURR_ELEM_PORTLET_INFO:
					current_language_title = chars.toString().trim();
			}
		} else if (elementName.equals("short-title")) {
			switch (currentElement) {
				case CURR_ELEM_PORTLET_INFO:
					current_language_shorttitle = chars.toString().trim();
			}
		} else if (elementName.equals("keywords")) {
			switch (currentElement) {
				case CURR_ELEM_PORTLET_INFO:
					current_language_keywords = chars.toString().trim();
			}
		} else if (elementName.equals("supports")) {
			// Closing supports ends edits to this content type and returns to portlet context for
			// the following elements.
			current_contenttype = null;
			currentElement = CURR_ELEM_PORTLET;
		} else if (elementName.equals("portlet")) {
			LanguageSetImpl langSetImpl = new LanguageSetImpl();
			// The language set is built from the locales, titles, keywords and bundle name
			// gathered while the portlet was open, plus the parse loader.
			langSetImpl.init(current_supportedLocales, current_language_title, current_language_shorttitle, current_language_keywords, resource_bundle_name,
							 loader);
			current_portlet.setLanguageSet(langSetImpl);

			if (current_displayNameSet != null)
				current_portlet.setDisplayNames(current_displayNameSet);
			if (current_descriptionSet != null)
				current_portlet.setDescriptions(current_descriptionSet);
			if (current_portletprefs != null)
				current_portlet.setPreferenceSet(current_portletprefs);
			if (current_portletinitparamset != null)
				current_portlet.setInitParameterSet(current_portletinitparamset);
			if (current_securityRoleRefSet != null)
				current_portlet.setSecurityRoleRefs(current_securityRoleRefSet);
			if (current_expirationCache != null)
				current_portlet.setExpirationCache(current_expirationCache);

			((ServletDefinitionListImpl) root.getServletDefinitionList()).add(current_portletservlet);
			((PortletDefinitionListImpl) current_portletapp.getPortletDefinitionList()).add(current_portlet);

			// Clears every per-portlet value so the next portlet starts empty and its lazily
			// created sets are new objects.
			current_portletprefs = null;
			current_portlet = null;
			current_portletinitparamset = null;
			current_portletservlet = null;
			current_displayNameSet = null;
			current_descriptionSet = null;
			current_securityRoleRefSet = null;
			current_expirationCache = null;
			current_supportedLocales = null;
			current_language_title = null;
			current_language_shorttitle = null;
			current_language_keywords = null;
			// Back to application context, so later elements such as user-attribute are not
			// treated as portlet children.
			currentElement = CURR_ELEM_PORTLETAPP;
		} else if (elementName.equals("portlet-app")) {
			// Only non-empty lists are attached; an application without these elements keeps
			// whatever defaults its definition object has.
			if ((current_userAttributes != null) && (current_userAttributes.size() > 0))
				current_portletapp.setUserAttributes(current_userAttributes);
			if ((current_customPortletModes != null) && (current_customPortletModes.size() > 0))
				current_portletapp.setCustomPortletModes(current_customPortletModes);
			if ((current_customWindowStates != null) && (current_customWindowStates.size() > 0))
				current_portletapp.setCustomWindowStates(current_customWindowStates);
			if ((current_securityConstraints != null) && (current_securityConstraints.size() > 0))
				current_portletapp.setSecurityConstraints(current_securityConstraints);
			current_userAttributes = null;
			current_customPortletModes = null;
			current_customWindowStates = null;
			current_securityConstraints = null;
		} else if (elementName.equals("name")) {
			// Recorded in any context; init-param, preference and user-attribute each read it when
			// they close.
			current_param_name = chars.toString().trim();
		} else if (elementName.equals("value")) {
			switch (currentElement) {
				case CURR_ELEM_PORTLET_INIT_PARM:
					// For init-param only the last value is kept, while preferences collect every
					// value, so values "a" and "b" give the list [a, b].
					current_param_value = chars.toString().trim(); break;
				case CURR_ELEM_PORTLET_PREFS:
					current_param_value = chars.toString().trim();
					current_preferenceValues.add(current_param_value);
			}
		} else if (elementName.equals("init-param")) {
			// Adds the name/value pair with its own description set, which may be null, then
			// restores the portlet's description set saved at start.
			current_portletinitparamset.add(current_param_name, current_param_value).setDescriptions(current_descriptionSet);
			current_descriptionSet = outer_descriptionSet;
		} else if (elementName.equals("preference")) {
			// A preference with no value elements is added by name only.
			if (current_preferenceValues.size() > 0)
				current_portletprefs.add(current_param_name, current_preferenceValues);
			else
				current_portletprefs.add(current_param_name);
			if (current_portletpref_readOnly == true) {
				// The read-only flag is applied to every preference in the set whose name matches
				// case-insensitively, not only the one just added.
				Iterator prefIter = current_portletprefs.iterator();
				PreferenceImpl pref = null;
				while (prefIter.hasNext()) {
					pref = (PreferenceImpl) prefIter.next();
					if (pref.getName().equalsIgnoreCase(current_param_name))
						pref.setReadOnly(current_portletpref_readOnly);
				}
			}
			current_preferenceValues = null;
			// Reset so the next preference defaults to writable.
			current_portletpref_readOnly = false;
		} else if (elementName.equals("user-attribute")) {
			if ((current_param_name != null) && (current_userAttribute != null)) {
				current_userAttribute.setName(current_param_name);
			}
			if (current_descriptionSet != null)
				current_userAttribute.setDescriptions(current_descriptionSet);
			// After this the attribute and description set are cleared, so the next user-attribute
			// starts with new objects.
			current_userAttributes.add(current_userAttribute);
			current_userAttribute = null;
			current_descriptionSet = null;
		} else if (elementName.equals("read-only")) {
			switch (currentElement) {
				case CURR_ELEM_PORTLET_PREFS:
					// The text "true" in any case gives true; any other text gives false.
					Boolean readOnly = new Boolean(chars.toString().trim());
					current_portletpref_readOnly = readOnly.booleanValue();
					readOnly = null;
					break;
			}
		} else if (elementName.equals("preferences-validator")) {
			switch (currentElement) {
				case CURR_ELEM_PORTLET_PREFS:
					if (current_portletprefs != null)
						current_portletprefs.loadPreferenceValidator(chars.toString().trim(), this.loader);
					break;
			}
		} else if (elementName.equals("window-state")) {
			switch (currentElement) {
				case CURR_ELEM_PORTLETAPP_CUSTOMWINDOWSTATE:
					if (current_customWindowState != null)
						current_customWindowState.setStateName(chars.toString().trim());
					break;
			}
		} else if (elementName.equals("custom-window-state")) {
			// The window state takes whatever description set is current, possibly null, and that
			// set is then cleared for the next element.
			current_customWindowState.setDescriptions(current_descriptionSet);
			current_descriptionSet = null;
			current_customWindowStates.add(current_customWindowState);
			current_customWindowState = null;
		} else if (elementName.equals("custom-portlet-mode")) {
			current_customPortletMode.setDescriptions(current_descriptionSet);
			current_descriptionSet = null;
			current_customPortletModes.add(current_customPortletMode);
			current_customPortletMode = null;
		} else if (elementName.equals("security-constraint")) {
			// The constraint takes the display names read in security-constraint context, then all
			// its parts are cleared for the next constraint.
			if (current_displayNameSet != null)
				current_securityConstraint.setDisplayNames(current_displayNameSet);
			if (current_portletCollection != null)
				current_securityConstraint.setPortletCollection(current_portletCollection);
			if (current_userDataConstraint != null)
				current_securityConstraint.setUserDataConstraint(current_userDataConstraint);
			current_securityConstraints.add(current_securityConstraint);
			current_displayNameSet = null;
			current_portletCollection = null;
			current_userDataConstraint = null;
			current_securityConstraint = null;
		} else if (elementName.equals("portlet-collection")) {
			// Names are looked up among portlets whose end tag has already been processed; names
			// that match no portlet are skipped.
			PortletDefinitionListImpl allPortletList = (PortletDefinitionListImpl) current_portletapp.getPortletDefinitionList();
			if ((current_securePortlets != null) && (current_securePortlets.size() > 0)) {
				PortletDefinitionListImpl securePortletList = new PortletDefinitionListImpl();
				Iterator iter = current_securePortlets.iterator();
				String portletName;
				PortletDefinitionImpl portletDef;
				while (iter.hasNext()) {
					portletName = (String) iter.next();
					portletDef = (PortletDefinitionImpl) allPortletList.getByName(portletName);
					if (portletDef != null)
						securePortletList.add(portletDef);
				}
				// When no names were collected, the collection is left without a portlet list.
				if (current_portletCollection != null)
					current_portletCollection.setPortletDefinitionList(securePortletList);
			}
			current_securePortlets = null;
		} else if (elementName.equals("transport-guarantee")) {
			String transportGuarantee = chars.toString().trim();
			// Matched case-insensitively against the three guarantee values; text matching none
			// leaves the constraint unchanged.
			if (transportGuarantee.equalsIgnoreCase(TransportGuarantee.NONE.toString()))
				current_userDataConstraint.setTransportGuarantee(TransportGuarantee.NONE);
			if (transportGuarantee.equalsIgnoreCase(TransportGuarantee.CONFIDENTIAL.toString()))
				current_userDataConstraint.setTransportGuarantee(TransportGuarantee.CONFIDENTIAL);
			if (transportGuarantee.equalsIgnoreCase(TransportGuarantee.INTEGRAL.toString()))
				current_userDataConstraint.setTransportGuarantee(TransportGuarantee.INTEGRAL);
		} else if (elementName.equals("user-data-constraint")) {
			if (current_descriptionSet != null)
				current_userDataConstraint.setDescriptions(current_descriptionSet);
			current_descriptionSet = null;
		} else if (elementName.equals("role-name")) {
			if (current_securityRoleRef != null)
				current_securityRoleRef.setRoleName(chars.toString().trim());
		} else if (elementName.equals("role-link")) {
			if (current_securityRoleRef != null)
				current_securityRoleRef.setRoleLink(chars.toString().trim());
		} else if (elementName.equals("security-role-ref")) {
			if (current_descriptionSet != null)
				current_securityRoleRef.setDescriptions(current_descriptionSet);
			// Restores the portlet-level description set saved when this element started.
			current_descriptionSet = outer_descriptionSet;
			current_securityRoleRefSet.add(current_securityRoleRef);
			current_securityRoleRef = null;
		} else if (elementName.equals("expiration-cache")) {
			// Throws NumberFormatException for non-integer text; "-1" becomes -1. The value is
			// applied when the portlet closes.
			current_expirationCache = new Integer(chars.toString().trim());
		}

		// Nulling the buffer makes characters drop any text that arrives before the next start
		// tag.
		chars = null;
	}

	/**
	 * does resolve the portlet.dtd which is located inside this bundle
	 */
	@Override
	public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
		// Resolves the portlet DTD public identifier to the schema bundled on the class path, so
		// no network fetch is made for it.
		InputSource isrc = null;
		String resourcePath = null;

		// provide local access for portlet dtd
		if (PORTLET_DTD_PUBLIC_ID.equals(publicId)) {
			resourcePath = PORTLETAPP_DTD_RESOURCE_PATH;
			if (resourcePath != null) {
				InputStream input = this.getClass().getResourceAsStream(resourcePath);
				if (input == null)
					throw new SAXException("jsp error internal dtd not found");
				isrc = new InputSource(input);
			}
		} else {
			// other external entities are not fetched
			return new InputSource(new StringReader(""));
		}
		return isrc;
	}

	/**
	 * Returns null until a portlet-app element has been parsed.
	 */
	public WebApplicationDefinition getWebApplicationDefinition() {
		return root;
	}

	public int getVersionID() {
		return versionID;
	}
}
