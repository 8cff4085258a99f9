/*
 * Checked exception with a public integer error code. Constructors without a code use
 * ErrorCodes.UNKNOWN_ERROR, and those without a message pass an empty string.
 */
package com.privovia.repository.core;

// exception carrying an error code for repository manager errors
public class RepositoryManagerException extends Exception {
	public int errorCode;

	public RepositoryManagerException() {
		this("");
	}

	public RepositoryManagerException(int errorCode) {
		this(errorCode, "");
	}

	public RepositoryManagerException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public RepositoryManagerException(String message) {
		this(ErrorCodes.UNKNOWN_ERROR, message);
	}

}
