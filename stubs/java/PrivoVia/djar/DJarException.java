/*
 * Stand-in for PrivoVia.djar.DJarException of the maker's archive library, which cannot be had:
 * the error DJarFile raises when an archive cannot be built or written.
 */
package PrivoVia.djar;

public class DJarException extends Exception {

	public DJarException(String message) {
		super(message);
	}

	public DJarException(String message, Throwable cause) {
		super(message, cause);
	}
}
