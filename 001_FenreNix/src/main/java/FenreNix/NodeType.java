package FenreNix;

import java.util.List;

/**
 * A topology node with four string attributes and a list of child nodes, so nodes nest to any
 * depth. The package metadata marks that list as a containment reference list, so each node has at
 * most one parent.
 */
public interface NodeType  {
	/**
	 * @return NODE_TYPE__NODE as a List of object valued instances.
	 */
	List getNode();

	/**
	 * @return NODE_TYPE__URL_POINTER as a single string valued instance.
	 */
	String getURLPointer();

	/**
	 * @param newURLPointer
	 *            The NODE_TYPE__URL_POINTER to set.
	 */
	void setURLPointer(String newURLPointer);

	/**
	 * @return NODE_TYPE__PORTLET as a single string valued instance.
	 */
	String getPortlet();

	/**
	 * @param newPortlet
	 *            The NODE_TYPE__PORTLET to set.
	 */
	void setPortlet(String newPortlet);

	/**
	 * @return NODE_TYPE__NAME as a single string valued instance.
	 */
	String getName();

	/**
	 * @param newName
	 *            The NODE_TYPE__NAME to set.
	 */
	void setName(String newName);

	/**
	 * @return NODE_TYPE__ROLE as a single string valued instance.
	 */
	String getROLE();

	/**
	 * @param newROLE
	 *            The NODE_TYPE__ROLE to set.
	 */
	void setROLE(String newROLE);

}
