/*
 * Carries a repository failure as a checked exception with an integer code. The message comes from
 * a localized text table indexed by that code, built once when the class loads through
 * RepositoryRC. Constructors that take a code put that text before any detail, and the Throwable
 * form wraps an unexpected failure under UNHANDLED_EXCEPTION.
 */
package com.privovia.repository;

/**
 * Exception class for Privovia.
 */

public class RepositoryException extends Exception {
	public static final int UNKNOWN_ERROR = 0;
	public static final int UNKNOWN_REPOSITORY_TYPE = 1;
	public static final int IOEXCEPTION = 2;
	public static final int CREATE_ERROR = 3;
	public static final int XMLDBEXCEPTION = 4;
	public static final int INVALID_CONNECTIONSTRING = 5;
	public static final int UNKNOWN_COLLECTION = 6;
	public static final int UNHANDLED_EXCEPTION = 7;

	/**
	 * Ordered to match the codes above, so each constant is its own index; a code outside 0 to 7
	 * given to a constructor fails on this array lookup.
	 */
	static final String[] errormessages = {
		RepositoryRC.getResString("error.unknown"),
		RepositoryRC.getResString("error.unknown.rep.type"),
		RepositoryRC.getResString("error.ioexception"),
		RepositoryRC.getResString("error.creating.object"),
		RepositoryRC.getResString("error.xmldb.exception"),
		RepositoryRC.getResString("error.invalid.conn.string"),
		RepositoryRC.getResString("error.unknown.collection"),
		RepositoryRC.getResString("error.unhandled exception") };

	private int errorcode;

	/**
	 * Leaves errorcode at its default 0, the value of UNKNOWN_ERROR, with no message.
	 */
	public RepositoryException() { }

	public RepositoryException(String message) {
		super(message);
		errorcode = UNKNOWN_ERROR;
	}

	public RepositoryException(int errorcode) {
		super(errormessages[errorcode]);
		this.errorcode = errorcode;
	}

	public RepositoryException(int errorcode, String detail) {
		super(errormessages[errorcode] + ": " + detail);
		this.errorcode = errorcode;
	}

	/**
	 * Example: an IOException with text "disk full" gives the unhandled-exception text, then ":
	 * java.io.IOException: disk full", then ": disk full" again, because toString already includes
	 * the message.
	 */
	public RepositoryException(Throwable e) {
		super(errormessages[UNHANDLED_EXCEPTION] + ": " + e.toString()
			+ (e.getMessage()!=null ? ": "+e.getMessage() : ""));
		errorcode = UNHANDLED_EXCEPTION;
	}

	public int getErrorcode() {
		return errorcode;
	}

	public void setErrorcode(int errorcode) {
		this.errorcode = errorcode;
	}
}
