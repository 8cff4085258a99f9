/*
 * Puts a backslash before each regular-expression metacharacter in a string, using an Apache
 * Regexp pattern that captures one such character per match.
 */
package com.privovia.repository.core;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

public class RegexpUtil {

    /**
    * escape regular expression characters that might alter expression
    * evaluation (i.e. * ^ |  etc.)
    */

    public static String escapeString(String inStr) {
	StringBuffer outStr = new StringBuffer();
	int i = 0;
	try {
	    RE r = new RE("([\\\\\\^\\.\\$\\|\\(\\)\\[\\]\\{\\}\\+\\*\\?])");
	    if (r.match(inStr)) {
		outStr.append(inStr.substring(0, r.getParenStart(1)));
		outStr.append("\\").append(r.getParen(1));
		// Each pass resumes at the end of the previous capture and copies the literal text in
		// between, so a.b* becomes a\.b\*.
		for (i=r.getParenEnd(1); r.match(inStr, i); i=r.getParenEnd(1)) {
		    outStr.append(inStr.substring(i,r.getParenStart(1)));
		    outStr.append("\\").append(r.getParen(1));
		}
	    }
	    // Appends the tail after the last match, or the whole input when nothing matched, since i
	    // is still 0.
	    outStr.append(inStr.substring(i));
	    return outStr.toString();
	} catch (RESyntaxException e) {
	    // ignore, won't happen.
	    return inStr;
	}
    }
}
