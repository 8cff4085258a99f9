package com.privovia.repository.manager;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * JarImageIcon: allows loading of image icons from a resource in a jar file.
 */
public class JarImageIcon {

    public  static ImageIcon loadImage(Class cls, String imagePath) {
        // A leading "/" resolves from the classpath root. Any failure, including a missing
        // resource, returns null.
        try {
            URL url = cls.getResource(imagePath);
            return new ImageIcon(url);
        } 
        catch (Exception e) {
        	return null;
        }
    }
}
