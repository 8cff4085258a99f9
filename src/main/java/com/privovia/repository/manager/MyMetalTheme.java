/*
 * A Metal theme that uses one font, 11-point plain dialog by default, for every text role the
 * theme reports.
 */
package com.privovia.repository.manager;

import java.awt.Font;

import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * MyMetalTheme provides customized Metal UI presentation.
 */
public class MyMetalTheme extends DefaultMetalTheme {
     protected FontUIResource f = null;

     public MyMetalTheme() {
         super();
         f = new FontUIResource("dialog", Font.PLAIN, 11);
     }
     
	/**
	* Set the font used for all text in this theme.
	*/
     public void setFont(String fontStr) {
         // Font.decode accepts strings such as "Arial-BOLD-12"; the result then replaces the font
         // for all six roles below.
         Font newFont = Font.decode(fontStr);
         f = new FontUIResource(newFont);
     }

     public FontUIResource getControlTextFont() { return f; }
     public FontUIResource getMenuTextFont() { return f;}
     public FontUIResource getSubTextFont() { return f;}
     public FontUIResource getSystemTextFont() { return f;}
     public FontUIResource getUserTextFont() { return f;}
     public FontUIResource getWindowTitleFont() { return f;}
}
