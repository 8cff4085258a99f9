package com.privovia.repository.core;

import java.awt.Toolkit;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document that accepts an edit only if the text it produces still reads as a possibly partial
 * MM/DD/YYYY date; a rejected edit beeps and inserts nothing.
 */
public class DateDocument extends PlainDocument {

  // reference to default toolkit for sounding bells on invalid entry
  private static Toolkit toolkit = Toolkit.getDefaultToolkit();

  private static DateFormat yearFmt =
    new SimpleDateFormat("yyyy");

  private static int BASE_YEAR = 1970;

  private int thisYear;


   public DateDocument() {

     try {
       // The current year is the upper bound for the year field, so a future year is rejected once
       // all four digits are typed.
       thisYear = Integer.parseInt(yearFmt.format(new Date()));
     } catch (Exception e) {
       // With 10000 as the bound, every four-digit year from 1970 upward passes.
       thisYear = 10000;
     }
  } // end of constructor()

  @Override
  public void insertString(int offs, String str, AttributeSet a)
    throws BadLocationException {

    // work with the entire String in the buffer
    StringBuffer newStr = new StringBuffer(getText(0, getLength()));
    // The whole resulting text is checked, so a digit inserted into the middle of a field is
    // judged by the field it creates.
    newStr = newStr.insert(offs, str);

    // parse out the fields MM/DD/YYYY
    StringTokenizer t = new StringTokenizer(newStr.toString(), "/");
    // A field is range-checked only at full width (2, 2 and 4 digits), so partial input such as
    // "1" or "19" passes while typing continues; a wider field is always rejected.
    try {

      // if there are tokens, there is a Month value
      if (t.hasMoreTokens()) {
        // get the Month as String
        String ms = t.nextToken();
        // get the length of the Month String
        int ml = ms.length();
        // get the Month as an int
        int m = Integer.parseInt(ms);
        // check the range limits of the int if exactly 2 digits
        if ((ml == 2 && (m < 1 || m > 12)) || ml > 2) {
          toolkit.beep();
          // A null string makes the superclass insert nothing.
          str = null;
        }
      }

      // if there are more tokens. there is a Day value
      if (t.hasMoreTokens()) {
        // get the Day as a String
        String ds = t.nextToken();
        // get the length of the Day String
        int dl = ds.length();
        // get the Day as an int
        int d = Integer.parseInt(ds);
        // check ranges if exactly 2 digits
        if ((dl == 2 && (d < 1 || d > 31)) || dl > 2) {
          toolkit.beep();
          str = null;
        }
      }

      // if there are more tokens, there is a Year value
      if (t.hasMoreTokens()) {
        // get the Year as a String
        String ys = t.nextToken();
        // get the length of the Year String
        int yl = ys.length();
        // get the Year as an int
        int y = Integer.parseInt(ys);
        // check ranges if exactly 4 digits
        if ((yl == 4 && (y < BASE_YEAR || y > thisYear))
            || yl > 4) {
          toolkit.beep();
          str = null;
        }
      }

    } catch(Exception e) {
      // on any parse error, reject entire insertion string
      toolkit.beep();
      str = null;
    }

    // Reached for accepted and rejected input alike; a null str leaves the text unchanged.
    super.insertString(offs, str, a);

  } // end of insertString();

} // end of class DateDocument
