/*
 * Picks a repository implementation from a fixed table and builds it by reflection to open
 * collections or reach documents. The selected type and class are shared mutable state.
 * setRepositoryType sets them by name, and getDocument and documentExists reset them from a URI
 * prefix, so a later Connect uses whichever was selected last.
 */
package com.privovia.repository;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;

public class RepositoryManager {

	/**
	 * Columns are type name, class to load and URI prefix; all rows load the same class and differ
	 * only in the name passed to its constructor.
	 */
	private static String[][] RepositoryTypes = {
		{ "FILESYSTEM", "com.privovia.repository.xmldb.Repository", "xmldb:ref" },
		{ "XINDICE", "com.privovia.repository.xmldb.Repository", "xmldb:xindice" },
		{ "EXIST", "com.privovia.repository.xmldb.Repository", "xmldb:exist" }
	};

	private String RepositoryType;
	private String RepositoryClass;

	public RepositoryManager() throws RepositoryException {
		RepositoryType = RepositoryTypes[0][0];	// FILESYSTEM default
		RepositoryClass = RepositoryTypes[0][1];
	}

	public String[] getRepositoryTypes() {
		String[] types = new String[RepositoryTypes.length];
		for(int i=0; i<RepositoryTypes.length; ++i)
			types[i] = RepositoryTypes[i][0];
		return types;
	}

	public String getRepositoryType() {
		return RepositoryType;
	}

	public void setRepositoryType(String repositorytype) throws RepositoryException {
		int i;
		// The match ignores case, so "exist" selects EXIST; with no match the loop ends with i
		// equal to the table length, which raises UNKNOWN_REPOSITORY_TYPE.
		for (i=0; i<RepositoryTypes.length; ++i)
			if (RepositoryTypes[i][0].equalsIgnoreCase(repositorytype)) {
				// Stores the table's spelling, because the match ignores case.
				RepositoryType = RepositoryTypes[i][0];
				RepositoryClass = RepositoryTypes[i][1];
				break;
			}
		if (i == RepositoryTypes.length)
			throw new RepositoryException(RepositoryException.UNKNOWN_REPOSITORY_TYPE, repositorytype);
	}

	public ICollection Connect(String ConnectionString) throws RepositoryException {
		Properties prop = new Properties();
		try {
			// Delimiters come back as tokens: "path=/db;server=host" yields path, =, /db, ;,
			// server, =, host, and keys are lowercased. A key without '=' is rejected, and "path="
			// runs out of tokens, which the catch below reports as the same error; an empty string
			// gives no properties.
			StringTokenizer st = new StringTokenizer(ConnectionString,"=;",true);
			while (st.hasMoreElements()) {
				String key = st.nextToken();
				String equsign = st.nextToken();
				if (equsign.equals("="))
					prop.setProperty(key.toLowerCase(), st.nextToken());
				else
					throw new RepositoryException(RepositoryException.INVALID_CONNECTIONSTRING, ConnectionString);
				if (st.hasMoreElements())
					st.nextToken();	// Skip ';'
			}
		}
		catch (NoSuchElementException e) {
			throw new RepositoryException(RepositoryException.INVALID_CONNECTIONSTRING, ConnectionString);
		}
		// A new repository is built on every call, here and in getDocument and documentExists.
		IXmlRepository r = createRepository();
		r.Connect(prop);
		// The path property names the collection to return and may be absent from the string.
		return r.getCollection(prop.getProperty("path"));
	}

	public IDocument getDocument(String uri) throws RepositoryException {
		int i;
		// The first row whose prefix starts the URI wins; with no match the earlier selection is
		// kept, which is FILESYSTEM after construction.
		for(i=0; i<RepositoryTypes.length; ++i)
			if(uri.startsWith(RepositoryTypes[i][2])) {
				RepositoryClass = RepositoryTypes[i][1];
				RepositoryType = RepositoryTypes[i][0];
				break;
			}
		if(RepositoryClass == null || RepositoryClass.length()==0)
			return null;

		IXmlRepository r = createRepository();

		IDocument doc = r.getDocument(uri);
		if(doc == null)
			doc = r.newDocument(uri);		// Create a virtual doc if it does not exist
		return doc;
	}

	public boolean documentExists(String uri) throws RepositoryException {
		int i;
		for(i=0; i<RepositoryTypes.length; ++i)
			if(uri.startsWith(RepositoryTypes[i][2])) {
				RepositoryClass = RepositoryTypes[i][1];
				RepositoryType = RepositoryTypes[i][0];
				break;
			}
		if(RepositoryClass == null || RepositoryClass.length()==0)
			return false;
		return createRepository().documentExists(uri);
	}

	private IXmlRepository createRepository() throws RepositoryException {
		Class RepClass=null;
		Constructor construct=null;
		try {
			ClassLoader loader = getClass().getClassLoader();
			RepClass = loader.loadClass(RepositoryClass);
			Class argtypes[] = { Class.forName("java.lang.String") };
			construct = RepClass.getConstructor(argtypes);
			// The loaded class needs a public constructor taking one String, which receives the
			// selected type name, for example "XINDICE".
			Object args[] = { new String(RepositoryType) };
			return (IXmlRepository)construct.newInstance(args);
		}
		catch (ClassNotFoundException e) {
			// Every reflective failure becomes CREATE_ERROR, with the underlying exception's
			// message as detail.
			throw new RepositoryException(RepositoryException.CREATE_ERROR, e.getMessage());
		}
		catch (NoSuchMethodException e) {
			throw new RepositoryException(RepositoryException.CREATE_ERROR, e.getMessage());
		}
		catch (InstantiationException e) {
			throw new RepositoryException(RepositoryException.CREATE_ERROR, e.getMessage());
		}
		catch (InvocationTargetException e) {
			throw new RepositoryException(RepositoryException.CREATE_ERROR, e.getMessage());
		}
		catch (IllegalAccessException e) {
			throw new RepositoryException(RepositoryException.CREATE_ERROR, e.getMessage());
		}
	}
}
