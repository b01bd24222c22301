package com.ibm.security.jaas2win;

import java.util.Locale;

/**
 * Class providing messaging support for this package by indicating
 * a formatter and message table.
 */
public class Msg
{
   /**
    * The default locale is read once, when this class loads.
    */
   static MessageFormat formatter = new MessageFormat("com.ibm.security.jaas2win.nls.ExternalMessages", Locale.getDefault(), new MsgObject().getClass());
}
