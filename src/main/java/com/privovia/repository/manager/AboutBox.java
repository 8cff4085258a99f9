/*
 * Builds a modal, fixed-size dialog with four tabs: a splash image, legal-notice text, a grid of
 * license and version fields, and an HTML support page whose links start an external browser. The
 * constructor stores the license and browser path, finds the splash image (first in the install
 * folder named by the current INI file, then as a jar resource), and records its size. Only after
 * that does it call initComponents, which reads those fields to build every tab. Tab text comes
 * from AppInfo lookups, the License object, the build INI file and the static BuildInfo strings.
 * Both the OK button and the window close button hide and then dispose the dialog.
 */
package com.privovia.repository.manager;

import buildinfo.BuildInfo;

import com.privovia.repository.core.AppInfo;
import com.privovia.repository.core.Logger;
import com.privovia.repository.core.StringUtil;
import com.privovia.repository.core.license.License;
import com.pervasive.cosmos.Config;
import com.pervasive.util.io.IniFile;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.HyperlinkEvent;

public class AboutBox extends javax.swing.JDialog
{
    /** Class for resource loading. */
    private Class c = getClass();

    /** Splash image name. */
    private final String splashImageName = "RMSplash.jpg";

    /** Splash image folder. */
    private final String splashImageFolder = "SplashImages";

    /** Image shown on the splash screen tab. */
    private ImageIcon splashImage = null;

    /** Splash screen width.*/
    private int splashWidth;

    /** Splash screen height.*/
    private int splashHeight;

    /** Product license. */
    private License license = null;

    /** Browser executable. */
    private String browserPath = null;

	/** Creates new form AboutBox */
	public AboutBox( java.awt.Frame parent, boolean modal, License license,
						String browserPath )
	{
		// The modal flag passed here has no lasting effect, because initComponents later calls
		// setModal(true), so the dialog ends up modal either way.
		super( parent, modal );

		// Both fields must be set before initComponents runs. getLicenseInfoPanel calls methods on
		// license with no null check, and the hyperlink handler reads browserPath.
		this.license = license;
		this.browserPath = browserPath;

		Config cfg = Config.getInstance();
		// InstallPath from the current INI file is the base folder for the external splash image.
		String installLocation = cfg.getCurrentIniFile().getProperty("InstallPath").getValue();

		// With InstallPath "/opt/app" on a system whose separator is '/', this gives
		// "/opt/app/SplashImages/RMSplash.jpg".
		String splashImagePath = installLocation+File.separator+splashImageFolder
        							+File.separator+splashImageName;
        URL splashImageURL = null;
        try
        {
            File splashImageFile = new File(splashImagePath);
            // A URL is made only when the file exists. Otherwise splashImageURL stays null and the
            // jar fallback below is used.
            if (splashImageFile.exists())
            {
                splashImageURL = splashImageFile.toURL();
            }
        }
        catch (MalformedURLException e)
        {
            // The exception is only printed. The URL stays null, so the jar image is loaded
            // instead.
            e.printStackTrace();
        }

        if (splashImageURL != null)
        {
            splashImage = new ImageIcon(splashImageURL);
        }
        else  // no external image
        {
            // The resource path comes from the AppInfo attribute, and the image is loaded relative
            // to this class through the field c.
            splashImage = JarImageIcon.loadImage(c,AppInfo.getValue("/AppInfo/AboutImage/@source"));
        }

        // The width and height are read here because initComponents sizes the splash label from
        // these two fields.
        splashWidth  = splashImage.getIconWidth();
        splashHeight = splashImage.getIconHeight();

        // This call must stay last, since building the tabs reads splashImage, splashWidth,
        // splashHeight, license and browserPath, all set above.
        initComponents();
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents()
	{
		theTabbedPane = new javax.swing.JTabbedPane();
		creditsPanel = new javax.swing.JPanel();
		// The text area is 23 rows by 53 columns. That size, not the length of the text, decides
		// how big the legal-notices tab is.
		creditsTextArea = new javax.swing.JTextArea(23, 53);
		supportPanel = new javax.swing.JPanel();
		supportEditorPane = new javax.swing.JEditorPane();
		okPanel = new javax.swing.JPanel();
		okButton = new javax.swing.JButton();

		setTitle("About Repository Manager");
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setName("AboutBox");
		// Forces the dialog to be modal whatever the constructor was given.
		setModal(true);
		setResizable(false);
		// The close button goes through closeDialog, which does the same hide-and-dispose as OK.
		// DISPOSE_ON_CLOSE would dispose the dialog as well.
		addWindowListener(new java.awt.event.WindowAdapter()
		{
			public void windowClosing(java.awt.event.WindowEvent evt)
			{
				closeDialog(evt);
			}
		});

		mainLayeredPanel = new javax.swing.JPanel();
		mainLayeredPanel.setLayout(new java.awt.BorderLayout());

		splashLabel = new javax.swing.JLabel();

        splashLabel.setIcon(splashImage);
        splashLabel.setSize(splashWidth,splashHeight);
		mainLayeredPanel.add(splashLabel, BorderLayout.CENTER);
		// Tabs are added in display order (splash, legal notices, version, support), and the first
		// one added is the one shown when the dialog opens.
		theTabbedPane.addTab("Splash Screen", mainLayeredPanel);

		creditsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
		creditsTextArea.setLineWrap(true);
		creditsTextArea.setEditable(false);
		creditsTextArea.setWrapStyleWord(true);
		// The credits come from AppInfo already escaped. getCredits unescapes them before they are
		// shown as plain text.
		creditsTextArea.setText(getCredits());
		JScrollPane scrollPane = new JScrollPane(creditsTextArea,
			JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
			JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		creditsPanel.add(scrollPane);
		theTabbedPane.addTab("Legal Notices", creditsPanel);

		versionPanel = new JPanel();
		versionPanel.setLayout( new FlowLayout() );

		// The FlowLayout centres the fixed GridBag panel of license fields inside the tab.
		versionPanel.add( getLicenseInfoPanel() );

		theTabbedPane.addTab("Version", versionPanel );

		supportPanel.setLayout( new GridBagLayout() );
		supportPanel.setBackground( new java.awt.Color(255, 255, 255) );
		supportEditorPane.setEditable(false);
		// The content type has to be set before setText, or the markup would be shown as plain
		// text and its link would not be active.
		supportEditorPane.setContentType("text/html");
		supportEditorPane.setText(getFormattedSupportInfo());
		// Every hyperlink event, including mouse enter and exit, is forwarded. The handler acts
		// only on activation.
		supportEditorPane.addHyperlinkListener(new javax.swing.event.HyperlinkListener()
		{
			public void hyperlinkUpdate(javax.swing.event.HyperlinkEvent evt)
			{
				supportEditorPaneHyperlinkUpdate(evt);
			}
		});

		supportPanel.add( supportEditorPane, new GridBagConstraints() );



		theTabbedPane.addTab("Support", supportPanel);
		// The tabs go NORTH and the OK panel goes CENTER. Because the dialog cannot be resized,
		// the size chosen by pack below is the one it keeps.
		getContentPane().add(theTabbedPane, BorderLayout.NORTH);
		okButton.setText("OK");
		okButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				okButtonActionPerformed(evt);
			}
		});

		okPanel.add(okButton);
		getContentPane().add(okPanel, BorderLayout.CENTER);
		pack();
	}

	private void supportEditorPaneHyperlinkUpdate(javax.swing.event.HyperlinkEvent evt)
	{

		// Hover events are ignored. When the constructor was given a null browserPath, clicking a
		// link does nothing.
		if ((evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) && (browserPath != null))
		{
			URL url = evt.getURL();
			try
			{
				Runtime r = Runtime.getRuntime();
				// The browser path and the link are each one argument, spaces included.
				String cmd[] = { browserPath, url.toString() };
				// Passing an array keeps spaces from splitting the browser path or the URL into
				// more arguments. The started process is not waited on, so the dialog stays
				// responsive.
				r.exec(cmd);
			}
			catch (IOException e)
			{
				// Failure to start the browser is only logged under code RPM0101; the user sees no
				// message.
				String errMsg = "Unable to access link "+url;
				Logger.logError("RPM0101",errMsg);
			}
		}
	}

	private void okButtonActionPerformed(java.awt.event.ActionEvent evt)
	{
		// Hiding and then disposing frees the dialog's native window resources. A new AboutBox
		// must be built to show it again.
		setVisible(false);
		dispose();
	}

	/** Closes the dialog */
	private void closeDialog(java.awt.event.WindowEvent evt)
	{
		setVisible(false);
		dispose();
	}

	private String getFormattedLicenseInfo()
	{
		StringBuffer buf = new StringBuffer();

		buf.append( "<html>\n" );
		buf.append( "<head><style> body {font-family: Verdana, Arial, Sans-Serif }</style></head>\n" );

		buf.append( "<body>\n" );
		buf.append( "<table border=\"0\">\n" );

		if ( (license.getProductName() != null) &&
				(! license.getProductName().equals( "" )) )
		{
			buf.append( "<tr valign=\"top\"><th align=\"right\">Product Name</td><td>"+
						 license.getProductName() + "</td></tr>\n" );
		}

		if ( (license.getLicenseFileName() != null) &&
				(! license.getLicenseFileName().equals( "" )) )
		{
			buf.append( "<tr valign=\"top\"><th align=\"right\">License Name</td><td>"+
						 license.getLicenseFileName() + "</td></tr>\n" );
		}

		if ( (license.getSerialNumber() != null) &&
				(! license.getSerialNumber().equals( "" )) )
		{
			buf.append( "<tr valign=\"top\"><th align=\"right\">Serial Number</td><td>"+
						 license.getSerialNumber() + "</td></tr>\n" );
		}

		// getBuildInfo concatenates strings and never returns null, so this row is always written.
		if ( getBuildInfo() != null )
		{
			buf.append( "<tr valign=\"top\"><th align=\"right\">Version</td><td>"+
						 getBuildInfo() + "</td></tr>\n" );
		}


		if ( (license.getExpirationDateString() != null) &&
				(! license.getExpirationDateString().equals( "" )) )
		{
			buf.append( "<tr valign=\"top\"><th align=\"right\">Subscription Ends</td><td>"+
							license.getExpirationDateString() +"</td></tr>\n" );
		}

		// A header row with an empty value cell, written every time, that sets apart the owner and
		// company rows below it.
		buf.append( "<tr valign=\"top\"><th align=\"right\"><u>License For :<u></td><td></td></tr>\n" );

		if ( (license.getOwner() != null) && (! license.getOwner().equals( "" )) )
		{
			buf.append( "<tr valign=\"top\"><th align=\"right\">Name</td><td>"+
						 license.getOwner() + "</td></tr>\n" );
		}

		if ( (license.getOrganization() != null) &&
				(! license.getOrganization().equals( "" )) )
		{
			buf.append( "<tr valign=\"top\"><th align=\"right\">Company</td><td>"+
				     	   license.getOrganization() + "</td></tr>\n" );
		}

		buf.append( "</table>\n" );
		buf.append( "<p>"+AppInfo.getValue("/AppInfo/Copyright"));
		buf.append( "</body>\n</html>\n" );

		return( buf.toString() );
	}


	/**
	 * Reads the build INI file line by line and splits each line on '='. For the first line whose
	 * first token equals entry exactly, it returns the second token. For example, "Key=1.2.3"
	 * gives "1.2.3", "Key=a=b" gives "a", "Key=" gives "", and "Key =1" does not match because its
	 * token is "Key " with a trailing space. Because StringTokenizer skips empty tokens, a line
	 * such as "=Key=1" still matches "Key". The method returns "x.x.x.x" when nothing matches or
	 * reading fails.
	 */
	private String getBuildIniFileEntry( String entry )
	{
		Config c = Config.getInstance();
		IniFile file = c.getBuildIniFile();
		try
		{
			BufferedReader br = new BufferedReader( new FileReader(file) );
        	String line = br.readLine();
        	while ( line != null )
			{	
				StringTokenizer st = new StringTokenizer( line, "=" );
                if( st.hasMoreTokens() )
                {
                    if( st.nextToken().equals( entry ) )
                    {
                        //now get our version string
						br.close();
						// The key matched but nothing followed the '=', so the result is the empty
						// string rather than the placeholder.
						if( st.hasMoreTokens() == true )
						{
                    		return st.nextToken();
						}
						else
						{
							return "";	
						}
                    }
                }
	 			line = br.readLine();
			}

			br.close();
			// Every line was read without a match.
			return "x.x.x.x";
		}
		catch( java.io.IOException e )
		{
			// The read error is only printed, and the method falls through to return the same
			// placeholder as when no key is found.
			e.printStackTrace();
		}

		return "x.x.x.x";
	}


	private JPanel getLicenseInfoPanel()
	{
		JPanel outPanel = new JPanel();
		
		outPanel.setLayout( new GridBagLayout() );

		JLabel productNameLabel = new JLabel();
		// Every field is 6 columns wide, and ipadx 209 adds 209 pixels on top of its minimum
		// width, so all the fields line up at the same width.
		JTextField productTextField = new JTextField(6);

		if( this.license.getProductName() != null )
		{
			productTextField.setText( this.license.getProductName() );
		}

		productTextField.setEditable( false );

		productNameLabel.setText( "Product Name:" );

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
		gridBagConstraints.ipadx = 20; 
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        // The first row has a top inset of 30 and most later rows have 10. The left inset is 50
        // for labels and 10 for the gap between a label and its field.
        gridBagConstraints.insets = new java.awt.Insets(30, 50, 0, 0);
		outPanel.add( productNameLabel, gridBagConstraints );

		gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.ipadx = 209; 
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(30, 10, 0, 0);
		outPanel.add( productTextField, gridBagConstraints );

		JLabel licensetNameLabel = new JLabel();
		JTextField licenseNameTextField = new JTextField(6);

        // Unlike the other fields, the license name comes from the LicenseFile property of the
        // current INI file, not from the License object.
        String licenseFileName=Config.getInstance().getCurrentIniFile().getProperty("LicenseFile").getValue();

		if ( licenseFileName != null )
		{
			licenseNameTextField.setText( licenseFileName );
		}

		licenseNameTextField.setEditable( false );

		licensetNameLabel.setText( "License Name:" );

		gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
		gridBagConstraints.ipadx = 20; 
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 50, 0, 0);
		outPanel.add( licensetNameLabel, gridBagConstraints );

		gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.ipadx = 209; 
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
		outPanel.add( licenseNameTextField, gridBagConstraints );

		JLabel serialNoLabel = new JLabel();
		JTextField serialNoTextField = new JTextField(6);

		if( this.license.getSerialNumber() != null )
		{
			serialNoTextField.setText( this.license.getSerialNumber() );
		}

		serialNoTextField.setEditable( false );

		serialNoLabel.setText( "Serial Number:" );

		gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
		gridBagConstraints.ipadx = 20; 
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 50, 0, 0);
		outPanel.add( serialNoLabel, gridBagConstraints );

		gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.ipadx = 209; 
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
		outPanel.add( serialNoTextField, gridBagConstraints );

		JLabel versionLabel = new JLabel();
		JTextField versionTextField = new JTextField(6);


		// The version shown comes from the build INI file. If that key is missing, or the file
		// cannot be read, the field shows "x.x.x.x".
		String version  = getBuildIniFileEntry( "Data Integrator" );
		if( version != null )
		{
			versionTextField.setText( version );
		}

		versionTextField.setEditable( false );

		versionLabel.setText( "Version:" );

		gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
		// Each label has its own internal padding (20, 49, 46, 60, 42), so the labels differ in
		// width instead of sharing one.
		gridBagConstraints.ipadx = 49; 
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 50, 0, 0);
		outPanel.add( versionLabel , gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 6;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.ipadx = 209; 
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
		outPanel.add( versionTextField, gridBagConstraints );


		JLabel originDateLabel = new JLabel();
		JTextField originDateTextField = new JTextField(6);

		if( this.license.getOriginDateString() != null )
		{
			originDateTextField.setText( this.license.getOriginDateString());
		}

		originDateTextField.setEditable( false );

		originDateLabel.setText( "Origin Date:" );

		gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 50, 0, 0);
		outPanel.add( originDateLabel, gridBagConstraints );

		gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 8;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.ipadx = 209; 
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
		outPanel.add( originDateTextField, gridBagConstraints );

		JLabel expiryLabel = new JLabel();
		JTextField expiryTextField = new JTextField(6);

		if( this.license.getExpirationDateString() != null )
		{
			expiryTextField.setText( this.license.getExpirationDateString());
		}

		expiryTextField.setEditable( false );
		expiryLabel.setText( "Subscription Ends:" );

		gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 50, 0, 0);
		outPanel.add( expiryLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 10;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.ipadx = 209; 
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
		outPanel.add( expiryTextField, gridBagConstraints );

		JLabel licenseLabel = new JLabel();
		licenseLabel.setText( "Licese For:" );

		gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 12;
        // The header spans two columns, columns 0 and 1, and has no field beside it.
        gridBagConstraints.gridwidth = 2;
		gridBagConstraints.ipadx = 46; 
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 50, 0, 0);
		outPanel.add( licenseLabel, gridBagConstraints);

		JLabel nameLabel = new JLabel();
		JTextField nameTextField = new JTextField(6);

		if( this.license.getOwner() != null)
		{
			nameTextField.setText( this.license.getOwner());
		}

		nameTextField.setEditable(false);
		nameLabel.setText( "Name:" );

		gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 13;
		gridBagConstraints.ipadx = 60; 
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        // A larger top inset of 15 sets the owner rows slightly further below the header.
        gridBagConstraints.insets = new java.awt.Insets(15, 50, 0, 0);
		outPanel.add( nameLabel, gridBagConstraints );

		gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 13;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.ipadx = 209; 
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(15, 10, 0, 0);
		outPanel.add( nameTextField, gridBagConstraints );

		JLabel companyLabel = new JLabel();
		JTextField companyTextField = new JTextField(6);

		if( this.license.getOrganization() != null )
		{
			companyTextField.setText( this.license.getOrganization());
		}

		companyTextField.setEditable(false);

		companyLabel.setText( "Company:" );

		gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 15;
		gridBagConstraints.ipadx = 42; 
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 50, 0, 0);
		outPanel.add( companyLabel, gridBagConstraints );

		gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 15;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.ipadx = 209; 
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
		outPanel.add( companyTextField, gridBagConstraints );

		JLabel copyrightLabel = new JLabel();
		copyrightLabel.setText( "Copyright \u00A9 Example Corp. All rights reserved" );
		copyrightLabel.setSize(10,10);
		gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 20;
		gridBagConstraints.ipadx = 42; 
		gridBagConstraints.gridwidth = 4;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 50, 0, 0);
		outPanel.add( copyrightLabel, gridBagConstraints );

		return( outPanel );
	}

	/**
	 * Builds a centred HTML page in this order: the support name; address rows Address1, Address2
	 * and so on up to the first missing index; phone rows numbered the same way; an optional fax
	 * row; and a link whose href and text both come from AppInfo.
	 */
	private String getFormattedSupportInfo()
	{
		StringBuffer buf = new StringBuffer();

		buf.append( "<html>\n" );
		buf.append( "<head><style> body {font-family: Verdana, Arial, Sans-Serif }</style></head>\n" );

		buf.append( "<body>\n" );
		buf.append( "<center>\n" );
		buf.append( "<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n" );
		buf.append( "<tr valign=\"top\"><th>"+AppInfo.getValue("/AppInfo/Support/Name")+"</td></tr>\n" );
		int i = 0;
		// Pre-increment means the first key checked is Address1. Numbering must be continuous,
		// because a gap ends the loop even if higher numbers exist.
		while ( AppInfo.hasValue("/AppInfo/Support/Address"+(++i)) )
		{
			buf.append( "<tr valign=\"top\"><td>"+
					 AppInfo.getValue("/AppInfo/Support/Address"+i)+"</td></tr>\n" );
		}
		buf.append( "</table><p>\n" );
		buf.append( "<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n" );
		// The counter is reset so phone keys also start at Phone1.
		i = 0;
		while ( AppInfo.hasValue("/AppInfo/Support/Phone"+(++i)) )
		{
			buf.append( "<tr valign=\"top\"><td align=\"right\">");
			// Only the first phone row carries the "Phone" label. For example, with Phone1 and
			// Phone2 set, the second row's label cell is empty, and if Phone3 is missing then
			// Phone4 is never read.
			if ( i == 1 )
			{
				buf.append( "Phone&nbsp;&nbsp;" );
			}
			buf.append( "</td><td>"+
					 AppInfo.getValue("/AppInfo/Support/Phone"+i)+"</td></tr>\n" );
		}
		if ( AppInfo.hasValue("/AppInfo/Support/Fax") )
		{
			buf.append( "<tr valign=\"top\"><td align=\"right\">Fax&nbsp;&nbsp;</td><td>"+
						 AppInfo.getValue("/AppInfo/Support/Fax")+"</td></tr>\n" );
		}
		buf.append( "</table><p>\n" );
		// This anchor is the link that supportEditorPaneHyperlinkUpdate opens in the external
		// browser.
		buf.append( "<a href=\""+AppInfo.getValue("/AppInfo/Support/Link/@url")+"\">"+
		AppInfo.getValue("/AppInfo/Support/Link")+"</a>\n" );

		buf.append( "</center>\n" );
		buf.append( "</body>\n</html>\n" );

		return buf.toString();
	}

	/*
	** Returns the Credits for Repository Manager.
	**
	** @requires --
	** @modifies --
	** @effects Returns the Credits for Repository Manager.
	*/
	private String getCredits()
	{
		return(StringUtil.unescape(AppInfo.getValue("/AppInfo/Credits")));
	}

	/*
	** Returns the Build Information for Repository Manager.
	**
	** @requires --
	** @modifies --
	** @effects Returns the Build Information for Repository Manager.
	*/
	private String getBuildInfo()
	{
		// The type sits between two spaces. With version "1.0", an empty type and dateTime "D",
		// the result is "1.0  (D)", with a double space.
		return(BuildInfo.version +" "+ BuildInfo.type +" ("+ BuildInfo.dateTime +")");
	}

	/*
	** Returns the Build ID for Repository Manager.
	**
	** @requires --
	** @modifies --
	** @effects Returns the Build ID for Repository Manager.
	*/
	private String getBuildID()
	{
		// Returns the separate build ID field unchanged, without version, type or time.
		return(BuildInfo.buildID);
	}

	// Variables declaration
	private javax.swing.JTabbedPane theTabbedPane;
	/**
	 * These components are created and wired in initComponents, and the event handlers read them
	 * only after that.
	 */
	private javax.swing.JTextArea creditsTextArea;
	private javax.swing.JEditorPane supportEditorPane;
	private javax.swing.JButton okButton;
	private javax.swing.JLabel splashLabel;
	private javax.swing.JPanel mainLayeredPanel;
	private javax.swing.JPanel versionPanel;
	private javax.swing.JPanel supportPanel;
	private javax.swing.JPanel creditsPanel;
	private javax.swing.JPanel okPanel;
	// End of variables declaration

}
