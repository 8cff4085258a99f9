/*
 * Stand-in for PrivoVia.djar.DJarAttributes of the maker's archive library, which cannot be had:
 * the main attributes of an archive's manifest, kept as java.util.jar.Attributes.
 */
package PrivoVia.djar;

import java.util.jar.Attributes;

public class DJarAttributes {
	Attributes attributes = new Attributes();

	/**
	 * Sets a manifest attribute, e.g. "Main-Process"; a later value for the same name replaces
	 * the earlier one.
	 */
	public void setAttribute(String name, String value) {
		attributes.putValue(name, value);
	}
}
