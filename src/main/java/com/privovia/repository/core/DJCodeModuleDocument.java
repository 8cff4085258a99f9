/*
 * Marks a text document as a code module with the .rifl extension and CodeModule type, and scans
 * its inherited docStr text line by line to list declared functions and their argument tokens.
 * Both getNames and getArguments split the text on the platform line separator and each line on
 * spaces, parentheses and commas. A line counts as a declaration only when its first token is
 * exactly Function.
 */
package com.privovia.repository.core;

import com.privovia.repository.IDocument;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * PrivoVia code module document.
 */
public class DJCodeModuleDocument extends DJTextDocument {

    public static final String extension = ".rifl";
    public static final String type = "CodeModule";

    DJCodeModuleDocument(String docType, DJCollection parentCol) {
        super(docType, parentCol);
    }

    DJCodeModuleDocument(String docType, DJCollection parentCol, IDocument doc) {
        super(docType, parentCol, doc);
    }

    public String[] getNames()
    {
        Vector names = new Vector();
        StringTokenizer st = new StringTokenizer(docStr, System.getProperty("line.separator"));
        while ( st.hasMoreTokens() ) {
            String s = st.nextToken();
            // For a line such as Function Add(a, b) the tokens are Function, Add, a and b, so Add
            // is the name; a leading tab is not a delimiter and would hide the keyword.
            StringTokenizer lt = new StringTokenizer(s, " (),");
            if ( lt.hasMoreTokens() ) {
                String l = lt.nextToken();
                if ( l.equals("Function") && lt.hasMoreTokens() ) {
                    names.add(lt.nextToken());
                }
            }
        }
        return (String[])names.toArray(new String[0]);
    }

    public String[] getArguments(String funcName)
    {
        Vector args = new Vector();
        StringTokenizer st = new StringTokenizer(docStr, System.getProperty("line.separator"));
        while ( st.hasMoreTokens() ) {
            String s = st.nextToken();
            StringTokenizer lt = new StringTokenizer(s, " (),");
            if ( lt.hasMoreTokens() ) {
                String l = lt.nextToken();
                if ( l.equals("Function") && lt.hasMoreTokens() ) {
                    String name = lt.nextToken();
                    if ( name.equals(funcName) ) {
                        // Every token after the name is taken, so type words are included too, and
                        // a name declared on several lines gathers the arguments of all of them.
                        while ( lt.hasMoreTokens() ) {
                            args.add(lt.nextToken());
                        }
                    }
                }
            }
        }
        return (String[])args.toArray(new String[0]);
    }

    /**
     * Return the extension for code module documents.
     */
    @Override
    public String getExtension() { return extension; }

    /**
     * Return the type for code module documents.
     */
    @Override
    public String getType() { return type; }
}
