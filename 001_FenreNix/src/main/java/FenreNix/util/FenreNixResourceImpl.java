package FenreNix.util;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceImpl;

/**
 * <!-- begin-user-doc -->
 * The <b>Resource </b> associated with the package.
 * <!-- end-user-doc -->
 * @see FenreNix.util.FenreNixResourceFactoryImpl
 * @generated
 */
public class FenreNixResourceImpl extends XMLResourceImpl {

	/**
	 * Creates an instance of the resource.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public FenreNixResourceImpl(URI uri) {
        super(uri);
    }

} //FenreNixResourceImpl
