package com.privovia.repository.core;

import com.privovia.repository.IDocument;
import com.privovia.repository.RepositoryException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A text document held in a file of the local filesystem rather than in a repository, e.g. a code
 * module that a map names by its absolute path. getPath() gives the file's path, which the
 * DJTextDocument wrapping it uses as its URI and writes updates to.
 */
public class TextDocument implements IDocument {

	private File file;
	private String name;

	public TextDocument(File file) {
		this.file = file;
		name = file.getName();
	}

	public String getPath() {
		return Path.toSlash(file.getAbsolutePath());
	}

	public boolean isXmlDocument() {
		return false;
	}

	public String getName() throws RepositoryException {
		return name;
	}

	public void setName(String name) throws RepositoryException {
		this.name = name;
	}

	public byte[] getContent() throws RepositoryException {
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			return in.readAllBytes();
		} catch (IOException e) {
			throw new RepositoryException(e);
		} finally {
			if (in != null)
				try { in.close(); } catch (IOException e) {}
		}
	}

	public void setContent(byte[] buffer) throws RepositoryException {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(buffer);
		} catch (IOException e) {
			throw new RepositoryException(e);
		} finally {
			if (out != null)
				try { out.close(); } catch (IOException e) {}
		}
	}
}
