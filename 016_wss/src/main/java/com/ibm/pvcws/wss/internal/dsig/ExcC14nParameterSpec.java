package com.ibm.pvcws.wss.internal.dsig;

import com.ibm.pvcws.wss.internal.context.Context;

import java.security.spec.AlgorithmParameterSpec;

/**
 * AlgorithmParameterSpec for Exclusive Canonicalization methods
 */
public class ExcC14nParameterSpec implements AlgorithmParameterSpec {
    /**
     * Constructor - creates a new ExcC14nParameterSpec object
     *
     * @param plist a white-space separated list of namespace prefixes
     * @param context Context containing environment information, if available
     */
    public ExcC14nParameterSpec(String plist, Context context) {
        // The prefix list is stored unparsed; splitting it on white space is left to whoever reads
        // it through getPrefixList.
        _plist = plist;
        _context = context;
    }

    /**
     * Return the inclusive namespace prefix list as defined in the
     * Canonicalization specification
     *
     * @return the inclusive namespace prefix list, or null if there is none
     */
    public String getPrefixList() {
        return _plist;
    }

    /**
     * Return context containing environment information, if available
     *
     * @return the context containing environment information, or null if there
     * is none
     */
    public Context getContext() {
        return _context;
    }

    static String copyright() {
        return "\n\n(C) Copyright IBM Corp. 2003, 2005.\n\n";
    }

    /**
     * Either field may be null; the getters return them unchanged, and null means no prefix list
     * or no context.
     */
    private String _plist;
    private Context _context;
}
