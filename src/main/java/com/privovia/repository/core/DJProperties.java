package com.privovia.repository.core;

import com.pervasive.cosmos.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DJProperties {

  static final int INITIAL_SIZE = 10;

  Hashtable props = null;
  boolean readFile = false;
  Document doc = null;
  String propertiesPath = null;
  String appName = null;

  boolean configFileMustExist = false;

  //Default c'tor
  private DJProperties()  {
    props = new Hashtable(INITIAL_SIZE);
    appName = "";
  }

  public DJProperties(String propertiesPath, String appName) throws RepositoryManagerException {
    this(propertiesPath, appName, false);
  }
  public DJProperties(String propertiesPath, String appName, boolean configFileMustExist) throws RepositoryManagerException {
    this();
    if (propertiesPath == null)
      throw new RepositoryManagerException("Properties file path cannot be null");

    File f = new File(propertiesPath);
    if (f.getParentFile() == null)
      throw new RepositoryManagerException("Properties file path is not in a valid directory");

    this.propertiesPath = propertiesPath;
    this.appName = appName;
    this.configFileMustExist = configFileMustExist;
    if (configFileMustExist) //Check that file exists.
    {
      if (!f.isFile())//Config file DNE. Throw exception.
        throw new RepositoryManagerException("Properties file path does not exist");
    }
  }

  public int count() {
    if (!readFile)
      readProperties();
    return props.size();
  }

  public Enumeration keys() {
    if (!readFile)
      readProperties();
    return props.keys();
  }

  public String getProperty(String name) {

    String propValue = null;
    if (!readFile)
      readProperties();

    if (name != null && name.length() > 0)
      propValue = (String)props.get(name);

    return propValue;
  }

  public void setProperty(String name, String value) {
    if (!readFile)
      readProperties();
   if (name != null && name.length() > 0 && value != null && value.length()>0)
     props.put(name, value);
  }

  private void readProperties() {
    try {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setValidating(false);  //Not using DTD
      // Do not resolve external entities or DTDs.
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      DocumentBuilder builder = dbf.newDocumentBuilder();
      doc = builder.parse(propertiesPath);
      NodeList children;
      children = doc.getElementsByTagName("Property");

      if (children != null) {
        Element child;
        int len = children.getLength();
        for (int i=0;i<len;i++) {
          child = (Element)children.item(i);
          String name = child.getAttribute("name");
          String value = child.getAttribute("value");
          if (name.length()>0 && value.length()>0)
            props.put(name,value);
        }
      }

      readFile = true;
    }
    catch (IOException ioe) {
      if (!configFileMustExist)
        createDefaultProperties();
    }
    catch (Exception e) {
      String errMsg = "Error parsing properties: " + e.getMessage();
      System.err.println(errMsg);
      if (!configFileMustExist)
        createDefaultProperties();
    }
  }

  public void writeProperties() {

    if (!readFile)
      readProperties();

    File propFile = new File(propertiesPath);
    File dirFile = propFile.getParentFile();
    if (dirFile.isDirectory() || dirFile.mkdirs() ) {
      FileOutputStream out = null;
      StringBuffer buf = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
      buf.append("<!--\n");
      buf.append(AppInfo.getValue("/AppInfo/Company/Name") + " " + appName + " configuration file.\n");
      buf.append("WARNING: DO NOT EDIT OR DELETE THIS FILE!\n");
      buf.append("-->\n");
      buf.append("<Properties>\n");

      Enumeration e = props.keys();
      String name, value;
      while(e.hasMoreElements()) {
        name = (String)e.nextElement();
        value = escapeDoubleQuote((String)props.get(name));
        buf.append("<Property name=\"" + escapeDoubleQuote(name) + "\" value=\"" + value + "\"/>\n");
      }

      buf.append("</Properties>\n");

      try {
        out = new FileOutputStream(propertiesPath);
        out.write(buf.toString().getBytes("UTF-8"));
      }
      catch (Exception ex) {
        // Write errors are ignored.
      }
      finally {
        //Close stream
        if (out != null) {
          try {
            out.close();
          } catch (IOException ioex) {};
        }
      }
    }
    else {
      String errMsg = "Unable to find or create directory " + dirFile.getAbsolutePath();
      System.err.println(errMsg);
    }
  }

  private String escapeDoubleQuote(String s) {

    int i = 0, j = 0;
    StringBuffer buf = new StringBuffer();

    // Escape the other characters that are not allowed in an attribute value.
    s = s.replace("&", "&amp;").replace("<", "&lt;");

    while ((j = s.indexOf("\"",i)) >= 0) {
      buf.append(s.substring(i,j));
      buf.append("&quot;");
      i = j+1;
    }
    buf.append(s.substring(i));
    return buf.toString();
  }

  private void createDefaultProperties() {
    props.put("REPOS_FONT", "SansSerif-PLAIN-11");
    String userfolder = System.getProperty("user.home");
    userfolder =  userfolder + File.separator +
      Config.getInstance().getProperty("ProductInfo", "CompanyName").replaceAll(" ","");
    props.put ("PACKAGE_DIRECTORY",
               userfolder + File.separator + "Packages");
      if (Path.isWindows())
        props.put("BROWSER_PATH", "C:\\Program Files\\Internet Explorer\\IEXPLORE.EXE");
      else
        props.put("BROWSER_PATH", "");
      props.put ("LOG_DIRECTORY", userfolder + File.separator + "Logs" +
         File.separator + "RepositoryManager");
      userfolder =  Config.getInstance().getCurrentIniFile().getProperty("InstallPath").getValue();
      int pos = userfolder.toLowerCase().lastIndexOf("common");
      if (pos > -1)
        userfolder = userfolder.substring(0, pos-1);

      userfolder =  userfolder + File.separator + "RepositoryManager" + File.separator + "Reports";
      props.put ("REPORT_DIRECTORY",userfolder);
     readFile = true;  //True to skip reading property file
     writeProperties();
  }
}
