// Stand-in for the host suite's com.pervasive.licensing.License (not available). It always refuses:
// getLicense throws LicenseException with code 0 when the licence file is missing, 1 when it is
// not XML, 3 for no source, else 2, as no signature can be verified here. No key, file, setting or
// date makes it pass. The getters exist only for the callers; no License is ever made.
package com.pervasive.licensing;

import java.io.File;
import java.net.URI;
import java.util.Date;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class License
{
    private License()
    {
    }

    public static License getLicense(InputSource source) throws LicenseException
    {
        if (source == null)
            throw new LicenseException((short)3, "License source is null");
        String id = source.getSystemId();
        if (source.getByteStream() == null && source.getCharacterStream() == null)
        {
            File file = id == null ? null : id.startsWith("file:") ? new File(URI.create(id)) : new File(id);
            if (file == null || !file.isFile())
                throw new LicenseException((short)0, "License file not found: " + id);
            source = new InputSource(file.toURI().toString());
        }
        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            db.setErrorHandler(new DefaultHandler());   // quiet: the failure is the exception
            db.parse(source);
        }
        catch (Exception e)
        {
            throw new LicenseException((short)1, "Error parsing license file " + id + ": " + e.getMessage());
        }
        throw new LicenseException((short)2, "License file signature not valid: " + id);
    }

    public FeatureCode getFeatureCode(String code)
    {
        return null;
    }

    public Date getOriginDate()
    {
        return null;
    }

    public String getOwner()
    {
        return null;
    }

    public String getOrganization()
    {
        return null;
    }

    public String getSerialNumber()
    {
        return null;
    }

    public String getType()
    {
        return null;
    }

    public String getProductName()
    {
        return null;
    }
}
