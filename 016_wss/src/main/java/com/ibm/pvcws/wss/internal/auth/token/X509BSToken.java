package com.ibm.pvcws.wss.internal.auth.token;

import com.ibm.pvcws.wss.internal.WSSConstants;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;
import com.ibm.pvcws.wss.internal.util.KeyStoreSupport;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import javax.xml.namespace.QName;

/**
 * <cod>X509BSToken</cod> represents X.509 Certificate Binary Security Token.
 *
 */ 
public class X509BSToken extends WSSToken {
	private static final String clsName = X509BSToken.class.getName();	
    //================================
    //== CLASS VARIABLES
    //================================
	/** Binary X.509 certificate data.  Note: read from BinarySecurityToken. */
	private X509Certificate _cert;
	/** Raw binary data from message. */
	private byte[] _binary;


    //================================
    //== CONSTRUCTOR
    //================================
	/**
	 * X509BSToken constructor. 
	 * 
	 * @param id		Token identifier.
	 * @param cert		X509 certificate.
	 * @param type		Guaranteed token type from caller. 
	 */
	public X509BSToken(String id, X509Certificate cert, QName type) {
		if (id == null)
			_id = "";
		else
			_id = id;
		_cert = cert;
		_vtype = type;
	}
	

    //================================
    //== PUBLIC METHODS
    //================================

	/**
	 * Gets X509 certificate for authentication.
	 * 
	 * @return  X509Certificate	Binary certificate.
	 */
	public X509Certificate getCert(WSSConstants wssC) throws WSSException {
		// If cert is not null, return cert
		if (_cert != null)
			return _cert;
		// If binary value is not null, create cert and return cert
		else if (_binary != null) {
			// The decoded certificate is cached, so later calls skip decoding. An existing
			// certificate wins over the raw bytes. With neither set, the result is null.
			_cert = (X509Certificate)KeyStoreSupport.generateCertificate(_binary, wssC);
			return _cert;
		}
		// return null
		return null;
		
	}
	
	/**
	 * Sets X509 certificate in the BinarySecurityToken object.
	 * 
	 * @param cert	Binary certificate.
	 */
	public void setCert(X509Certificate cert) {
		_cert = cert;
	}

	/**
	 * Returns bytes of binary security token value.
	 * If the certificate instance is not null, return encoded value of the certificate.
	 * 
	 * @return  byte[]
	 */
	public byte[] getBytes() throws WSSException {
		// If binary value is null, and cert is not null, return encoded value of cert.
		if (_binary == null && _cert != null) {
			try {
				// The encoded form is cached. A later setCert does not clear it, so getBytes keeps
				// returning these bytes until setBytes replaces them.
				_binary = _cert.getEncoded();
			}
			catch (CertificateEncodingException x) {
				// The error message names this class and method, for example
				// "...X509BSToken.getBytes()".
				StringBuffer sb = new StringBuffer(String.valueOf(clsName)).append(".getBytes()");
				String errmsg = WSSMessages.getString("670", sb.toString());
				throw new WSSException(errmsg, x);
			}
		}
		return _binary;
	}
	
	/**
	 * Sets binary value of binary security token.
	 * 
	 * @param binary	Binary value.
	 */
	public void setBytes(byte[] binary) {
		_binary = binary;
	}
		
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("X509BSToken[tokenId=<").append(_id).append(">, ");
		QName elemName = (_elem==null)?null:_elem.qName;
		sb.append("tokenElem=<").append(elemName).append(">, ");
		if (_cert == null)
			sb.append("cert=<null>]");
		else {
			// Only the subject name is printed, not the encoded certificate.
			String tdn = _cert.getSubjectDN().getName();
			sb.append("cert=<SubjectDN=").append(tdn).append(">]");
		}
		return sb.toString();
	}
  }
