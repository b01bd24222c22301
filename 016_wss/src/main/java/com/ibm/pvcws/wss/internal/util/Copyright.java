package com.ibm.pvcws.wss.internal.util;

/**
 * Holds the copyright notice strings.
 */
public class Copyright {

    /**
     * The long form copyright notice.
     */
    public static final String IBM_COPYRIGHT = "\r\n\r\n" +
                                                "Licensed Materials - Property of Sample Vendor\r\n" +
                                                "Web Services\n" +
                                                "(C) Copyright Sample Vendor 2003, 2005. All Rights Reserved.\n" +
                                                "US Government Users Restricted Rights - Use, duplication or\n" +
                                                "disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\n\n";
    
    /**
     * The short form copyright notice.
     */
    public static final String IBM_COPYRIGHT_SHORT = "\n\n" +
                                                    "(C) Copyright Sample Vendor 2003, 2005.\n\n";
}
