package FenreNix;

import FenreNix.impl.FenreNixFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * Creates instances of the three model classes. eINSTANCE is built when this interface is first
 * initialized and is shared by all callers.
 */
public interface FenreNixFactory extends EFactory {
	/**
	 * An instance of FenreNixFactory to access its Factory API
	 */
	FenreNixFactory eINSTANCE = new FenreNixFactoryImpl();

	/**
	 * @return a new instance of DocumentRoot
	 */
	DocumentRoot createDocumentRoot();

	/**
	 * @return a new instance of LWCPluginType
	 */
	LWCPluginType createLWCPluginType();

	/**
	 * @return a new instance of NodeType
	 */
	NodeType createNodeType();

	/**
	 * @return the package supported by this factory
	 */
	FenreNixPackage getFenreNixPackage();

}
