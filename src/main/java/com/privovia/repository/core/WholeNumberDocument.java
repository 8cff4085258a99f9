package com.privovia.repository.core;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document that accepts only the digits 0-9, for whole number fields such as a package's major
 * and minor version; an edit holding anything else beeps and inserts nothing.
 */
public class WholeNumberDocument extends PlainDocument {

  // reference to default toolkit for sounding bells on invalid entry
  private static Toolkit toolkit = Toolkit.getDefaultToolkit();

  @Override
  public void insertString(int offs, String str, AttributeSet a)
    throws BadLocationException {

    if (str != null) {
      for (int i = 0; i < str.length(); i++) {
        if (str.charAt(i) < '0' || str.charAt(i) > '9') {
          toolkit.beep();
          // A null string makes the superclass insert nothing.
          str = null;
          break;
        }
      }
    }
    super.insertString(offs, str, a);

  } // end of insertString();

} // end of class WholeNumberDocument
