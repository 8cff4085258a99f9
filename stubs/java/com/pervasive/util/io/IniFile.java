// Stand-in for the host suite's com.pervasive.util.io.IniFile (not available): an ini file
// ("[Section]" headers, "key=value" lines, ";" or "#" comments) read afresh on each lookup.
package com.pervasive.util.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class IniFile extends File
{
    public IniFile(String path)
    {
        super(path);
    }

    /**
     * The first entry named key (ignoring case) in any section, or null when the key or the file is
     * missing.
     */
    public Entry getProperty(String key)
    {
        try (BufferedReader in = new BufferedReader(new FileReader(this)))
        {
            String line;
            while ((line = in.readLine()) != null)
            {
                line = line.trim();
                int eq = line.indexOf('=');
                if (eq > 0 && !line.startsWith(";") && !line.startsWith("#") && !line.startsWith("[")
                        && line.substring(0, eq).trim().equalsIgnoreCase(key))
                    return new Entry(line.substring(eq + 1).trim());
            }
        }
        catch (IOException e)
        {
        }
        return null;
    }

    /** One key's entry. */
    public static class Entry
    {
        private final String value;

        Entry(String value)
        {
            this.value = value;
        }

        public String getValue()
        {
            return value;
        }
    }
}
