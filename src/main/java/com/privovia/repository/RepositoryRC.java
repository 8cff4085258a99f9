/*
 * Looks up localized message text from the repository bundle, loaded once for the default locale
 * when the class initializes.
 */
package com.privovia.repository;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/*
 * Resource class for getting messages over the default locale.
 */

public class RepositoryRC {

    private static ResourceBundle resources;

    static {
        try {
            resources = ResourceBundle.getBundle("com.privovia.repository.repository",
                                                Locale.getDefault());
        }
        catch (MissingResourceException e) {
            System.err.println("repository.properties not found");
        }
    }

    /**
     * A key absent from the bundle yields "???" rather than an exception.
     */
    public static String getResString(String name) {
        try {
            return resources.getString(name);
        }
        catch (MissingResourceException e) { }
        return "???";
    }

    /**
     * Fills {0}-style placeholders from args by position, so {1} takes args[1]; a missing key also
     * gives "???".
     */
    public static String getResString(String name, Object[] args) {
        try {
            return MessageFormat.format(resources.getString(name), args);
        }
        catch (MissingResourceException e) { }
        return "???";
    }
}
