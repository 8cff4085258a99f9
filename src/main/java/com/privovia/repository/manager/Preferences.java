/*
 * Modal dialog that edits a fixed set of DJProperties entries, with one labelled text field per
 * property and a Browse button for entries that need a directory or executable path. The
 * constructor splits the name/filter pairs into parallel arrays. Then initComponents builds the
 * frame and buttons, and initPreferencePanel fills the grid. OK writes the non-blank values back,
 * saves them, and applies the font setting to the parent window.
 */
package com.privovia.repository.manager;

import com.privovia.repository.core.DJProperties;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class Preferences extends JDialog {

	private DJProperties prop;
	
	private String[] propNames = null;
	private String[] propFilters = null;
	private JTextField[] propValues = null;
	private Frame parent = null;
	
	/**
	 * These are alternating pairs of property name and chooser filter. "dir" opens a directory
	 * chooser, "exe" opens an executable chooser, and an empty filter gives no Browse button. The
	 * array length must stay even.
	 */
	private String[] propertyNames = {
			"REPOS_FONT", "",
			"BROWSER_PATH", "exe",
			"PACKAGE_DIRECTORY", "dir",
			"REPORT_DIRECTORY", "dir",
			"LOG_DIRECTORY", "dir"
	};
  
    private JPanel buttonPanel;
    private JButton okButton;
    private JButton cancelButton;
    private JPanel preferencePanel;
    
    public Preferences(Frame parent, boolean modal, DJProperties prop) {
    	super(parent, modal);
		this.parent = parent;    	
    	this.prop = prop;
    	
		// These are three parallel arrays indexed by dialog row; with five pairs, each array has
		// length 5.
		propNames = new String[propertyNames.length/2];		
		propFilters = new String[propertyNames.length/2];		
		propValues = new JTextField[propertyNames.length/2];	
    	int j=0;
    	// Each pass advances i twice (in the header and in ++i) but j only once, so pair k lands
    	// at index k. For example, i=2 gives propNames[1]="BROWSER_PATH" and propFilters[1]="exe".
    	for (int i=0;i<propertyNames.length;i++) {
			propNames[j] = propertyNames[i];
			propFilters[j] = propertyNames[++i];    		
    		j++;
    	}
    	
        // initComponents must run first, because initPreferencePanel adds rows to preferencePanel
        // and fills propValues, which the OK handler reads.
        initComponents();
		initPreferencePanel();
    }
    
    private void initComponents() {//GEN-BEGIN:initComponents

        preferencePanel = new JPanel();
        buttonPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();

        setTitle("Repository Manager Preferences");
         setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);
         setName("AboutBox");
        setModal(true);
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        preferencePanel.setLayout(new java.awt.GridBagLayout());

        getContentPane().add(preferencePanel, BorderLayout.CENTER);

        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(okButton);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(cancelButton);

        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // pack sizes the empty frame here; initPreferencePanel packs again once the rows exist.
        pack();
    }//GEN-END:initComponents

	private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
			setVisible(false);  
			dispose();	  
	}//GEN-LAST:event_cancelButtonActionPerformed

	private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
		setVisible(false);  
		dispose();			
		boolean modifiedProperties = false;
		// Blank or whitespace-only fields are skipped, so they never clear an existing property.
		// The properties are written only when at least one value was set.
		for (int i=0;i<propNames.length;i++) {
			String name = propNames[i];
			String value = propValues[i].getText().trim(); 
			if (value.length() > 0) {
				prop.setProperty(name, value);
				modifiedProperties = true;
			}	
		}
		if (modifiedProperties) {
			prop.writeProperties();	
		}
		
		((RepositoryManager)parent).setFont(prop.getProperty("REPOS_FONT")); 
			
	}//GEN-LAST:event_okButtonActionPerformed

	/** Closes the dialog */
	private void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
		setVisible(false);  
		dispose();			
	}//GEN-LAST:event_closeDialog

	private void initPreferencePanel() {

		for (int i=0;i<propNames.length;i++) {
			String name = propNames[i];
			String filter = propFilters[i];
			JLabel label = new JLabel(name);
			label.setHorizontalAlignment(SwingConstants.RIGHT);
			GridBagConstraints gbc = new GridBagConstraints(); 
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.gridx = 0;
			// The row index i places the label, field and Browse button of one property on the
			// same grid line, in columns 0, 1 and 2.
			gbc.gridy = i;
			gbc.insets = new Insets(0,5,0,0);
			preferencePanel.add(label, gbc);
			
			// The field starts out holding the property's current value.
			JTextField value = new JTextField(prop.getProperty(name));
			propValues[i] = value;			
			value.setColumns(30);
			gbc = new GridBagConstraints(); 
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.gridx = 1;
			gbc.gridy = i;
			gbc.insets = new Insets(2,5,0,0);
			preferencePanel.add(value, gbc);
			
			if (filter.length() > 0) {
				JButton browse = new JButton("Browse");
				// the row index lets the handler find its text field and filter
				browse.setName(String.valueOf(i));
				browse.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						browseButtonActionPerformed(evt);
					}
				});

				gbc = new GridBagConstraints(); 
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.gridx = 2;
				gbc.gridy = i;
				gbc.insets = new Insets(2,5,0,5);
				preferencePanel.add(browse, gbc);
			}
				      
		}
		
		pack();
	}	
	
	private void browseButtonActionPerformed(java.awt.event.ActionEvent evt) {
		int i;
		try {
			// The row index stored in the button name leads back to that row's text field and
			// filter. A name that is not a number ends the handler without doing anything.
			i = Integer.parseInt(((JButton)evt.getSource()).getName());
		} catch (NumberFormatException e) {
			return;
		}
		File f = null;
		// Only the "dir" and "exe" filters open a chooser. If the chooser is cancelled, f stays
		// null and the field keeps its text.
		if (propFilters[i].equals("dir")) {
			DirChooser dc = new DirChooser();
			int rc = dc.showDialog(this, "OK");
			if (rc == JFileChooser.APPROVE_OPTION) {
				f = dc.getSelectedFile();
			}
		} else if (propFilters[i].equals("exe")) {
			DirExeChooser dc = new DirExeChooser();
			int rc = dc.showDialog(this, "OK");
			if (rc == JFileChooser.APPROVE_OPTION) {
				f = dc.getSelectedFile();
			}
		}
		if (f != null ) {
			propValues[i].setText(f.getAbsolutePath());
		}
	}
}
