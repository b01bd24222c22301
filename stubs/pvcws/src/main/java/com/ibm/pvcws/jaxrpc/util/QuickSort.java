// Stand-in for the host SOAP runtime's in-place sort of a Vector range.
package com.ibm.pvcws.jaxrpc.util;

import java.util.Vector;

public class QuickSort {

    /** Sorts the elements lo..hi (inclusive) of v in place. */
    public static void sort(Vector v, int lo, int hi, Comparator c) {
        while (lo < hi) {
            Object pivot = v.elementAt((lo + hi) >>> 1);
            int i = lo;
            int j = hi;
            while (i <= j) {
                while (c.compareTo(v.elementAt(i), pivot) < 0) {
                    i++;
                }
                while (c.compareTo(v.elementAt(j), pivot) > 0) {
                    j--;
                }
                if (i <= j) {
                    Object t = v.elementAt(i);
                    v.setElementAt(v.elementAt(j), i++);
                    v.setElementAt(t, j--);
                }
            }
            sort(v, lo, j, c);
            lo = i;
        }
    }
}
