/*
 * Builds, once at class load, the per-application configuration locations used across the
 * repository code and exposes them through static lookups keyed by the application codes RM, IM
 * and IA. The static block reads the company name and short product title from the shared Config
 * instance, falls back to fixed defaults, and fills the Windows and Unix path tables. The getters
 * then pick a table by platform through Path.isWindows and append a file or directory name.
 * Property lookups go to the same Config instance and return null when it is absent.
 */
package com.privovia.repository.core;

import com.pervasive.cosmos.Config;

import java.io.File;
import java.io.Serializable;
import java.util.Hashtable;

/**
* <p>The Constants class is used as a place to put default values that are
* used throughout the Repository Manager code. These constants define various
* file system paths, folder prefix values, product data such as name and
* version, and miscellaneous values such as report date format.</p>
*/

public class Constants implements Serializable
{
    /**
     * Shared Config instance set in the static block; when it is null, both getProperty methods
     * return null and the product name and title fall back to their defaults.
     */
    private static Config cfg = null;

     // This is used for directory path names below.
    private static final String slash  = File.separator;

    private static final String RM_CONFIG_DIR  = "ReposMgrConfig";
    private static final String RM_APP_CONFIG_DIR  = "config";
    private static final String IM_CONFIG_DIR  = "IntMgrConfig";
    private static final String IA_CONFIG_DIR  = "Common"+slash+"Settings";
    private static final String COMPANY_NAME_DEFAULT  = "Pervasive";
    private static final String PROD_TITLE_SHORT_DEFAULT  = "Cosmos";
    /**
     * Initial capacity of each per-code table, one slot for each of the three codes RM, IM and IA.
     */
    private static final int CODE_MAX = 3;
    private static final String RM_CODE  = "RM";
    private static final String IM_CODE  = "IM";
    private static final String IA_CODE  = "IA";
  
    // File names that belong in the configuration directories.
    private static final String workspacesFileName = "Workspaces.xml";
    private static final String repositoryTypesFileName = "ReposPrefix.xml";
    private static final String searchOptionsFileName = "SearchOptions.xml";
  
    // Other directory names below the configuration directory
    private static final String packageDirName = "Packages";
  
    // Paths to configuration data.
    private static Hashtable windowsConfigPath = null;
    private static Hashtable unixConfigPath = null;
    private static Hashtable propertiesFile = null;
    private static Hashtable reposConfigFile = null;
  
    // Date format used in creating reports.
    public static final String REPORT_DATE_FORMAT = "M/d/yyyy";  
  
    // Default name of the stylesheet used in creating reports.
    public static final String STYLESHEET_DEFAULT = "report.css";
  
    /**
     * The T and Z are quoted literals, so this pattern itself writes no zone offset and does no
     * time zone conversion.
     */
    public static final String DOCUMENT_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    public static final String packageInventoryCollection = "/System/PackageInventory";

    public static final String appName = "Integration Manager";
    public static final String version = "0.1";

    public static final String agentConfigFileName = "Agents.xml";
    public static final String agentSoapPath       = "agent/agent.wsdl";

    public static final String reposMgrHelpSetName = "ReposMgrHelp/repository_manager.hs";

    static {
        cfg = Config.getInstance();
      
        // Repository Manager, Integration Manager
        // properties files
        propertiesFile = new Hashtable(CODE_MAX);
        propertiesFile.put(RM_CODE, "ReposMgrProperties.xml");
        propertiesFile.put(IM_CODE, "IntMgrProperties.xml");
      
        // Repository Manager, Integration Manager config files
        reposConfigFile = new Hashtable(CODE_MAX);
        reposConfigFile.put(RM_CODE, "ReposMgrConfig.xml");
        reposConfigFile.put(IM_CODE, "IntMgrConfig.xml");
      
        windowsConfigPath = new Hashtable(CODE_MAX);
        unixConfigPath = new Hashtable(CODE_MAX);
        String name = null;
        String title = null;
      
        // Set company name and production
        // title short.
        if ( null != cfg ) {
            // Whitespace is removed entirely, not just trimmed, because the name becomes a
            // directory level; a value made only of whitespace becomes empty and then falls back
            // to the default below.
            name = removeWhitespace(
                    cfg.getProperty("ProductInfo", "CompanyName"));
            title = removeWhitespace(
                    cfg.getProperty("ProductInfo", "ProdTitleShort"));
        }
      
        if ( null == name || name.length() < 1 )
            name = COMPANY_NAME_DEFAULT;
        if ( null == title || title.length() < 1 )
          title = PROD_TITLE_SHORT_DEFAULT;
      
        String home = System.getProperty("user.home");
      
        if ( null != name && null != title ) {
          
            String appData = System.getProperty("appData");
          
            // With the defaults this is the appData property value, then Pervasive, then Cosmos,
            // joined by the file separator, and each code's own directory is appended to it.
            String top =
                    appData+slash+
                    name+slash+
                    title;
                  
            windowsConfigPath.put(RM_CODE, top+slash+RM_CONFIG_DIR);
            windowsConfigPath.put(IM_CODE, top+slash+IM_CONFIG_DIR);
            windowsConfigPath.put(IA_CODE, top+slash+IA_CONFIG_DIR);
        }
        else {
            windowsConfigPath.put(RM_CODE, home);
            windowsConfigPath.put(IM_CODE, home);
            windowsConfigPath.put(IA_CODE, home);
        }
        // Unix paths ignore the company name and title and sit directly under the user's home
        // directory.
        unixConfigPath.put(RM_CODE, home+slash+"TBD");
        unixConfigPath.put(IM_CODE, home+slash+"TBD");
        unixConfigPath.put(IA_CODE, home+slash+"TBD");
        }
  
    //
    // Property methods
    // 

    public static String getProperty(String group, String key)
    {
        String result = null;
      
        if ( null != cfg ) {
            result = cfg.getProperty(group, key);
        }
      
        return result;
    }
  
    public static String getProperty(String key)
    {
        String result = null;
      
        if ( null != cfg ) {
            // A null group is passed through to Config for keys looked up without a group.
            result = cfg.getProperty(null, key);
        }
      
        return result;
    }
  
    /**
     * Returns null for any code other than RM, IM or IA, since only those keys are put in the two
     * path tables.
     */
    public static String getConfigPath(String appCode)
    {
        if ( Path.isWindows() ) {
            return (String)windowsConfigPath.get(appCode);
        }
        else {
            return (String)unixConfigPath.get(appCode);
        }
    }
  
    public static String getConfigFilePath(String appCode)
    {
        // Only RM and IM have entries in reposConfigFile and propertiesFile, so this method and
        // the next expect one of those two codes.
        return getConfigPath(appCode)+slash+(String)reposConfigFile.get(appCode);
    }
  
    public static String getPropertiesFilePath(String appCode)
    {
        return getConfigPath(appCode)+slash+(String)propertiesFile.get(appCode);
    }
  
    public static String getWorkspacesFilePath()
    {
        // Workspaces live under the IA settings directory, while the repository types file and the
        // package directory below sit under the RM directory.
        return getConfigPath(IA_CODE)+slash+workspacesFileName;
    }
  
    public static String getRepositoryTypesFilePath()
    {
        return getConfigPath(RM_CODE)+slash+repositoryTypesFileName;
    }
  
    public static String getPackageDir()
    {
        return getConfigPath(RM_CODE)+slash+packageDirName;
    }
  
    public static String getSearchOptionsPath()
    {
        // Unlike the other paths this one does not go through getConfigPath; it is the relative
        // path config followed by SearchOptions.xml.
        return RM_APP_CONFIG_DIR+slash+searchOptionsFileName;
    }
  
    //
    // Utility method.
    //

    // This method removes whitespace from an input string.
    private static String removeWhitespace(String inStr) {
      
        if ( null == inStr ) return inStr;
        String outStr = inStr;
        int i, len = inStr.length();
      
        // Walks from the end so that cutting out the character at i leaves positions 0 to i-1 of
        // outStr unchanged for the steps still to come; for example " Big Co " becomes "BigCo".
        for ( i = len -1; i >= 0; i-- ) {
            char c = inStr.charAt(i);
            if ( Character.isWhitespace(c) ) {
                outStr =
                        outStr.substring(0, i) +
                        outStr.substring(i+1);
            }
        }
        return outStr;
    }
}
