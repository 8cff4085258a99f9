/*
 * Accepts every directory and any file whose name Path.isXmlFile accepts; it rejects all other
 * files.
 */
package com.privovia.repository.core;

import java.io.File;
import java.io.FileFilter;

class XMLFileFilter implements FileFilter {
  
  public boolean accept(File f) {
    if (f.isDirectory() || Path.isXmlFile(f.getName()))
      return true;
    else
      return false;
  }
}
