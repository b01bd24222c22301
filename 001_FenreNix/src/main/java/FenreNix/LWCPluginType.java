package FenreNix;

import java.util.List;

/**
 * Plugin element with a unique name and an ordered list of NodeType children that it contains.
 */
public interface LWCPluginType  {
	/**
	 * @return LWC_PLUGIN_TYPE__NODE as a List of object valued instances.
	 */
	List getNode();

	/**
	 * @return LWC_PLUGIN_TYPE__UNIQUE_NAME as a single string valued instance.
	 */
	String getUniqueName();

	/**
	 * @param newUniqueName
	 *            The LWC_PLUGIN_TYPE__UNIQUE_NAME to set.
	 */
	void setUniqueName(String newUniqueName);

}
