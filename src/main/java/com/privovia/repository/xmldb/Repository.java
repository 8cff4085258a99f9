/*
 * Maps a repository type name to an XML:DB driver class, URI tag and default port, then turns
 * collection and document names into XML:DB URIs and opens them as Collection objects. Connect
 * stores the connection properties and loads the driver; getDocument, newDocument and
 * documentExists rewrite the name and then reload the driver themselves. For FILESYSTEM, the
 * shared ConnectionProperties "database" entry and the driver's xmldb.data.dir property carry the
 * directory, so these calls change state that later calls read. newCollection sets that property
 * on the current Db, so a driver must already be loaded when it runs.
 */
package com.privovia.repository.xmldb;

import com.privovia.repository.ICollection;
import com.privovia.repository.IDocument;
import com.privovia.repository.IXmlRepository;
import com.privovia.repository.RepositoryException;
import com.privovia.repository.RepositoryRC;

import java.util.Properties;
import java.util.Stack;

import org.xmldb.api.DatabaseManager;
import org.xmldb.api.base.Database;
import org.xmldb.api.base.XMLDBException;

public class Repository implements IXmlRepository {

    /**
     * Matched against Info ignoring case, but the later FILESYSTEM branches use equals, so they
     * run only for that exact upper-case spelling.
     */
    protected String RepositoryType;
    protected String URItag;
    /**
     * Copied from the matching Info entry; a null DefaultPort means no port is inserted into URIs.
     */
    protected String DefaultPort;

    /**
     * One row of the driver table: type name, driver class to load, URI tag and default port, with
     * null meaning no port is added.
     */
    public class RepositoryInfo {
        public String RepositoryType;
        public String DatabaseClass;
        public String URItag;
        public String DefaultPort;
        public RepositoryInfo(String repositorytype, String databaseclass,
            String uritag, String defaultport) {
            RepositoryType = repositorytype;
            DatabaseClass = databaseclass;
            URItag = uritag;
            DefaultPort = defaultport;
        }
    }

    /**
     * Connect replaces this with the caller's object; only the "database" key is read here, and
     * the FILESYSTEM paths of the document methods overwrite it.
     */
    protected Properties ConnectionProperties = new Properties();
    private String DatabaseClass;
    private Database Db;
 
    /* xmldb properties and uri */
    private RepositoryInfo[] Info = {
      new RepositoryInfo("FILESYSTEM",
                         "org.xmldb.api.reference.DatabaseImpl",
                         "ref", null),
      new RepositoryInfo("XINDICE",
                         "org.apache.xindice.client.xmldb.DatabaseImpl",
                         "xindice", "4080"),
      new RepositoryInfo("EXIST",
                         "org.exist.xmldb.DatabaseImpl",
                         "exist", "8088"),
    };

    /**
     * Leaves the type, driver class, URI tag and port null.
     */
    public Repository() {
    };

    /**
     * Takes the first Info entry whose type matches ignoring case, so "exist" selects the third
     * entry with port "8088"; with no match the driver class, tag and port stay null and nothing
     * is thrown.
     */
    public Repository (String repositorytype) throws RepositoryException {
   
        RepositoryType = repositorytype;

        for (int i=0; i<Info.length; i++) {
            if (Info[i].RepositoryType.equalsIgnoreCase(RepositoryType)) {
                DatabaseClass = Info[i].DatabaseClass;
                URItag = Info[i].URItag;
                DefaultPort = Info[i].DefaultPort;
                break;
            }
        }

    };

    /**
     * Keeps a reference to p rather than a copy, so later FILESYSTEM calls that set "database"
     * write into the caller's Properties.
     */
    public void Connect(Properties p) throws RepositoryException {

        ConnectionProperties = p;
        createDatabase();

    };

    /**
     * Does no port or FILESYSTEM rewriting and does not reload the driver.
     */
    public ICollection getCollection(String collectionname) throws RepositoryException {

        return new Collection (this, collectionname);

    };

    public ICollection newCollection(String collectionname) throws RepositoryException {
        
        // With "database" set, that value is the path and collectionname is ignored; otherwise the
        // name is split at its last slash, so "a/b/c" gives DatabaseName "a/b" and SubCollection
        // "c", while a name with no slash or only a leading one is used whole.
        String DatabaseName = ConnectionProperties.getProperty("database");
        String SubCollection = null;
        if (DatabaseName == null) {
            int i = collectionname.lastIndexOf('/');
            if (i > 0) {
                DatabaseName = collectionname.substring(0,i);
                SubCollection = collectionname.substring(i+1,collectionname.length());
            } else {
                DatabaseName = collectionname;
            }
        }

        Stack collectionstack = null;
        ICollection col = null;

        /* Work up the tree until we find a collection that exists. */
        do {
            try {
                // For FILESYSTEM the path goes into the driver's data directory and the root
                // collection "" is opened in its place.
                if (RepositoryType.equals("FILESYSTEM")) {
                    Db.setProperty("xmldb.data.dir", DatabaseName);
                    col = new Collection (this, "");
                } else {
                    col = new Collection (this, DatabaseName);
                }
            }
            catch (RepositoryException er) {
                // UNKNOWN_COLLECTION is treated as a missing collection. The last path segment is
                // stacked and the parent is tried next. Any other code, or running out of parents,
                // propagates.
                if (er.getErrorcode() == RepositoryException.UNKNOWN_COLLECTION) {
                    int i = DatabaseName.lastIndexOf('/');
                    if (i > 0) {
                        if (collectionstack == null) {
                            collectionstack = new Stack();
                        }
                        // If "x/y/z" is unknown, "z" is pushed and "x/y" tried next; if that is
                        // unknown too, "y" goes on top and "x" is tried.
                        collectionstack.push(new String(DatabaseName.substring(i+1,DatabaseName.length())));
                        DatabaseName = DatabaseName.substring(0, i);
                    } else {
                        // A single-segment path that does not exist leaves no parent to try, so
                        // the error is rethrown.
                        throw er;
                    }
                } else {
                   throw er;
                }
            }
            catch (XMLDBException ex) {
                // Keeps the XML:DB error code, vendor code and message in the resource string so
                // the cause survives the wrapping.
                Object[] args = new Object[3];
                args[0] = new Integer(ex.errorCode);
                args[1] = new Integer(ex.vendorErrorCode);
                args[2] = ex.getMessage();
                throw new RepositoryException(RepositoryException.XMLDBEXCEPTION, RepositoryRC.getResString("excep.xmldb.error", args));
            }
        } while (col == null);

        /* Now pop the collection stack and create the new collections. */
        if (collectionstack != null) {
            do {
                // Pops in reverse push order, so parents are created before children: "y" under
                // "x", then "z" under "x/y", while DatabaseName grows back to the full path.
                String newcol = (String)collectionstack.pop();
                col = col.AddCollection(newcol);
                DatabaseName = DatabaseName +'/'+newcol;
            } while (!collectionstack.empty());
        }

        try {
            if (RepositoryType.equals("FILESYSTEM")) {
                // Points the data directory at the full path, including levels just created, since
                // the loop left it at the deepest existing parent.
                Db.setProperty("xmldb.data.dir", DatabaseName);
            }
        }
        catch (XMLDBException ex) {
            Object[] args = new Object[3];
            args[0] = new Integer(ex.errorCode);
            args[1] = new Integer(ex.vendorErrorCode);
            args[2] = ex.getMessage();
            throw new RepositoryException(RepositoryException.XMLDBEXCEPTION, RepositoryRC.getResString("excep.xmldb.error", args));
        }

        // SubCollection is only set when no "database" property was given, and is created last
        // under the found or built collection.
        if (SubCollection != null) {
            return col.AddCollection(SubCollection);
        } else {
            return col;
        }

    };

    public IDocument getDocument(String name) throws RepositoryException {

        int i = name.lastIndexOf('/');
        String baseuri = name.substring(0, i);
        String documentname = name.substring(name.lastIndexOf('/')+1);
        String xmldbbase = "xmldb:ref://";

        if (RepositoryType.equals("FILESYSTEM")) {
            /* Special case for file repositories: the path of the URI becomes the database
             * directory and the document is addressed directly under the xmldb:ref:// base. */
            String NewDatabaseName = baseuri.substring(xmldbbase.length()+1);
            ConnectionProperties.setProperty("database", NewDatabaseName);
            baseuri = xmldbbase + '/' + documentname;
        }

        /* Make sure the URI has the correct default port number */
        if (DefaultPort != null) {
            // Find host in URI
            int start = baseuri.indexOf("://")+3;
            int p = baseuri.indexOf('/', start);
            String host = baseuri.substring(start, p);
            if (host.indexOf(':') == -1) {
                baseuri = baseuri.substring(0, start)+host+':'+DefaultPort+baseuri.substring(p);
            }
        }

        // Reloads the driver after the rewrite so that a FILESYSTEM data directory taken from the
        // new "database" value applies before the collection is opened.
        createDatabase ();

        ICollection collection = null;
        try {
            collection = new Collection(this, baseuri);
        }
        catch (RepositoryException er) {
            // A missing collection means the document is absent, so null is returned instead of an
            // error.
            if (er.getErrorcode() == RepositoryException.UNKNOWN_COLLECTION) {
                return null;
            } else {
                throw er;
            }
        }
        return collection.getDocument (documentname);

    };

    /**
     * Rewrites the name as getDocument does, but creates a missing collection and adds a missing
     * document, so it returns either an existing document or a new one.
     */
    public IDocument newDocument(String name) throws RepositoryException {

        int i = name.lastIndexOf('/');
        String baseuri = name.substring(0, i);
        String documentname = name.substring(name.lastIndexOf('/')+1);
        String xmldbbase = "xmldb:ref://";

        if (RepositoryType.equals("FILESYSTEM")) {
            /* Special case for file repositories: the path of the URI becomes the database
             * directory and the document is addressed directly under the xmldb:ref:// base. */
            String NewDatabaseName = baseuri.substring(xmldbbase.length()+1);
            ConnectionProperties.setProperty("database", NewDatabaseName);
            baseuri = xmldbbase + '/' + documentname;
        }

        /* Make sure the URI has the correct default port number */
        if (DefaultPort != null) {
            // Find host in URI
            int start = baseuri.indexOf("://")+3;
            int p = baseuri.indexOf('/', start);
            String host = baseuri.substring(start, p);
            if (host.indexOf(':') == -1) {
                baseuri = baseuri.substring(0, start)+host+':'+DefaultPort+baseuri.substring(p);
            }
        }

        createDatabase ();

        ICollection collection = null;
        try {
           collection = new Collection(this, baseuri);
        }
        catch (RepositoryException er) {
            // Only UNKNOWN_COLLECTION is absorbed; collection then stays null and is created
            // below.
            if (er.getErrorcode() != RepositoryException.UNKNOWN_COLLECTION) {
               throw er;
            }
        }

        /* Create the collection if it doesn't already exist */
        if (collection == null) {
           // When "database" is set, as it is for FILESYSTEM after the rewrite above,
           // newCollection builds that path and ignores baseuri.
           collection = newCollection(baseuri);
        }

        IDocument doc = collection.getDocument (documentname);
        // A null result counts as absent, and an XML document with that name is added.
        if (doc == null) {
           doc = collection.AddXmlDocument(documentname);
        }
 
       return doc;

    };

    /**
     * Unlike the two methods above, accepts a name without a slash: baseuri stays null, FILESYSTEM
     * returns false at once, and other types skip the port step.
     */
    public boolean documentExists(String name) throws RepositoryException {

        String baseuri = null;
        int i = name.lastIndexOf('/');
        if (i > -1) {
            baseuri = name.substring(0, i);
        }
        String documentname = name.substring(name.lastIndexOf('/')+1);
        String xmldbbase = "xmldb:ref://";

        if (RepositoryType.equals("FILESYSTEM")) {
            /* Special case for file repositories: the path of the URI becomes the database
             * directory and the document is addressed directly under the xmldb:ref:// base. */
            if (baseuri == null) {
                /* No database path given, so the document cannot exist */
                return false;
            } else {
                String NewDatabaseName = baseuri.substring(xmldbbase.length()+1);
                ConnectionProperties.setProperty("database", NewDatabaseName);
                baseuri = xmldbbase + '/' + documentname;
            }
        }

        /* Make sure the URI has the correct port number */
        if (DefaultPort != null && baseuri != null) {
            // Find host in URI
            int start = baseuri.indexOf("://")+3;
            int p = baseuri.indexOf('/', start);
            String host = baseuri.substring(start, p);
            if (host.indexOf(':') == -1) {
                baseuri = baseuri.substring(0, start)+host+':'+DefaultPort+baseuri.substring(p);
            }
        }

        createDatabase ();

        ICollection collection = null;
        try {
            collection = new Collection(this, baseuri);
        }
        catch (RepositoryException er) {
            if (er.getErrorcode() == RepositoryException.UNKNOWN_COLLECTION) {
                return false;
            } else {
                throw er;
            }
        }
        String[] documentlist =  collection.getDocumentNames();
        if (documentlist != null) {
            // Exact, case-sensitive name match; a null list is treated as empty.
            for (i=0; i<documentlist.length; i++) {
                if (documentlist[i].equals(documentname)) {
                    return true;
                }
            }
        }

        return false;

    };

    /**
     * Each call loads and registers a fresh driver instance and replaces Db. CREATE_ERROR covers
     * driver loading; XMLDBEXCEPTION wraps XML:DB errors with their error code, vendor code and message.
     */
    private void createDatabase () throws RepositoryException {

       // Load the database driver
        Class cl = null;
        try {
           // Resolves the driver class through this class's loader, so the driver has to be
           // visible to that loader.
           cl = (this.getClass().getClassLoader()).loadClass(DatabaseClass);
        } catch (ClassNotFoundException cnf) {
           throw new RepositoryException(RepositoryException.CREATE_ERROR, cnf.getMessage());
        }

        try {
           Db = (Database)cl.newInstance();
        } catch (InstantiationException inst) {
           throw new RepositoryException(RepositoryException.CREATE_ERROR, inst.getMessage());
        } catch (IllegalAccessException iac) {
           throw new RepositoryException(RepositoryException.CREATE_ERROR, iac.getMessage());
        }
 
        try {
            // For FILESYSTEM the data directory comes from the "database" property, so that entry
            // has to be set before this runs.
            DatabaseManager.registerDatabase(Db);
            if (RepositoryType.equals("FILESYSTEM")) {
                String DatabaseName = ConnectionProperties.getProperty("database");
                Db.setProperty("xmldb.data.dir", DatabaseName);
            }
        }
        catch (XMLDBException ex) {
            Object[] args = new Object[3];
            args[0] = new Integer(ex.errorCode);
            args[1] = new Integer(ex.vendorErrorCode);
            args[2] = ex.getMessage();
            throw new RepositoryException(RepositoryException.XMLDBEXCEPTION, RepositoryRC.getResString("excep.xmldb.error", args));
        }
     
    };

}
