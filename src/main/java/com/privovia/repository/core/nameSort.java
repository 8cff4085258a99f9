package com.privovia.repository.core;

import java.util.Comparator;

/**
 * Orders DJDocument objects by name, ignoring case; names equal but for case keep a stable order
 * by their exact text.
 */
public class nameSort implements Comparator {

  public int compare(Object o1, Object o2) {
    String n1 = ((DJDocument)o1).getName();
    String n2 = ((DJDocument)o2).getName();
    int c = n1.compareToIgnoreCase(n2);
    if (c == 0)
      c = n1.compareTo(n2);
    return c;
  }
}
