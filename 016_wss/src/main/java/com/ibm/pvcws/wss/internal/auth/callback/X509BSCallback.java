/*
 * Carries an X.509 certificate, its encoded bytes, a key store path and a key alias between a
 * callback handler and its caller, with each field written and read through plain accessors.
 */
package com.ibm.pvcws.wss.internal.auth.callback;

import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import javax.security.auth.callback.Callback;

public class X509BSCallback implements Callback {
    private final static String clsName = X509BSCallback.class.getName();

    static String copyright () {
        return "\n\n(C) Copyright Example Corp. 2003, 2005.\n\n";
    }

    // the X509 certificate set in this callback
    private X509Certificate  _cert = null;
    // the binary content of the certificate
    private byte[]   _binary = null;
    // the key store path
    private String   _kspath = null;
    //the key alias
    private String  _alias = null;

    public void setCert (X509Certificate x509Cert) {
        _cert = x509Cert;
    }

    public X509Certificate getCert () {
        return _cert;
    }

    public void setBinary (byte[] binary) {
        _binary = binary;
    }

    /**
     * Encodes lazily: when no bytes were set but a certificate was, getEncoded() fills _binary
     * once and later calls return that same array. Bytes set through setBinary take precedence
     * even if they differ from the certificate, and null comes back when neither field is set.
     */
    public byte[] getBinary () throws WSSException {
        if (_binary == null && _cert != null) {
            try {
                _binary = _cert.getEncoded();
            }
            catch (CertificateEncodingException cee) {
                String msg = WSSMessages.getString("670", clsName + ".getBinary()");
                // The encoding failure is rewrapped as WSSException, with the original exception
                // kept as its cause.
                throw new WSSException(msg, cee);
            }
        }

        return _binary;
    }

    public void setKeyStorePath (String path) {
        _kspath = path;
    }

    public String getKeyStorePath () {
        return _kspath;
    }

    public void setAlias (String alias) {
        _alias = alias;
    }

    public String getAlias () {
        return _alias;
    }

}
