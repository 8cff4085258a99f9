package com.privovia.repository.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
* Utility class to provide access to application
* information defined in the AppInfo.xml resource.
* Element text and attribute values are mapped by
* their path within the document.
*/
public class AppInfo
{
   /**
    * The leading slash makes getResourceAsStream look up the file from the classpath root rather
    * than this class's package.
    */
   private static final String RESOURCE_NAME = "/AppInfo.xml";
   private static final int INITIAL_CAPACITY = 20;
  
   private static Hashtable map = null;

   // At static class initialization time, parse
   // information from the AppInfo.xml file.
   static {
      map = new Hashtable(INITIAL_CAPACITY);

      String className = null;
      try {
         // Load the class by name, then use it to locate the resource.
         className = "com.privovia.repository.core.AppInfo";
         // A missing resource gives a null stream; DocumentBuilder.parse then throws
         // IllegalArgumentException, which is reported below as file not found.
         InputStream stream = (Class.forName(className)).getResourceAsStream(RESOURCE_NAME);
         parseConfig(stream);
      }
      catch (ClassNotFoundException e) {
         Logger.logAndDie("COR1206", "Class not found: " + className);
      }
   }
  
   /**
   * hasValue - return true if a value for the given key is found.
   * @param key		key of the item in AppInfo.xml.
   */
   public static boolean hasValue(String key)
   {
      return map.containsKey(key);
   }
  
   /**
   * getValue - return string representation of the key value.
   * @param key		key of the item in AppInfo.xml.
   */
   public static String getValue(String key)
   {
      // A missing key is only logged; the method still returns null.
      if (!hasValue(key)) {
         Logger.logError("COR1205", "No mapping for key " + key);
      }
     
      return (String)map.get(key);
   }
  
   /*
   * Parse the AppInfo.xml config file.
   */
   private static void parseConfig(InputStream stream)
   {
      try {
         DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
         dbf.setValidating(false);
         // Coalescing merges CDATA into neighbouring text, so an element's text usually reaches
         // mapElement as one node. Separate text nodes share one key, and the last non-empty one
         // wins.
         dbf.setCoalescing(true);
         dbf.setIgnoringComments(true);
         // External general and parameter entities are not loaded while parsing.
         dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
         dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

         DocumentBuilder builder =
               dbf.newDocumentBuilder();

         Document doc = builder.parse(stream);

         //
         // Walk the tree and map information.
         //
         Element rootElement = doc.getDocumentElement();
         String rootPath = "/" + rootElement.getNodeName();
        
         mapAttributes(rootElement, rootPath);
         // Starting with an empty prefix gives the root the key "/Root". For <Root><Ver
         // build="7">1.0</Ver></Root> the map gets "/Root/Ver" = "1.0" and "/Root/Ver/@build" =
         // "7".
         mapElement(rootElement, "");

      }
      catch (ParserConfigurationException e) {
         Logger.logAndDie("COR1201", "A DocumentBuilder cannot be created");
      }
      catch (IOException e) {
         Logger.logAndDie("COR1202", "IO exception parsing application information file");
      }
      catch (SAXException e) {
         Logger.logAndDie("COR1203", "SAX error parsing application information file");
      }
      catch (IllegalArgumentException e) {
         Logger.logAndDie("COR1204", "Application information file not found");
      }
   }
  
   /*
   * Recursively walk the XML tree and retrieve configuration data.
   */
   private static void mapElement(Node n, String rootPath)
   {
      int nodeType = n.getNodeType();
    
      String nodeName = n.getNodeName();
    
      mapAttributes (n, rootPath + "/" + nodeName);

      if (nodeType == Node.ELEMENT_NODE) {

         NodeList nl = n.getChildNodes();

         // Recursively map info for this element.
         int i;
         for (i = 0; i < nl.getLength(); i++)
            mapElement(nl.item(i), rootPath + "/" + nodeName);
        
      } else if (nodeType == Node.TEXT_NODE || nodeType == Node.CDATA_SECTION_NODE) {
         // Add this text as a value.
         String nodeValue = n.getNodeValue().trim();

         // Skips whitespace-only text, such as indentation between elements. Elements with the
         // same path overwrite each other, so the last one in the document wins.
         if (nodeValue.length() > 0) {
            Debug.println("APPINFO", "AppInfo " + rootPath + " " + nodeValue);
            map.put(rootPath, nodeValue);
         }
      }
   }
  
   /*
   * Grab all attributes on this node.
   */
   private static void mapAttributes(Node n, String root)
   {
      if (n.hasAttributes()) {
         NamedNodeMap attrs = n.getAttributes();
         int i;
         for (i = 0; i < attrs.getLength(); i++) {
            Node attr = attrs.item(i);
            String key = root + "/@" + attr.getNodeName();
            Debug.println("APPINFO", "AppInfo " + key + " " + attr.getNodeValue());
            map.put( key, attr.getNodeValue() );
         }
      }
   }

}
