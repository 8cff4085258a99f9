// Stand-in for the host suite's com.pervasive.util.IniEditor (not available): loads an ini file's
// lines, sets one key in one section (adding the section or the key when missing) and saves the
// lines again, every other line unchanged.
package com.pervasive.util;

import com.pervasive.util.io.IniFile;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class IniEditor
{
    private List<String> lines = new ArrayList<String>();

    /** Reads the file's lines; a missing file gives no lines, so a save creates it. */
    public void load(IniFile file) throws IOException
    {
        lines = file.exists() ? new ArrayList<String>(Files.readAllLines(file.toPath())) : new ArrayList<String>();
    }

    public void set(String section, String key, String value)
    {
        int start = -1;
        for (int i = 0; i < lines.size(); i++)
        {
            String line = lines.get(i).trim();
            if (line.startsWith("["))
            {
                if (start >= 0)
                    break;
                if (line.equalsIgnoreCase("[" + section + "]"))
                    start = i;
            }
            else if (start >= 0 && line.indexOf('=') > 0 && !line.startsWith(";") && !line.startsWith("#"))
            {
                String name = line.substring(0, line.indexOf('=')).trim();
                if (name.equalsIgnoreCase(key))
                {
                    lines.set(i, name + "=" + value);
                    return;
                }
            }
        }
        if (start < 0)
        {
            lines.add("[" + section + "]");
            lines.add(key + "=" + value);
            return;
        }
        // after the section's last non-blank line
        int at = start + 1;
        for (int i = start + 1; i < lines.size() && !lines.get(i).trim().startsWith("["); i++)
            if (lines.get(i).trim().length() > 0)
                at = i + 1;
        lines.add(at, key + "=" + value);
    }

    public void save(IniFile file) throws IOException
    {
        Files.write(file.toPath(), lines);
    }
}
