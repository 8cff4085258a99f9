/*
 * Maps document type names to small icons for the repository tree and the impact table. Every icon
 * is loaded from the classpath when an instance is built, so each new IconMapper loads its own
 * set. Any icon may be null if its resource cannot be loaded. getIconForType chooses by exact,
 * case-sensitive type name, and checks the file extension only for transformations and maps.
 */
package com.privovia.repository.manager;

import com.privovia.repository.core.DJPackageInventoryDocument;

import javax.swing.ImageIcon;

public class IconMapper {
   /**
    * Field initializers run in declaration order, so cls must stay above the icon fields; if it is
    * moved below them, every loadImage call sees null.
    */
   Class cls = this.getClass();
   final ImageIcon rootIcon = JarImageIcon.loadImage(cls, "/images/rootIcon.gif");
   final ImageIcon workspaceIcon = JarImageIcon.loadImage(cls, "/images/workspaceIcon.gif");
   final ImageIcon rootCollectionIcon = JarImageIcon.loadImage(cls, "/images/rootCollectionIcon.gif");
   final ImageIcon processIcon = JarImageIcon.loadImage(cls, "/images/processIcon.gif");
   final ImageIcon subprocessIcon = JarImageIcon.loadImage(cls, "/images/subprocessIcon.gif");
   final ImageIcon transformationIcon = JarImageIcon.loadImage(cls, "/images/transformIcon.gif");
   final ImageIcon mapIcon = JarImageIcon.loadImage(cls, "/images/mapIcon2.gif");
   final ImageIcon structuredSchemaIcon = JarImageIcon.loadImage(cls, "/images/ssIcon.gif");
   final ImageIcon documentSchemaIcon = JarImageIcon.loadImage(cls, "/images/dsIcon.gif");
   /**
    * The three document-schema types share one image, and so do the three connection types; they
    * are separate fields so each can later get its own file.
    */
   final ImageIcon documentSchemaCodeSetIcon = JarImageIcon.loadImage(cls, "/images/dsIcon.gif");
   final ImageIcon documentSchemaRulesIcon = JarImageIcon.loadImage(cls, "/images/dsIcon.gif");
   final ImageIcon extractSchemaIcon = JarImageIcon.loadImage(cls, "/images/extractIcon.gif");
   final ImageIcon sourceConnectionIcon = JarImageIcon.loadImage(cls, "/images/connectionIcon.gif");
   final ImageIcon targetConnectionIcon = JarImageIcon.loadImage(cls, "/images/connectionIcon.gif");
   final ImageIcon connectionIcon = JarImageIcon.loadImage(cls, "/images/connectionIcon.gif");
   final ImageIcon codeModuleIcon = JarImageIcon.loadImage(cls, "/images/riflIcon.gif");
   final ImageIcon webExtractionIcon = JarImageIcon.loadImage(cls, "/images/codeIcon.gif");
   final ImageIcon packageIcon = JarImageIcon.loadImage(cls, "/images/packageIcon.gif");
   final ImageIcon packageInvIcon = JarImageIcon.loadImage(cls, "/images/packageInvIcon.gif");
   final ImageIcon joinIcon = JarImageIcon.loadImage(cls, "/images/joinIcon.gif");
   final ImageIcon sourceMapIcon = JarImageIcon.loadImage(cls, "/images/sourceViewSchemaIcon.gif");
   final ImageIcon sourceTransformationIcon = JarImageIcon.loadImage(cls, "/images/sourceViewIcon.gif");
   final ImageIcon dtsIcon = JarImageIcon.loadImage(cls, "/images/dts.gif");
   final ImageIcon xsltIcon = JarImageIcon.loadImage(cls, "/images/xslt.gif");
   final ImageIcon xmlIcon = JarImageIcon.loadImage(cls, "/images/xmlObject.gif");
   final ImageIcon defaultIcon = JarImageIcon.loadImage(cls, "/images/defaultIcon.gif");
   final ImageIcon componentIcon = JarImageIcon.loadImage(cls, "/images/componentIcon.gif");
   final ImageIcon versionIcon = JarImageIcon.loadImage(cls, "/images/versionIcon.gif");
   
   public IconMapper() {
   }

   public ImageIcon getRootIcon() {
       return rootIcon;
   }

   public ImageIcon getWorkspaceIcon() {
       return workspaceIcon;
   }
   
   public ImageIcon getRootCollectionIcon() {
       return rootCollectionIcon;
   }
   
   /**
    * docType must not be null because equals is called on it; ext may be null. Unknown names fall
    * through to defaultIcon.
    */
   public ImageIcon getIconForType(String docType,String ext) {
       if (docType.equals("Process")) {
           return processIcon;
       }
       else if (docType.equals("Subprocess")) {
           return subprocessIcon;
       }
       else if (docType.equals("Transformation")) {
           // An extension of ".sv.xml" marks a transformation that uses the source-view icon, the
           // same one "SourceView" gets.
           if (ext != null && ext.equals(".sv.xml")) {
               return sourceTransformationIcon;
           }
           return transformationIcon;
       }
       else if (docType.equals("Map")) {
           // For example, ("Map", ".svf.xml") returns sourceMapIcon, the icon of
           // "SourceViewSchema", while ("Map", null) returns mapIcon.
           if (ext !=null && ext.equals(".svf.xml")) {
               return sourceMapIcon;
           }    
           return mapIcon;
       }
       else if (docType.equals("Schema")) {
           return structuredSchemaIcon;
       }    
       else if (docType.equals("DocumentSchema")) {
           return documentSchemaIcon;
       }
       else if (docType.equals("DocumentSchemaCodeSet")) {
           return documentSchemaCodeSetIcon;
       }
       else if (docType.equals("DocumentSchemaRules")) {
           return documentSchemaRulesIcon;
       }		
       else if (docType.equals("ExtractSchema")) {
           return extractSchemaIcon;
       }    
       else if (docType.equals("SourceConnection")) {
           return sourceConnectionIcon;
       }    
       else if (docType.equals("TargetConnection")) {
           return targetConnectionIcon;
       }    
       else if (docType.equals("Connection")) {
           return connectionIcon;
       }    
       else if (docType.equals("CodeModule")) {
           return codeModuleIcon;
       }    
       else if (docType.equals("WebExtraction")) {
           return webExtractionIcon;
       }    
       else if (docType.equals("Package")) {
           return packageIcon;
       }    	
       else if (docType.equals(DJPackageInventoryDocument.type)) {
           return packageInvIcon;
       }    		
       else if (docType.equals("JoinSpec")) {
           return joinIcon;
       }    	
       else if (docType.equals("SourceViewSchema")) {
           return sourceMapIcon;
       }        	
       else if (docType.equals("SourceView")) {
           return sourceTransformationIcon;
       }     		
       else if (docType.equals("DTS File")) {
           return dtsIcon;
       }    	
       else if (docType.equals("XSLT Stylesheet")) {
           return xsltIcon;
       }   		
       else if (docType.equals("XML Document")) {
           return xmlIcon;
       }   		
       return defaultIcon;
   }
   
   public ImageIcon getComponentIcon() {
       return componentIcon;
   }

   public ImageIcon getComponentVersionIcon() {
       return versionIcon;
   }   
}
