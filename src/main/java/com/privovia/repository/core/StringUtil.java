package com.privovia.repository.core;

/**
 * Static class for handling strings.
 *
 */
public class StringUtil {


  /** 
   * Converts escape sequences in String
   *
   * @return transformed inStr as outStr
   */
  public static String unescape(String inStr) {
    // inStr must not be null.
    int inLen = inStr.length();
    StringBuffer outStr = new StringBuffer();
    int i = 0;
    int j = 0;
    while ((i = inStr.indexOf("\\", j)) >= 0) {     
      outStr.append(inStr.substring(j, i));      
      // A backslash at the very end is kept as is.
      if (++i < inLen) { 
	char c = inStr.charAt(i);
	i++;
	j = i;
	if (c == 'b')
	  outStr.append('\b');
	else if (c == 't')
	  outStr.append('\t');
	else if (c == 'n')
	  outStr.append('\n');
	else if (c == 'f')
	  outStr.append('\f');
	else if (c == 'r')
	  outStr.append('\r');
	else if (c == '"')
	  outStr.append('"');
	else if (c == '\'')
	  outStr.append('\'');
	else if (c == '\\')
	  outStr.append('\\');
	else if (c == 'u') {
	  if (i + 3 < inLen) { 
	    j = i + 4;
	    c = (char) Integer.parseInt(inStr.substring(i, j), 16);
	    outStr.append(c);
	  } else
	    outStr.append('\\').append(c);
	} else
	  // keep unknown escape sequences as they are
	  outStr.append('\\').append(c); 
      }
      else { // no character following \
      	outStr.append('\\');
	j = i;
      }
    }
    if (j < inLen)
      outStr.append(inStr.substring(j));
    return outStr.toString();
  }

}
