// Stand-in for the host SOAP runtime's comparator used by QuickSort.
package com.ibm.pvcws.jaxrpc.util;

public interface Comparator {

    /** Negative, zero or positive as a sorts before, with or after b. */
    int compareTo(Object a, Object b);
}
