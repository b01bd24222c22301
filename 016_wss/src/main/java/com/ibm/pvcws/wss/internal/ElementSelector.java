/*
 * Declares an aliased component that picks message elements out of an ElementSelectorContext.
 */
package com.ibm.pvcws.wss.internal;

import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.wss.internal.context.ElementSelectorContext;

public interface ElementSelector extends WSSComponent {
    /**
     * A shared zero-length array, so implementations can return an empty result without allocating
     * a new one.
     */
    public static final Elem[] emptyElems = new Elem[0];

    public String getAlias();

    public Elem[] getElements(ElementSelectorContext ctx) throws WSSException;

}
