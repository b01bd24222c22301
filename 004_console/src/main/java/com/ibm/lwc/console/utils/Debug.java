package com.ibm.lwc.console.utils;

/**
 * Trace output of the console services.
 */
public class Debug
{
    public static void println(String msg)
    {
        System.out.println(msg);
    }
}
