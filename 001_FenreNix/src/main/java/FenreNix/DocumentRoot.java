package FenreNix;

import commonj.sdo.Sequence;

import java.util.Map;

/**
 * Root of an XML document in this model. The lwcPlugin and node values are kept as entries of the
 * mixed sequence, not in separate fields.
 */
public interface DocumentRoot  {
	/**
	 * @return DOCUMENT_ROOT__MIXED as a sequence
	 */
	Sequence getMixed();

	/**
	 * @return DOCUMENT_ROOT__XMLNS_PREFIX_MAP as a map
	 */
	Map getXMLNSPrefixMap();

	/**
	 * @return DOCUMENT_ROOT__XSI_SCHEMA_LOCATION as a map
	 */
	Map getXSISchemaLocation();

	/**
	 * @return DOCUMENT_ROOT__LWC_PLUGIN as a single object value instance.
	 */
	LWCPluginType getLwcPlugin();

	/**
	 * @param newLwcPlugin
	 *            The DOCUMENT_ROOT__LWC_PLUGIN to set.
	 */
	void setLwcPlugin(LWCPluginType newLwcPlugin);

	/**
	 * @return DOCUMENT_ROOT__NODE as a single object value instance.
	 */
	NodeType getNode();

	/**
	 * @param newNode
	 *            The DOCUMENT_ROOT__NODE to set.
	 */
	void setNode(NodeType newNode);

}
