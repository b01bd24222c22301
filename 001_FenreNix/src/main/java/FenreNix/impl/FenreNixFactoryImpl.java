/*
 * Creates the three model object kinds, either through the typed create methods or reflectively
 * through create, which picks one by the EClass classifier ID (0, 1 or 2) from FenreNixPackage.
 */
package FenreNix.impl;

import FenreNix.DocumentRoot;
import FenreNix.LWCPluginType;
import FenreNix.FenreNixFactory;
import FenreNix.FenreNixPackage;
import FenreNix.NodeType;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * An implementation of the model Factory.
 */
public class FenreNixFactoryImpl extends EFactoryImpl implements FenreNixFactory {
	/**
	 * Any other classifier ID, such as that of a class from another package, throws
	 * IllegalArgumentException naming the class.
	 */
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
			case FenreNixPackage.DOCUMENT_ROOT :
				return (EObject) createDocumentRoot();
			case FenreNixPackage.LWC_PLUGIN_TYPE :
				return (EObject) createLWCPluginType();
			case FenreNixPackage.NODE_TYPE :
				return (EObject) createNodeType();
			default :
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	public DocumentRoot createDocumentRoot() {
		DocumentRootImpl documentRoot = new DocumentRootImpl();
		return documentRoot;
	}

	public LWCPluginType createLWCPluginType() {
		LWCPluginTypeImpl lwcPluginType = new LWCPluginTypeImpl();
		return lwcPluginType;
	}

	public NodeType createNodeType() {
		NodeTypeImpl nodeType = new NodeTypeImpl();
		return nodeType;
	}

	public FenreNixPackage getFenreNixPackage() {
		// The cast fails if this factory is attached to any EPackage other than an
		// FenreNixPackage.
		return (FenreNixPackage) getEPackage();
	}

	/**
	 * A static route to the package singleton that needs no factory instance, unlike
	 * getFenreNixPackage, which returns the package this factory is attached to.
	 */
	public static FenreNixPackage getPackage() {
		return FenreNixPackage.eINSTANCE;
	}

}
