/*
 * Declares an aliased component that authenticates using an AuthenticatorContext and reports
 * failure as a WSSException.
 */
package com.ibm.pvcws.wss.internal;

import com.ibm.pvcws.wss.internal.context.AuthenticatorContext;

public interface Authenticator extends WSSComponent {
   public String getAlias();
   public void authenticate(AuthenticatorContext ctx) throws WSSException;
}
