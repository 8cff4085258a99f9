/*
 * Reads report metadata from a DocumentSchema DOM in one of two layouts. The constructor checks
 * whether the root is a schema element bound to the XML Schema namespace. If it is, the
 * constructor fills attrs from the first element's name and the '*'-separated text of the first
 * documentation element. If not, the getters read children of DocumentSchemaProperties through
 * getProperty. The isSAPiDoc flag, set once in the constructor, picks the source for every getter,
 * and getReportDocument turns the cached getProperties map into a report DOM for the schema
 * layout.
 */
package com.privovia.repository.core;

import com.privovia.repository.IDocument;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class handles data junction DocumentSchema documents.
 * A DocumentSchema document contains properties.
 */

public class DJDocumentSchemaDocument extends DJDocument 
{
    public static final String extension = ".ds.xml";
    public static final String type = "DocumentSchema";

    private static DateFormat fmtIn = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    private final static String REPORT_NAME = "DocumentSchemaReport";

    // set when the root is an XML Schema (SAP iDoc) document
    private boolean isSAPiDoc = false;

	/**
	 * Built on the first getProperties call and reused afterwards; it is never rebuilt, even if
	 * the DOM changes.
	 */
	private LinkedHashMap properties = null;
    // property values read from an SAP iDoc schema
	private String[] attrs = null;

    /**
     * Slot indices into attrs match the positions in propKeys, so getProperties can pair key i
     * with attrs[i]; ATTR_MAX is the array size.
     */
    private static final int ATTR_TITLE = 0;
	private static final int ATTR_SUBJECT = 1;
	private static final int ATTR_AUTHOR = 2;
	private static final int ATTR_TRADING_PARTNER = 3;
	private static final int ATTR_VERSION = 4;
	private static final int ATTR_DATE_CREATED = 5;
	private static final int ATTR_DATE_MODIFIED = 6;
	private static final int ATTR_INDUSTRY_TYPE = 7;
	private static final int ATTR_DESCRIPTION = 8;
	private static final int ATTR_MAX = 9;

    private static final String XML_SCHEMA_NS =
        "http://www.w3.org/2001/XMLSchema";

	/**
	 * The order must stay aligned with the ATTR_ indices above, and it also sets the order of
	 * elements in the report document.
	 */
	private static final String[] propKeys = {
		"Title" , "Subject" , "AuthorName" , "TradingPartner" ,
		"Version" , "CreationDate" , "LastModified" ,
		"IndustryType" , "Description"
	};

    /**
     * Creates a DocumentSchema document using a null DOM*/
    public DJDocumentSchemaDocument(String docType, DJCollection parentCol)
	{
        super(docType, parentCol);
	}

    /** constructor consumes a DocumentSchema IDocument */
    public DJDocumentSchemaDocument(String docType, DJCollection parentCol,
									IDocument d)
	{
        super(docType, parentCol, d);

		String prefix = null;
		Element e = getRootElement();
		String name = e.getNodeName();
		if (name.endsWith("schema"))
		{
			// this is a standard schema document
			int i;
			// For a root named "xs:schema" the prefix is "xs" and the attribute checked is
			// "xmlns:xs"; an unprefixed "schema" root checks plain "xmlns".
			if ((i = name.indexOf(":")) >= 0)
				prefix = name.substring(0, i);
			if (e.getAttribute("xmlns" + (prefix!=null ? ":" + prefix : ""))
                .equals(XML_SCHEMA_NS)
			   )
				isSAPiDoc = true;

			// Turns "xs" into "xs:" so that tag lookups below become "xs:element" and
			// "xs:documentation"; an unprefixed root uses bare names.
			if (prefix == null)
				prefix = "";
			else
				prefix += ":";
		}

		if (isSAPiDoc)
		{
			attrs = new String[ATTR_MAX];
			// The title stays empty when the schema has no element declarations.
			attrs[ATTR_TITLE] = "" ;

			// get element name
			NodeList nl = e.getElementsByTagName(prefix + "element");
			if (nl.getLength() > 0)
				attrs[ATTR_TITLE] =
					((Element) nl.item(0)).getAttribute("name");

			// get property values
			nl = e.getElementsByTagName(prefix + "documentation");
			if (nl.getLength() > 0)
			{
				Element desc = (Element) nl.item(0);
				Node descText = desc.getFirstChild();
				if (descText != null &&
					(descText.getNodeType() == Node.TEXT_NODE ||
					 descText.getNodeType() == Node.CDATA_SECTION_NODE
					)
				   )
				{
					// Tokens go to slots 1 to 8 in order, for example "Orders*Jane*Acme" sets
					// subject, author and trading partner and leaves later slots null; tokens
					// after the eighth are ignored, and empty fields between adjacent '*' are
					// skipped, which shifts later values down.
					StringTokenizer t = new StringTokenizer
						(descText.getNodeValue(), "*");
					int i = 0;
					// tokens fill the slots after the title
					while (t.hasMoreTokens() && i < ATTR_MAX - 1)
						attrs[++i] = t.nextToken();
				}
			}
		}
	}

    /** returns document type */
	public String getType() { return type; }

    /** returns document file extension */
	public String getExtension() { return extension; }

    /** returns document report name */
    public String getReportName()
	{ return REPORT_NAME;
	}

	/** returns document author or creator name for reports */
	public String getAuthor()
	{
		if (isSAPiDoc)
			return attrs[ATTR_AUTHOR];
		else
			return getProperty("AuthorName");
	}

	/** returns document author or creator name for reports */
	public String getCreator() 
	{
		if (isSAPiDoc)
			return attrs[ATTR_AUTHOR];
		else
			return getProperty("AuthorName");
	}

    /** returns document version for reports */
	public String getVersion()
	{ if (isSAPiDoc) return attrs[ATTR_VERSION];
	  else return getProperty("Version");
	}

    /** returns date formatted for reports */
	public Date getDate(String keyword)
	{
		// Only the exact lowercase keywords "datecreated" and "datemodified" pick a value; any
		// other keyword, or a missing value, yields null.
		if (keyword != null)
		{
			String dateStr = null;
			if (keyword.equals("datecreated"))
			{
				if (isSAPiDoc)
					dateStr = attrs[ATTR_DATE_CREATED];
				else
					dateStr = getProperty("CreationDate");
			}
			else if (keyword.equals("datemodified"))
			{
				if (isSAPiDoc)
					dateStr = attrs[ATTR_DATE_MODIFIED];
				else
					dateStr = getProperty("LastModified");
			}
			if (dateStr != null)
			{
				// Tries fmtInUTC first and falls back to the "yyyy/MM/dd HH:mm:ss" pattern; if
				// both fail to parse, null is returned.
				try
				{ // try UTC format
					return fmtInUTC.parse(dateStr);
				}
				catch (ParseException ex)
				{
					try
					{ // try other format
						return fmtIn.parse(dateStr);
					}
					catch (ParseException ex2) { }
				}
			}
		}
		return null;
	}

    /** returns document description for reports */
	public String getDescription()
	{
		if (isSAPiDoc)
			return attrs[ATTR_DESCRIPTION];
		else
			return getProperty("Description");
	}

    /** returns document title for report */
	public String getTitle()
	{
		if (isSAPiDoc)
			return attrs[ATTR_TITLE];
		else
			return getProperty("Title");
	}

    public LinkedHashMap getProperties()
    {
        if (properties == null)
        {
            properties = new LinkedHashMap();
            // LinkedHashMap keeps the insertion order of propKeys.
            for (int i = 0; i < propKeys.length; i++)
            {
                String key = propKeys[i];
                if (isSAPiDoc)
                    properties.put(key, attrs[i]);
                else
                    properties.put(key, getProperty(key));
            }
        }
        return properties;
    }


	public Node getReportDocument()
	{
		// Documents in the properties layout are already in report form, so their own DOM is
		// returned.
		if (!isSAPiDoc)
		{
			return getDocument();
		}
		else
		{
			try
			{
				DocumentBuilderFactory dbf =
					DocumentBuilderFactory.newInstance();
				dbf.setValidating(false);
				DocumentBuilder builder = dbf.newDocumentBuilder();
				Document rptDoc = builder.newDocument();

				// The result has the shape DocumentSchema[Version] > DocumentSchemaProperties >
				// one element per propKeys entry holding its value as text.
				Element dsRoot = rptDoc.createElement("DocumentSchema");
				dsRoot.setAttribute("Version", getVersion());
				Element dsProp = rptDoc.createElement
					("DocumentSchemaProperties");
				LinkedHashMap props = getProperties();
				Iterator i = props.keySet().iterator();
				while (i.hasNext())
				{
					String name = (String) i.next();
					Element prop = rptDoc.createElement(name);
					prop.appendChild(rptDoc.createTextNode
									 ((String) props.get(name)));
					dsProp.appendChild(prop); 
				}

				dsRoot.appendChild(dsProp);
				rptDoc.appendChild(dsRoot);
				return rptDoc;
			}
			catch (Exception e)
			{
				// Any failure while building is logged under COR1301, and the method then returns
				// null.
				String errMsg = "Unable to create DocumentSchema report document";
				Logger.logError("COR1301", errMsg);
			}
		}
		return null;
    }

	/** if specified property exists, then return a String containing value,
		else return null */
	private String getProperty(String keyword)
	{
		Element e = getRootElement();
		if (e != null && keyword != null)
		{
			// Only the first DocumentSchemaProperties element and the first matching descendant
			// are used, and a value is returned only when its first child is a plain text node; a
			// CDATA or element child gives null.
			NodeList allProps = 
				e.getElementsByTagName("DocumentSchemaProperties");
			if (allProps.getLength() > 0)
			{
				Element props = (Element) allProps.item(0);
				NodeList propNames = props.getElementsByTagName(keyword);
				if (propNames.getLength() > 0)
				{
					Element propName = (Element) propNames.item(0);
					Node propValue = propName.getFirstChild();
					if (propValue != null &&
						propValue.getNodeType() == Node.TEXT_NODE)
						return propValue.getNodeValue();
				}
			}
		}
		return null;
	}
}
