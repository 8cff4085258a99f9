/*
 * Gates console output on the app.debug system property, which is read once when the class loads
 * and defaults to none. A key matches when it occurs anywhere in that value, and the value all
 * enables every call.
 */
package com.privovia.repository.core;

public class Debug {

    private final static String DEBUG_KEY = "app.debug";
    private final static String DEBUG_NONE = "none";
    private final static String DEBUG_ALL = "all";

    private static String debug = DEBUG_NONE;

    static {
	String debugStr = System.getProperty(DEBUG_KEY);
	if (debugStr != null) {
	    debug = debugStr;
	}
    }

    public static void println(String key, String s) {
	// This is a substring test, so a value of CACHE,IO enables the key CACHE. An empty key always
	// matches because indexOf returns 0.
	if (debug.indexOf(key) >= 0 || debug.equals(DEBUG_ALL))
	    System.out.println(s);
    }

    public static void println(String s) {
	if (debug.equals(DEBUG_ALL))
	    System.out.println(s);
    }

    public static void print(String key, String s) {
	if (debug.indexOf(key) >= 0 || debug.equals(DEBUG_ALL))
	    System.out.print(s);
    }

    public static void print(String s) {
	if (debug.equals(DEBUG_ALL))
	    System.out.print(s);
    }

    // methods to return debug status
    public static boolean debugging() {
	// Any value other than none counts as debugging, even one that no key matches.
	if (debug.equals(DEBUG_NONE)) {
	    return false;
	} else {
	    return true;
	}
    }

    public static boolean debugging(String key) {
	if (debug.indexOf(key) < 0 && !debug.equals(DEBUG_ALL)) {
	  return false;
	} else {
	  return true;
	}
    }

}
