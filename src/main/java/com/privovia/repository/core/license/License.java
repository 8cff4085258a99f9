/*
 * Checks whether the product license grants a named feature, and afterwards exposes details of
 * that license. isValid first uses the license already loaded by Config, otherwise a file path
 * from the properties. When visible, it asks the user to locate a file and saves that choice to
 * the properties and ini files. Every failure goes through reportError, which clears the loaded
 * state so the loop in isValid retries or gives up. The getters read the license and feature code
 * left behind by a successful isValid.
 */
package com.privovia.repository.core.license;

import com.privovia.repository.core.DJProperties;
import com.privovia.repository.core.Logger;
import com.pervasive.cosmos.Config;
import com.pervasive.licensing.FeatureCode;
import com.pervasive.licensing.LicenseException;
import com.pervasive.util.IniEditor;
import com.pervasive.util.io.IniFile;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.xml.sax.InputSource;

public class License
{
  private DJProperties prop = null;
  private File licenseFile = null;
  private com.pervasive.licensing.License lic = null;
  private FeatureCode fc = null;
  private static final DateFormat DATE_FORMAT_IN = new SimpleDateFormat("yyyyMMdd HHmmss");
  private static final DateFormat DATE_FORMAT_OUT = new SimpleDateFormat("MM/dd/yyyy");
  /**
   * When true, errors appear in dialogs and the user may browse for a license file; otherwise
   * failures are only logged.
   */
  private boolean isVisible = false;

  private static final String licenseProperty = "LICENSE_PATH";
  private static final String licenseGroup = "UserInfo";
  private static final String licenseName = "LicenseFile";

  private static final String iniSection = "ProductInfo";
  private static final String companyName = "CompanyName";
  private static final String prodTitleShort = "ProdTitleShort";
  private static final String common = "Common";
  private static final String licenseFolder = "License";

  public License(DJProperties prop,boolean isVisible)
  {
    this.prop = prop;
    this.isVisible = isVisible;
  }

  public boolean isValid(String featureCode)
  {
    lic = Config.getInstance().getCurrentLicense();

    if (lic == null)
    {
      String licensePath = prop.getProperty(licenseProperty);

      if (licensePath != null)
        licenseFile = new File(licensePath);
    }

    // Repeats until a license passes every check. With a UI, each failed attempt reopens the file
    // chooser, so the loop ends on success, on cancel, or when no file remains.
    while (true)
    {
      if (lic == null && licenseFile == null && isVisible)
      {
        browseToPath();

        if (licenseFile == null)
          return false;

        // If the ini update fails, reportError clears licenseFile, so the check below returns
        // false.
        saveLicensePath(licenseFile);
      }

      // without a UI there is no way to obtain a license file
      if ((lic == null) && (licenseFile == null))
        return false;

      try
      {
        // A license from Config is used as is; a file is parsed only when no license was
        // preloaded.
        if (lic == null)
        {
          InputSource saxSrc = new InputSource(licenseFile.getAbsolutePath());
          lic = com.pervasive.licensing.License.getLicense(saxSrc);
        }

        fc = lic.getFeatureCode(featureCode);

        if (fc == null)
        {
          reportError("LIC0004","Licensing error: license file does not contain any information about this application");
          continue;
        }

        if (!fc.getBooleanValue())
        {
          reportError("LIC0003","Licensing error: license is not valid for this application");
          continue;
        }

        if (fc.isExpired())
        {
          reportError("LIC0006","Licensing error: license for this application expired on "+getExpirationDateString());
          continue;
        }
      }
      catch (LicenseException e)
      {
        String errMsg = null;
        short code = e.getCode();

        // Maps the library's numeric error codes to messages; code 4 passes its own message
        // through, and unknown codes get a generic one.
        if (code == 0)
          errMsg = "License file not found";
        else if (code == 1)
          errMsg = "Error parsing license file";
        else if (code == 2)
          errMsg = "License file signature not valid";
        else if (code == 3)
          errMsg = "License file is null";
        else if (code == 4)
          errMsg = e.getMessage();
        else
          errMsg = "License file error";

        reportError("LIC0005","Licensing error: "+errMsg);
        continue;
      }

      return true;
    }
  }

  /**
   * Clearing all three fields makes the next pass of isValid start over: with a UI it prompts
   * again, and without one it returns false.
   */
  private void reportError(String errCode,String errMsg)
  {
    Logger.logError(errCode,errMsg);

    if (isVisible)
      JOptionPane.showMessageDialog(null,errMsg,"Licensing Error",JOptionPane.ERROR_MESSAGE);

    licenseFile = null;
    lic = null;
    fc = null;
  }

  private void browseToPath()
  {
    // Builds the chooser's starting folder from the shared app-data folder, the company name, the
    // short product title, Common and License, with spaces removed from the names; for example,
    // company "A B" becomes the segment AB.
    String sharedfolder = Config.getInstance().getSharedAppdataDir();

    sharedfolder += File.separator+Config.getInstance().getProperty(iniSection,companyName).replaceAll(" ","");
    sharedfolder += File.separator+Config.getInstance().getProperty(iniSection,prodTitleShort).replaceAll(" ","");
    sharedfolder += File.separator+common;
    sharedfolder += File.separator+licenseFolder;

    JFileChooser choose = new JFileChooser(new File(sharedfolder));
    choose.setAcceptAllFileFilterUsed(false);
    choose.setFileSelectionMode(choose.FILES_AND_DIRECTORIES);
    choose.setDialogType(choose.OPEN_DIALOG) ;
    choose.setDialogTitle("Locate License File");
    // Directories are accepted so the user can navigate; only files ending in .slc, in any case,
    // are selectable.
    choose.setFileFilter(new FileFilter() 
    {
      public boolean accept(File f)
      {
        return (f.isDirectory() || f.getName().toLowerCase().endsWith(".slc"));
      }

      public String getDescription()
      {
        return "License Files (*.slc)";
      }
    });

    if (choose.showOpenDialog(null) == JFileChooser.APPROVE_OPTION)
      licenseFile = choose.getSelectedFile();
  }

  /**
   * Relies on fc from a successful isValid. Returns fixed text when the feature has no expiration
   * date, otherwise the date in the default locale's long style.
   */
  public String getExpirationDateString()
  {
    String expDateStr = "no expiration date";

    Date expDate = fc.getExpirationDate();

    if (expDate != null)
      expDateStr = DateFormat.getDateInstance(DateFormat.LONG).format(expDate);

    return expDateStr;
  }

  public String getOriginDateString()
  {
    // Uses the same fallback text as the expiration date when the license has no origin date.
    String origDateStr = "no expiration date";

    Date origDate = lic.getOriginDate();

    if (origDate != null)
      origDateStr = DateFormat.getDateInstance(DateFormat.LONG).format(origDate);

    return origDateStr;
  }

  public String getApplicationName()
  {
    return fc.getDescription();
  }

  public String getOwner()
  {
    return lic.getOwner();
  }

  public String getOrganization()
  {
    return lic.getOrganization();
  }

  public String getSerialNumber()
  {
    return lic.getSerialNumber();
  }

  public String getType()
  {
    return lic.getType();
  }

  public String getProductName()
  {
    return lic.getProductName();
  }

  /**
   * Returns the stored property path, which may differ from a license supplied directly by Config.
   */
  public String getLicenseFileName()
  {
    return prop.getProperty(licenseProperty);
  }

  /**
   * Writes the path to the properties file and then to the ini file. The user ini is used when
   * there is no main ini file, and if neither exists only the properties are updated.
   */
  private void saveLicensePath(File licenseFile)
  {
    //update the properties file
    prop.setProperty(licenseProperty,licenseFile.getAbsolutePath());
    String statusMsg = "License file set to "+licenseFile.getAbsolutePath();
    Logger.logMessage("LIC0001",statusMsg);
    prop.writeProperties();

    //update the ini file
    IniFile inifile = Config.getInstance().getIniFile();

    if (inifile == null)
      inifile = Config.getInstance().getUserIniFile();

    if (inifile != null)
    {
      IniEditor iniedit = new IniEditor();
      
      try
      {
        iniedit.load(inifile);
        iniedit.set(this.licenseGroup,this.licenseName,licenseFile.getAbsolutePath());
        iniedit.save(inifile);
      }
      catch (IOException e)
      {
        reportError("LIC0007","Error updating ini file: "+e.getMessage());
      }
    }
  }
}
