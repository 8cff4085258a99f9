/*
 * Stand-in for PrivoVia.djar.DJarManifest of the maker's archive library, which cannot be had:
 * the manifest DJarFile writes as META-INF/MANIFEST.MF.
 */
package PrivoVia.djar;

import java.util.jar.Attributes;

public class DJarManifest {
	private DJarAttributes mainAttributes = new DJarAttributes();

	DJarManifest() {
		mainAttributes.attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
	}

	public DJarAttributes getMainAttributes() {
		return mainAttributes;
	}
}
