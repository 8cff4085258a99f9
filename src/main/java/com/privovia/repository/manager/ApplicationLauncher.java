/*
 * Starts an external desktop application for a repository document, choosing the program by the
 * document's type. open reads the install path from a Config instance cached on first use, looks
 * up the type's command string, prefixes its first token with the install path, and adds the
 * document URI as the last argument. The process runs with the install directory as its working
 * directory. Each failure is logged with its own code and rethrown as RepositoryManagerException.
 */
package com.privovia.repository.manager;

import com.privovia.repository.core.DJDocument;
import com.privovia.repository.core.Debug;
import com.privovia.repository.core.Logger;
import com.privovia.repository.core.Path;
import com.privovia.repository.core.RepositoryManagerException;
import com.pervasive.cosmos.Config;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class ApplicationLauncher {

    /**
     * Maps document type to a command string whose first space-separated token is a program file
     * name relative to the install path, and whose other tokens are fixed arguments.
     */
    private static Hashtable typeToApp;
    private final static String GROUP_NAME  = "UserInfo";
    private final static String INSTALL_PATH_NAME  = "InstallPath";

    static {
        typeToApp = new Hashtable(10);
        typeToApp.put("Process", "ProcessDesigner.exe");
        typeToApp.put("Map", "MapDesigner.exe");
        typeToApp.put("Transformation", "MapDesigner.exe");
        typeToApp.put("Schema", "StructuredSchema.exe");
        typeToApp.put("DocumentSchema", "dsdesigner.bat");
        typeToApp.put("ExtractSchema", "ExtractSchemaDesigner.exe");
        typeToApp.put("JoinSpec", "JoinDesigner.exe");
        typeToApp.put("SourceViewSchema", "MapDesigner.exe -s");
        typeToApp.put("SourceView", "MapDesigner.exe -s");
    }

    /**
     * Set on the first call to open and reused on later calls.
     */
    private static Config cfg = null;

    public static void open(DJDocument doc) throws RepositoryManagerException {

        // Get the privovia install path from the DJ ini file
        if (cfg == null) {
            cfg = Config.getInstance();
        }

        String installPath = cfg.getProperty( GROUP_NAME, INSTALL_PATH_NAME);
        if (installPath == null) {
            String errMsg = "Cannot find "+INSTALL_PATH_NAME+" property in ini file";
            Logger.logError( "RPM0201", errMsg);
            throw new RepositoryManagerException( errMsg);
        }
        // Ensures a separator so appending a file name yields a path, e.g. "C:\App" becomes
        // "C:\App\" before "MapDesigner.exe" is added.
        if (!installPath.endsWith( File.separator)) {
            installPath = installPath + File.separator;
        }

        String docType = doc.getType();
        String uri = doc.getUriPath();
        Debug.println( "OPEN", "ApplicationLauncher.open " + docType + " " + uri);

        Runtime run = Runtime.getRuntime();

        // The lookup is case-sensitive, and an unlisted type falls to the RPM0202 error branch.
        String cmd = (String) typeToApp.get(docType);
        if (cmd != null) {
            try {
                StringTokenizer st = new StringTokenizer(cmd, " ");
                // One slot per token plus one for the URI; "MapDesigner.exe -s" gives three slots:
                // install path plus "MapDesigner.exe", then "-s", then the URI.
                String cmdArray[] = new String[st.countTokens() + 1];

                int loop = 0;
                while (st.hasMoreTokens()) {
                    if (loop == 0) {    // add install path of DJ to executable name
                        cmdArray[loop++] = installPath + st.nextToken();
                    } else {
                        cmdArray[loop++] = st.nextToken();
                    }
                }
                if (uri != null) {
                    // On Windows the URI is wrapped in double quotes so a path containing spaces
                    // stays one argument; elsewhere each array element already is one argument.
                    cmdArray[loop] = Path.isWindows() ? "\"" + uri + "\"" : uri;
                } else {
                    // The slot is still filled so the array holds no null element, which exec
                    // would reject.
                    cmdArray[loop] = "";
                }
                // The full command line is only assembled for the trace when OPEN debugging is on.
                if ( Debug.debugging( "OPEN")) {
                    StringBuffer buf = new StringBuffer();
                    for (int i=0; i<cmdArray.length; i++) {
                        buf.append( cmdArray[i]).append( " ");
                    }
                    Debug.println( "OPEN", "cmd: " + buf.toString());
                }
                String envp[] = null;   // null means inherit environment
                File dir = new File( installPath);
                // open returns once the process starts; the process's exit status and output are
                // not read.
                run.exec(cmdArray, envp, dir);
            } catch (IOException e) {
                // For example, a program file absent from the install directory makes exec throw
                // here.
                String errMsg = "Cannot start application for document type " + docType + ": " + e.getMessage();
                Logger.logError( "RPM0203", errMsg);
                throw new RepositoryManagerException( errMsg);
            }
        } else {
            String errMsg = "No application defined for document type " + docType;
            Logger.logError( "RPM0202", errMsg);
            throw new RepositoryManagerException( errMsg);
        }
    }
}
