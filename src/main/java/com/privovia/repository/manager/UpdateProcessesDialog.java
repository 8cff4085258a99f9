/*
 * Shows a modal dialog that lists process document paths, each with a tick box, and updates the
 * ticked documents to a chosen component version. Pressing Update Processes starts a background
 * thread that walks the ticked rows in list order. For each row it parses the file and raises
 * every matching earlier component version attribute. If anything changed, it bumps the process
 * document's own minor version and writes the file back. When the document is held in
 * DocumentCache, the same edits are applied to the cached DOM, and every status or error line is
 * appended to the text pane on the Swing event thread.
 */
package com.privovia.repository.manager;

import com.privovia.repository.core.DJProcessDocument;
import com.privovia.repository.core.DocumentCache;
import com.privovia.repository.core.DocumentPath;
import com.privovia.repository.core.Logger;
import com.privovia.repository.core.Path;
import com.privovia.repository.core.RepositoryManagerException;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The path list is shared with the table model, so table row i, selection flag i and docsPathList
 * element i always name the same process document.
 */
public class UpdateProcessesDialog extends JDialog {
    private UpdateProcessesTableModel model;
    private DJComponentVersion componentVersionObj;
    private DefaultStyledDocument styleDoc;
    private Style errorTextStyle;
    /**
     * The same List instance is passed to UpdateProcessesTableModel, so paths appended through the
     * model also appear here.
     */
    private List docsPathList;
    public static final String LINE_SEPARATOR =
        System.getProperty("line.separator");
    /**
     * The factory and builder are created once per dialog and reused for every document the worker
     * thread parses.
     */
    private DocumentBuilderFactory dbf;
    private DocumentBuilder builder;
    /**
     * Selects how displayStatusMessage styles a line: STATUS_MESSAGE in the default style,
     * ERROR_MESSAGE in red.
     */
    private static final int STATUS_MESSAGE = 0;
    private static final int ERROR_MESSAGE = 1;
    /**
     * Holds only the most recent worker thread; each Update Processes press replaces it with a new
     * one.
     */
    private Thread invokerThread;
    /**
     * Addresses the version attribute of the root Process element, used to mirror the bumped
     * document version into the cached copy.
     */
    private static final String DOC_VERSION_XPATH = "/Process/@version";

    /**
     * Creates the dialog for updating the given process documents
     */
    public UpdateProcessesDialog(Frame parent,
                    List docsPathList,
                    DJComponentVersion componentVersionObj) {
        super(parent);
        super.setSize(530,335);
        super.setLocationRelativeTo(parent);
        this.docsPathList = docsPathList;
        this.componentVersionObj = componentVersionObj;
        dbf = DocumentBuilderFactory.newInstance();
        try {
            // External general and parameter entities are switched off before the builder is
            // created, so parsed process files cannot pull in outside content.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // parser does not support these features; keep its defaults
        }
        // If the builder cannot be created, the error is logged and shown, and builder stays null.
        try {
            builder = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            String msg = "A DocumentBuilder cannot be created";
            Logger.logError("COR1201",msg);
            displayStatusMessage(msg, ERROR_MESSAGE);
        }
        initComponents();
        initListeners();
        // With no documents to offer, the table is empty and the text pane explains that no
        // process uses an earlier version.
        if (docsPathList.isEmpty())
            displayStatusMessage("No process uses an earlier version of " + componentVersionObj.getParent().getName()
                + " than " + componentVersionObj.getVersion(), STATUS_MESSAGE);
    }
        
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        processTableScrollPane = new javax.swing.JScrollPane();
        
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Update Processes");
        setModal(true);
        setResizable(false);
        // The model wraps the dialog's own docsPathList, giving one row per path and a parallel
        // array of selection flags.
        model = new UpdateProcessesTableModel(docsPathList);
        processesTable = new javax.swing.JTable(model);
        selectAllButton = new javax.swing.JButton();
        updateProcessesButton = new javax.swing.JButton();
        JScrollPane statusTextAreaScrollPane = new JScrollPane();
        closeButton = new javax.swing.JButton();
        
        StyleContext sc = new StyleContext();
        styleDoc = new DefaultStyledDocument(sc);
        // An unnamed style coloured red is used for error lines; status lines are inserted with a
        // null style and so take the document default.
        errorTextStyle = sc.addStyle(null,null);
        StyleConstants.setForeground(errorTextStyle, Color.RED);
        statusTextPane = new JTextPane(styleDoc);
        statusTextPane.setBackground(Color.white);
        statusTextPane.setEditable(false);
        statusTextPane.setAutoscrolls(true);
       
        
        getContentPane().setLayout(new java.awt.GridBagLayout());

        // The columns are built once by the JTable constructor, and later structure events from
        // the model will not rebuild them, so the fixed width set below is kept.
        processesTable.setAutoCreateColumnsFromModel(false);
        processesTable.getTableHeader().setReorderingAllowed(false);
        // Cells whose column class is String, which is the path column whenever the list is not
        // empty, are drawn by ProcessDocumentRenderer.
        processesTable.setDefaultRenderer(String.class,
                                        new ProcessDocumentRenderer());
        // Column 0 holds the Boolean tick boxes and is capped at 80 pixels, leaving the rest of
        // the width to the path column.
        TableColumn tc = processesTable.getColumnModel().getColumn(0);
        tc.setMaxWidth(80);
        processTableScrollPane.setViewportView(processesTable);

        java.awt.GridBagConstraints gridBagConstraints;
        // The grid has four rows: row 0 holds the table, row 1 the Select All and Update buttons,
        // row 2 the status pane and row 3 the Close button.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 507;
        gridBagConstraints.ipady = 83;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(processTableScrollPane, gridBagConstraints);

        selectAllButton.setLabel("Select All");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipadx = 13;
        gridBagConstraints.ipady = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 150, 0, 0);
        getContentPane().add(selectAllButton, gridBagConstraints);

        updateProcessesButton.setText("Update Processes");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.ipadx = 19;
        gridBagConstraints.ipady = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
        getContentPane().add(updateProcessesButton, gridBagConstraints);
        statusTextAreaScrollPane.setViewportView(statusTextPane);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 507;
        gridBagConstraints.ipady = 97;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(12, 0, 0, 0);
        getContentPane().add(statusTextAreaScrollPane, gridBagConstraints);

        closeButton.setText("Close");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.ipadx = 21;
        gridBagConstraints.ipady = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 220, 3, 0);
        getContentPane().add(closeButton, gridBagConstraints);

     }
    
    private void initListeners() {
        // Closing the window frame and pressing Close both go through closeDialog.
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog();
            }
        });
        
         closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
               closeDialog();
            }
        });
        selectAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
               selectAllButtonActionPerformed(evt);
            }
        });
        updateProcessesButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
               updateProcessesButtonActionPerformed(evt);
            }
        });
        
    }
        
    private void selectAllButtonActionPerformed(java.awt.event.ActionEvent evt) {
        UpdateProcessesTableModel model =
            (UpdateProcessesTableModel) processesTable.getModel();
        // The model flips every unticked flag to true and refreshes the table.
        model.selectAllDocuments();
    }
    
    private void updateProcessesButtonActionPerformed(java.awt.event.ActionEvent evt) {
        final UpdateProcessesTableModel model =
            (UpdateProcessesTableModel) processesTable.getModel();
        // This is the model's own array, not a copy, so ticks changed while the thread is running
        // are seen by rows not yet reached.
        final Boolean selected[] = model.getSelected();
        
        // The loop pairs flag i with path i; rows with a null path are skipped.
        Runnable runn = new Runnable() {
            public void run() {
                for (int i=0; i < selected.length; i++) {
                    if (selected[i].booleanValue() && docsPathList.get(i) != null) {
                        updateComponentVersion((String)docsPathList.get(i));
                    }
                }
            }
        };
        
        // The work runs off the event thread so the dialog stays responsive; results come back
        // through displayStatusMessage, which hands them to invokeLater.
        invokerThread = new Thread(runn);
        invokerThread.start();
    }
    
    /**
     * Synchronized on the dialog, so if several update runs overlap, the shared builder parses and
     * rewrites only one document at a time.
     */
    private synchronized void updateComponentVersion(String uriPath) {
        // Without a target component version there is nothing to compare against, so the document
        // is left untouched.
        if(componentVersionObj == null) { return; }
        Document document = null;
        // The stream is closed by try-with-resources whether parsing succeeds or fails.
        try (FileInputStream in = new FileInputStream(Path.getPath(uriPath))) {
            document = builder.parse(in);
        } catch(IOException e) {
            // problem parsing file - returns a null document
            String msg = "IO exception parsing process document file "+ uriPath;
            Logger.logError("COR1202",msg);
            displayStatusMessage(msg, ERROR_MESSAGE);
        } catch(SAXException e) {
            // problem parsing file - return a null document
            String msg = "SAX error parsing process document file"+ uriPath;
            Logger.logError("COR1203",msg);
            displayStatusMessage(msg, ERROR_MESSAGE);
        } catch(IllegalArgumentException e) {
            // do not continue - return a null document
            String msg = "The process document file not found"+ uriPath;
            Logger.logError("COR1204",msg);
            displayStatusMessage(msg, ERROR_MESSAGE);
        }
        // Any of the three failures above leaves document null, so this path is skipped after its
        // error message.
        if(document == null) { return; }
        boolean updated = false;
        try {
            // Each query in ComponentVersionSearch.VERSION_XPATH is run against the whole
            // document, and every node it selects is checked.
            for( int k=0; k < ComponentVersionSearch.VERSION_XPATH.length; k++) {
               String query = ComponentVersionSearch.VERSION_XPATH[k];
               NodeList nl = XPathAPI.selectNodeList(document, query);
               int nlLen = nl.getLength();
               if (nlLen > 0) {
                   for(int j=0; j < nlLen; j++) {
                      // The cast requires each query to select elements; an attribute or text node
                      // here would throw ClassCastException.
                      Element node = (Element)nl.item(j);
                      // An element matches when its type attribute equals the component's parent
                      // name, ignoring case, and isEarlierVersion reports its version as earlier
                      // than the target. For example, type="mapper" matches a parent named Mapper.
                      if(node.getAttribute("type").equalsIgnoreCase(componentVersionObj.getParent().getName()) &&
                         ComponentVersionSearch.isEarlierVersion(
                         node.getAttribute("version"),
                         componentVersionObj.getVersion()))
                      {
                          // reset the node value
                          String newVersion = componentVersionObj.getVersion();
                          // Appending /@version to the element query addresses the same attributes
                          // in the cached DOM; updateCache applies the same type and version
                          // filter there.
                          String xPath = query+"/@"+"version";
                          node.setAttribute("version",
                                            newVersion);
                          // Update cache if the cache contains the document
                          if(DocumentCache.getDocumentPath(uriPath) != null) {
                              updateCache(uriPath,
                                          newVersion,
                                          xPath);
                          }
                          // Set once any attribute changes, so a document with no earlier versions
                          // is neither version-bumped nor rewritten.
                          updated = true;
                      }
                  }
              }
           }
           // The document's own version is bumped before writing so the saved file carries both
           // the new component versions and the new document version.
           if (document != null && updated) {
               try {
                   incrementProcessDocumentVersion(uriPath,document);
                   writeDocument(uriPath,document);
                   String stsMsg =
                       "Process "+ uriPath +" updated to version " +
                       componentVersionObj.getVersion();
                   displayStatusMessage(stsMsg, STATUS_MESSAGE);
                   document = null;
               } catch (RepositoryManagerException e) {
                   // A failed write is logged and shown; the edits stay in memory only and the
                   // loop moves on to the next ticked path.
                   Logger.logError("COR3204",e.getMessage());
                   displayStatusMessage(e.getMessage(), ERROR_MESSAGE);
               }
            }
           
        } catch (TransformerException  e) {
            // XPath errors are ignored
        }
    
    }

    /**
     * Takes the root element's version, splits it on dots and adds one to the last part. For
     * example, "1.2.9" becomes "1.2.10" and "3" becomes "4".
     */
    private void incrementProcessDocumentVersion(String uriPath,
                                                 Document document) {
        Element processElement = document.getDocumentElement();
        String version = processElement.getAttribute("version");
        // String.split drops trailing empty parts, so "1.2." yields ["1","2"] and becomes "1.3". A
        // missing attribute yields [""], which the check below skips.
        String[] versions = version.split("\\.");
        int minorVersionIndex = versions.length-1;
        // The length check comes first and short-circuits, so a version such as "." that splits to
        // an empty array never indexes position -1.
        if (versions.length != 0 && !(versions[minorVersionIndex].equals(""))) {
            String updatedVersion = "";
            try {
                int newMinorVersion = Integer.parseInt(versions[minorVersionIndex]);
                newMinorVersion = newMinorVersion + 1;
                for (int i=0; i < minorVersionIndex; i++) {
                   updatedVersion = updatedVersion + versions[i] + ".";
                }
                updatedVersion = updatedVersion + newMinorVersion;
            } catch(NumberFormatException ex) {
                // Set version to empty string
                updatedVersion = "";
            }
            if (!updatedVersion.equals("")) {
                processElement.setAttribute("version",
                                            updatedVersion);
                // Update cache if the cache contains the document
                if(DocumentCache.getDocumentPath(uriPath) != null) {
                    DocumentPath docPath = DocumentCache.getDocumentPath(uriPath);
                    if( docPath instanceof DJProcessDocument) {
                        Node cacheDocument =
                            ((DJProcessDocument)docPath).getDocument();
                        try {
                            NodeList selectedNL = XPathAPI.selectNodeList(cacheDocument,
                                                                          DOC_VERSION_XPATH);
                            int nlLen = selectedNL.getLength();
                            if (nlLen > 0) {
                                for(int j=0; j < nlLen; j++) {
                                    Node node = selectedNL.item(j);
                                    if(node instanceof Attr) {
                                        node.setNodeValue(updatedVersion);
                                    }
                                }
                            }
                        } catch(TransformerException e){
                            Logger.logError("COR4200","Problem updating cache document : " + e.getMessage());
                        }
                    }
                }
            }
        }
    }
  
    /**
     * Overwrites the file at the resolved path with the in-memory DOM, serialized as indented
     * UTF-8 XML.
     */
    private void writeDocument(String uriPath, Document document)
        throws RepositoryManagerException
    {
        File f = null;
        FileOutputStream fw = null;
        try{
            f = new File(Path.getPath(uriPath));
            fw = new FileOutputStream(f);
            new XMLSerializer(fw, new OutputFormat("xml", "UTF-8", true)).serialize(document);
        } catch (IOException e) {
            String errMsg = "Unable to update document "+ uriPath;
            Logger.logError("COR0105",errMsg);
            displayStatusMessage(errMsg, ERROR_MESSAGE);
            // The error is logged and displayed here, then rethrown so the caller skips its
            // success message.
            throw new RepositoryManagerException(errMsg);
        } finally {
            if(fw != null) {
                // Close errors are swallowed so they cannot hide the outcome of the serialization.
                try {fw.close();} catch(IOException e) {}
            }
        }
    }
    
    /**
     * Applies one new version, nodeValue, to the attributes that xPath selects in the cached copy
     * of uriPath. Documents that are not cached as DJProcessDocument are left alone.
     */
    private void updateCache(String uriPath,
                                    String nodeValue,
                                    String xPath)
    {
        DocumentPath docPath = DocumentCache.getDocumentPath(uriPath);
        if( docPath instanceof DJProcessDocument) {
            Node document = ((DJProcessDocument)docPath).getDocument();
            try {
                NodeList selectedNL = XPathAPI.selectNodeList(document, xPath);
                int nlLen = selectedNL.getLength();
                if (nlLen > 0) {
                    for(int j=0; j < nlLen; j++) {
                        Node node = selectedNL.item(j);
                        // The XPath can select version attributes of other component types, so
                        // only attributes on elements of this component's type with an earlier
                        // version are changed, as in the file.
                        if(node instanceof Attr &&
                            ((Attr)node).getOwnerElement() != null &&
                            ((Attr)node).getOwnerElement().getAttribute("type").equalsIgnoreCase(componentVersionObj.getParent().getName()) &&
                            ComponentVersionSearch.isEarlierVersion(node.getNodeValue(), nodeValue))
                        {
                            node.setNodeValue(nodeValue);
                        }
                    }
                }
            } catch(TransformerException e){
                // Failures here affect only the cached copy; the file update in the caller carries
                // on.
                Logger.logError("COR4200","Problem updating cache document : " + e.getMessage());
            }
         }
    }
         
       
    /**
     * Safe to call from the worker thread: the insertion is queued with invokeLater so the styled
     * document is only touched on the event thread. Each message is appended at the end followed
     * by the platform line separator.
     */
    private void displayStatusMessage(final String msg,final int type) {
       Runnable runnable = new Runnable() {
        public void run() {
            try {
                Style style  = null;
                if(type == ERROR_MESSAGE) {
                    style = errorTextStyle;
                } 
                styleDoc.insertString(styleDoc.getLength(),
                                    msg + LINE_SEPARATOR,
                                    style);
            } catch(BadLocationException e2){
                Logger.logError("COR4501", e2.getMessage());
            }
            
        } 
       };
       SwingUtilities.invokeLater(runnable);
    }
    /** Closes the dialog */
    private void closeDialog() {
        setVisible (false);
        dispose();
    }
    
    
    /**
     * These components are created in initComponents and wired up in initListeners, which the
     * constructor calls in that order.
     */
    private javax.swing.JButton closeButton;
    private javax.swing.JScrollPane processTableScrollPane;
    private javax.swing.JTable processesTable;
    private javax.swing.JButton selectAllButton;
    private javax.swing.JTextPane statusTextPane;
    private javax.swing.JButton updateProcessesButton;
    
}
