// Stand-in for the host suite's com.pervasive.cosmos.Config (not available): the installation's
// settings, read once from the installation ini file that the system property "install.ini" names
// (default install/Common/install.ini below the working directory). The build ini "build.ini"
// lies beside it. No licence is ever held.
package com.pervasive.cosmos;

import com.pervasive.licensing.License;
import com.pervasive.util.io.IniFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class Config
{
    private static Config instance = null;

    private final IniFile iniFile;
    // section name -> (key -> value), names in lower case, in file order
    private final Map<String, Map<String, String>> sections = new LinkedHashMap<String, Map<String, String>>();
    private boolean ok = false;
    private String statusMessage;

    private Config()
    {
        iniFile = new IniFile(new File(System.getProperty("install.ini", "install/Common/install.ini")).getAbsolutePath());
        try (BufferedReader in = new BufferedReader(new FileReader(iniFile)))
        {
            Map<String, String> section = new LinkedHashMap<String, String>();
            sections.put("", section);
            String line;
            while ((line = in.readLine()) != null)
            {
                line = line.trim();
                int eq = line.indexOf('=');
                if (line.startsWith("[") && line.endsWith("]"))
                {
                    String name = line.substring(1, line.length() - 1).trim().toLowerCase();
                    section = sections.get(name);
                    if (section == null)
                        sections.put(name, section = new LinkedHashMap<String, String>());
                }
                else if (eq > 0 && !line.startsWith(";") && !line.startsWith("#"))
                {
                    String key = line.substring(0, eq).trim().toLowerCase();
                    if (!section.containsKey(key))
                        section.put(key, line.substring(eq + 1).trim());
                }
            }
            ok = true;
            statusMessage = "Installation settings read from " + iniFile.getPath();
        }
        catch (IOException e)
        {
            statusMessage = "Cannot read installation ini file " + iniFile.getPath() + ": " + e.getMessage();
        }
    }

    public static synchronized Config getInstance()
    {
        if (instance == null)
            instance = new Config();
        return instance;
    }

    public boolean configIsOk()
    {
        return ok;
    }

    public String getLoadStatusMessage()
    {
        return statusMessage;
    }

    /** Always null: no licence is held, so every caller goes to its own licence check. */
    public License getCurrentLicense()
    {
        return null;
    }

    /** The value of key in section (ignoring case); a null section looks in every section. */
    public String getProperty(String section, String key)
    {
        for (Map.Entry<String, Map<String, String>> e : sections.entrySet())
        {
            if (section == null || e.getKey().equals(section.toLowerCase()))
            {
                String value = e.getValue().get(key.toLowerCase());
                if (value != null)
                    return value;
            }
        }
        return null;
    }

    /** The installation ini file, whether or not it could be read. */
    public IniFile getCurrentIniFile()
    {
        return iniFile;
    }

    /** The installation ini file, or null when it does not exist. */
    public IniFile getIniFile()
    {
        return iniFile.isFile() ? iniFile : null;
    }

    /** The user's ini file: the installation ini file, which a save creates when missing. */
    public IniFile getUserIniFile()
    {
        return iniFile;
    }

    public IniFile getBuildIniFile()
    {
        return new IniFile(new File(iniFile.getParentFile(), "build.ini").getPath());
    }

    /** The ini's SharedAppdataDir, else the folder that holds the ini file. */
    public String getSharedAppdataDir()
    {
        String dir = getProperty(null, "SharedAppdataDir");
        return dir != null ? dir : iniFile.getParent();
    }
}
