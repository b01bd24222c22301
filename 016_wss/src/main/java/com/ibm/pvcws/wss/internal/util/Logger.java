/*
 * Writes timestamped, level-filtered log lines to standard output or standard error. The static
 * initializer reads the output stream and threshold from system properties once, then fixes the
 * isXLogged flags that callers check before building costly messages. log drops messages above the
 * threshold, stamps each line with a Date reused from a stack, and prints the caller's short name,
 * a localized level label and the message.
 */
package com.ibm.pvcws.wss.internal.util;

import com.ibm.pvcws.jaxrpc.encoding.PrimitiveSerializer;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;

import java.io.PrintStream;
import java.util.Date;
import java.util.Stack;

public class Logger {
	
	public static final byte			ERROR 	= 0;
	public static final byte			WARNING	= 1;
	public static final byte			INFO	= 2;
	public static final byte			ENTRY	= 3;
	public static final byte			DEBUG	= 4;
	
	public static final String			ERROR_STR;
	public static final String			WARNING_STR;
	public static final String			INFO_STR;
	public static final String			ENTRY_STR;
	public static final String			DEBUG_STR;
	public static final String			UNKNOWN_STR;
	
	/**
	 * Threshold: a message prints only when its level is at most this value; it stays WARNING
	 * unless the logLevel property parses as a byte.
	 */
	private static byte					_level	= WARNING;
	private static final boolean		_errorLogged;
	private static final boolean		_warningLogged;
	private static final boolean		_infoLogged;
	private static final boolean		_entryLogged;
	private static final boolean		_debugLogged;
	
	private static PrintStream			_out;
	
    private static final Stack _dStack;

    /**
	 * Returns the log level in a string.
     * @param level level.
	 * @return Log level in a string.
	 */
	private static String levelString(byte level) {
		// A byte outside ERROR through DEBUG maps to UNKNOWN_STR instead of failing.
		switch (level) {
			case ERROR: return ERROR_STR;
			case WARNING: return WARNING_STR;
			case INFO: return INFO_STR;
			case ENTRY: return ENTRY_STR;
			case DEBUG: return DEBUG_STR;
			default: return UNKNOWN_STR;
		}		
	}
	
	/**
	 * Hands out a cached Date, or a new one when the stack is empty; log resets its time and
	 * pushes it back.
	 */
	private static synchronized Date popDate() {
		Date date;
		if (_dStack.empty())
			date = new Date();
		else
			date = (Date) _dStack.pop();
		return date;
	}

	private static void pushDate(Date date) {
		_dStack.push(date);
	}
	
	/**
	 * Logs a message with a timestamp, the short caller name and the log level.
	 * @param level the log level.
	 * @param className the package name or class name.
	 * @param message the message.
	 */
	public static void log(byte level, String className, String message) {
		// With the threshold at WARNING (1), INFO (2) returns here while ERROR (0) prints.
		if (level > _level)
			return;
			
		StringBuffer sb = new StringBuffer();
		Date date = popDate();
		date.setTime(System.currentTimeMillis());
		sb.append("[").append(PrimitiveSerializer.date2Str(date)).append("] ");
		pushDate(date);
		// "com.x.Foo" becomes "Foo"; the pos > 0 test keeps a name that has no dot or starts with
		// one unchanged.
		int pos = className.lastIndexOf('.');
		if (pos > 0)
			className = className.substring(pos+1);
		sb.append(WSSUtils.toFixedLength(className, 15)).append(" ");
		sb.append(WSSUtils.toFixedLength(levelString(level), 10)).append(" ");
		sb.append(message);
		_out.println(sb.toString());
	}


	/**
	 * Set lazily by the catch below and used only for its name in the bad-level warning.
	 */
	static Class loggingClass;


	static {
		ERROR_STR 	= WSSMessages.getString("601");
		WARNING_STR	= WSSMessages.getString("602");
		INFO_STR	= WSSMessages.getString("603");
		ENTRY_STR	= WSSMessages.getString("604");
		DEBUG_STR	= WSSMessages.getString("605");
		UNKNOWN_STR	= WSSMessages.getString("606");
		
	    String str = System.getProperty("com.ibm.pvcws.wss.logOut");
		if (str == null) {
			_out = System.out;
		} else {
			// Only the exact value "System.err" selects standard error; any other value falls back
			// to standard output.
			if ("System.err".equals(str))
				_out = System.err;
			else
				_out = System.out;
		} 		
		
        // _out and _dStack must be set before the level is parsed, because the catch below calls
        // log.
        _dStack = new Stack();

		str = System.getProperty("com.ibm.pvcws.wss.logLevel");
		if (str != null) {
			byte level = WARNING;
			try {
				level = Byte.parseByte(str);
			} catch (Exception e) {
			    if (loggingClass == null) {
					try {
					    loggingClass = Class.forName("com.ibm.pvcws.wss.internal.util.Logger");
					} catch (ClassNotFoundException exc) {
					    throw new NoClassDefFoundError(exc.getMessage());
					}
				    }
			    Class c = loggingClass;
			    String m = WSSMessages.getString("600", str);
			    log(WARNING, c.getName(), m);
			}						
			// The value is not range-checked, so "-1" also hides ERROR messages.
			_level = level;
		}
		_errorLogged = (_level >= ERROR);
		_warningLogged = (_level >= WARNING);
		_infoLogged = (_level >= INFO);
		_debugLogged = (_level >= DEBUG);
		_entryLogged = (_level >= ENTRY);
	}
	
	public static boolean isInfoLogged() {
		return _infoLogged;
	}
	
	public static boolean isEntryLogged() {
		return _entryLogged;
	}
	
	public static boolean isDebugLogged() {
		return _debugLogged;
	}
	
}
