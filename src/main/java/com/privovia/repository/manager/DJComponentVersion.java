/*
 * Holds one version of a component: its version string, descriptor path, parsed descriptor DOM and
 * parent DJComponent. It renders the descriptor as an HTML metadata table. Two descriptor layouts
 * are handled. A package descriptor carries package fields on its root element, and component
 * fields on the Component child whose name equals the parent's name. A component descriptor
 * carries everything on its root element. The version string and the parent's name are what
 * ComponentVersionSearch compares against process documents.
 */
package com.privovia.repository.manager;

import com.privovia.repository.core.FormattedMetadata;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DJComponentVersion implements FormattedMetadata {

	public static final String TYPE = "ComponentVersion";

	public static final String OLD_DESCRIPTOR_FILE_NAME = "Deployment.dd";

	/**
	 * Built with File.separator, so the relative path uses the platform's separator.
	 */
	public static final String NEW_DESCRIPTOR_FILE_NAME = "MC-INF" + 
		File.separator + "package.xml";
	

	private String version = "";
	private String descriptorPath = "";
	private Document descriptorDocument;
	private DJComponent parent;
	/**
	 * Chooses which layout getFormattedContent reads. It is fixed at construction and has no
	 * setter.
	 */
	private boolean packageDescriptor = false;

	/**
	 * The parent is not set here, and getFormattedContent dereferences it, so setParent must be
	 * called before rendering.
	 */
	public DJComponentVersion(String version, String descriptorPath, Document descriptorDocument, boolean packageDescriptor) {
		this.version = version;
		this.packageDescriptor = packageDescriptor;
		this.descriptorPath = descriptorPath;
		this.descriptorDocument = descriptorDocument;

	}

	/**
	 *
	 *
	 * @return the comp ver's descriptor path
	 */
	public String getDescriptorPath() {
		return this.descriptorPath;
	}

	/**
	 *
	 *
	 * @param path
	 *            the comp ver's descriptor path
	 */
	public void setDescriptorPath(String path) {
		this.descriptorPath = path;
	}

	/**
	 *
	 *
	 * @return the comp ver's version string
	 */
	public String getVersion() {
		return this.version;
	}

	/**
	 *
	 *
	 * @param v
	 *            the comp ver's version string
	 */
	public void setVersion(String v) {
		this.version = v;
	}
	
	/**
	 *
	 *
	 * @return a string representation of this comp ver
	 */
	public String toString() {
		return this.getVersion();
	}
	
	/**
	 * Return an HTML string representing the document metadata.
	 *
	 * @return an HTML-formatted String with the doc's metadata
	 */
	public String getFormattedContent() {
		StringBuffer buf = new StringBuffer();
		// Read before the root check, so a missing parent fails even when there is no descriptor.
		String compName = this.getParent().getName();
		
		// With no root element, an empty string is returned, not an empty HTML page.
		if (getRootElement() != null) {
			buf.append("<html>\n");
			buf.append(
			"<head><style> body {font-family: Verdana, Arial, Sans-Serif }");
			buf.append("</style></head>\n");
			buf.append("<body>\n");
	
			buf.append("<table border=\"0\">\n");
			if (packageDescriptor) {
				/*
				 * Process package descriptor xml
				 */
				//Package metadata
				buf.append("<tr valign=\"top\"><th align=\"left\"><u>Package Info</u></th></tr>\n");
				
				buf.append("<tr valign=\"top\"><th align=\"right\">Package Name</th><td>" 
							+ getAttribute("name") + "</td></tr>\n");			
				buf.append("<tr valign=\"top\"><th align=\"right\">Version</th><td>" 
							+ getAttribute("version") + "</td></tr>\n");			
				buf.append("<tr valign=\"top\"><th align=\"right\">Schema Version</th><td>" 
							+ getAttribute("schemaVersion") + "</td></tr>\n");			
				buf.append("<tr valign=\"top\"><th align=\"right\">Vendor</th><td>" 
							+ getAttribute("vendor") + "</td></tr>\n");
				
				//Componentmetadata
				buf.append("<tr valign=\"top\"><th align=\"left\"><u>Component Info</u></th></tr>\n");
				
				// Looks up the first Component element, at any depth, whose name attribute equals
				// the parent's name exactly, with case counted. If none matches, the helper
				// returns null and string concatenation prints it as "null".
				buf.append("<tr valign=\"top\"><th align=\"right\">Component Name</th><td>" 
							+ getComponentAttributeInPackage(compName, "name") + "</td></tr>\n");			
				buf.append("<tr valign=\"top\"><th align=\"right\">Version</th><td>" 
							+ getComponentAttributeInPackage(compName, "version") + "</td></tr>\n");			
				buf.append("<tr valign=\"top\"><th align=\"right\">Class</th><td>" 
							+ getComponentAttributeInPackage(compName, "class") + "</td></tr>\n");			
				buf.append("<tr valign=\"top\"><th align=\"right\">Compatible version</th><td>" 
							+ getComponentAttributeInPackage(compName, "compatibleVersion") + "</td></tr>\n");
				buf.append("<tr valign=\"top\"><th align=\"right\">Description</th><td>" 
						+ getComponentDescriptionInPackage(compName) + "</td></tr>\n");
			}
			else {
				/*
				 * Process component descriptor xml
				 */	
				buf.append("<tr valign=\"top\"><th align=\"right\">Component Name</td><td>" 
							+ getAttribute("name") + "</td></tr>\n");			
				buf.append("<tr valign=\"top\"><th align=\"right\">Version</td><td>" 
							+ getAttribute("version") + "</td></tr>\n");			
				buf.append("<tr valign=\"top\"><th align=\"right\">Class</td><td>" 
							+ getAttribute("class") + "</td></tr>\n");			
				buf.append("<tr valign=\"top\"><th align=\"right\">Compatible version</td><td>" 
							+ getAttribute("compatibleVersion") + "</td></tr>\n");
				buf.append("<tr valign=\"top\"><th align=\"right\">Description</td><td>" 
							+ getDescription() + "</td></tr>\n");
			}		

			// The descriptor path row is added in both layouts.
			buf.append("<tr valign=\"top\"><th align=\"right\">Descriptor</td><td>" 
					+ getDescriptorPath() + "</td></tr>\n");

			buf.append("</table>\n");
			buf.append("</body>\n</html>\n");
		}

		return buf.toString();
	}

	public Document getDescriptorDocument() {
		return descriptorDocument;
	}

	/**
	 * Reads from the root element only. A missing attribute yields DOM's empty string, and null
	 * comes back only when there is no root or no name.
	 */
	private String getAttribute(String attrName) {
		Element e = getRootElement();
		if (e != null && attrName != null)
			return e.getAttribute(attrName);
		
		return null;
	}
	
	private String getComponentAttributeInPackage(String compName, String attrName) {
		Element e = getRootElement();
		// The root is not null-checked here. The only shown caller reaches this after
		// getFormattedContent has already checked it.
		if (packageDescriptor) {
			NodeList compList = e.getElementsByTagName("Component");
			for (int i=0; i < compList.getLength(); i++) {
				Element compElement = (Element)compList.item(i);
				if (compElement.getAttribute("name").equals(compName)) {
					return compElement.getAttribute(attrName);
				}
			}
		}
		
		return null;
	}	
	
	
	/**
	 * Accepts either a Document, taking its document element, or a node that is itself an Element.
	 * Any other node type, or no descriptor at all, gives null.
	 */
	protected Element getRootElement() {
		Element e = null;
		if (descriptorDocument != null) {
			if (descriptorDocument.getNodeType() == Node.DOCUMENT_NODE)
				e = descriptorDocument.getDocumentElement();
			else if (descriptorDocument.getNodeType() == Node.ELEMENT_NODE)
				e = (Element) descriptorDocument;
	
			return e;
		} else {
			return null;
		}
	}	
	
	public String getDescription() {
		Element e = getRootElement();
		
		if (e != null) {
			// getElementsByTagName searches all descendants in document order, so the first
			// Description anywhere under the root is used.
			NodeList nl = e.getElementsByTagName("Description");
			if (nl.getLength() > 0) {
				Element desc = (Element)nl.item(0);
				// Only the first child's node value is returned. For a text child this is its
				// text, and for a non-text first child DOM gives null.
				Node descText = desc.getFirstChild();
				if (descText != null)
					return descText.getNodeValue();
			}
		}
		
		return "";
	}
	
	public String getComponentDescriptionInPackage(String compName) {
		Element e = getRootElement();
		
		if (e != null) {
			if (packageDescriptor) {
				NodeList compList = e.getElementsByTagName("Component");
				for (int i=0; i < compList.getLength(); i++) {
					Element compElement = (Element)compList.item(i);
					// The same exact, case-sensitive name match as getComponentAttributeInPackage.
					// The Description is then searched only inside that Component element. If
					// nothing is found, or this is not a package descriptor, the result is an
					// empty string.
					if (compElement.getAttribute("name").equals(compName)) {
						NodeList nl = compElement.getElementsByTagName("Description");
						if (nl.getLength() > 0) {
							Element desc = (Element)nl.item(0);
							Node descText = desc.getFirstChild();
							if (descText != null)
								return descText.getNodeValue();
						}	
					}
				}		
			}
		}

		return "";
	}	

	/**
	 * Get the reference to this comp ver's parent component.
	 * 
	 * @return the parent component of this comp ver
	 */
	public DJComponent getParent() {
		return parent;
	}

	/**
	 * Set this comp ver's parent component.
	 * 
	 * @param parent
	 *            the parent component of this comp ver
	 */
	public void setParent(DJComponent parent) {
		this.parent = parent;
	}
}
