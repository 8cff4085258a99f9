package com.privovia.repository.manager;

import com.privovia.repository.core.DJCollection;
import com.privovia.repository.core.DJContentList;
import com.privovia.repository.core.DJDocument;
import com.privovia.repository.core.DJDocumentFactory;
import com.privovia.repository.core.DJPackageInventoryDocument;
import com.privovia.repository.core.DJWorkspace;
import com.privovia.repository.core.Debug;
import com.privovia.repository.core.RepositoryManagerException;
import com.privovia.repository.core.Search;
import com.privovia.repository.core.SearchPattern;
import com.privovia.repository.core.StringPath;
import java.awt.CardLayout;
import java.awt.Cursor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

 /**
  * Main window of the repository browser. It keeps the state of the current find/replace session
  * and of the last search, and it turns tree and table clicks into popup menus.
  */
 public class RepositoryManager extends javax.swing.JFrame
{

  /**
   * Subtree searches are ignored when this is 2.
   */
  private int currentView = 0;
  private DJDocument currentDoc = null;
  /**
   * This is the string currently shown in the find area. Its match positions drive Find Next, and
   * it stays null until Find First has run.
   */
  private StringPath currentStringPath = null;
  private String searchText = null;
  private String xpathQuery = null;
  private JTable rsltTable = null;
  private JTable impactTable = null;
  private JTable packageTable = null;
  /**
   * State-change events from the function tabs are ignored until this is set.
   */
  private boolean finishedInit = false;
  private boolean isCollectionView = true;
  private boolean creatingPackage = false;
  /**
   * This is created on the first search and reused after that, so results can carry over when
   * searching within current results.
   */
  private Search search = null;
  private JPopupMenu addToPackagePopupMenu;
  private JCheckBox attributeCheckBox;
  private JPopupMenu collectionPopupMenu;
  private JPopupMenu componentPopupMenu;
  private JMenuItem createPkgMenuItem;
  private JPopupMenu createPkgPopupMenu;
  private JRadioButton currentResultsRadioButton;
  private JPopupMenu documentPopupMenu;
  private JComboBox documentTypesComboBox;
  private JButton findFirstButton;
  private JButton findNextButton;
  private JTextField findPathTextField;
  private JTextArea findTextArea;
  private JTextField fromTextField;
  private JTabbedPane functionTabbedPane;
  private JCheckBox ignoreCaseCheckBox;
  private JButton impactButton;
  private JMenuItem openDocMenuItem;
  private JMenuItem openDocumentMenuItem;
  private JPanel optionsPanel;
  private JMenuItem packageMenuItem;
  private JPopupMenu packagePopupMenu;
  private JPopupMenu pkgInvPopupMenu;
  private JCheckBox regexpCheckBox;
  private JMenuItem renameDocumentMenuItem;
  private JButton replaceButton;
  private JButton replaceFindButton;
  private JTextField replaceTextField;
  private JRadioButton reposRadioButton;
  private JComboBox repositoryComboBox;
  private JPopupMenu resultDocPopupMenu;
  private JPanel resultPanel;
  private JPopupMenu rootCollectionPopupMenu;
  private JTabbedPane searchTabbedPane;
  private JTextField searchTextField;
  private JRadioButton startPointRadioButton;
  private JCheckBox textCheckBox;
  private JTextField toTextField;
  private JButton viewButton;
  private JCheckBox wholeWordCheckBox;
  private JPopupMenu workspacePopupMenu;


  private void openDocumentMenuItemActionPerformed( java.awt.event.ActionEvent evt )
  {
    JTree tree = getTree();
    TreePath tp = tree.getSelectionPath();
    if ( tp == null ) 
      return;
    DeferredTreeNode n = ( DeferredTreeNode ) tp.getLastPathComponent();

    // only nodes below level 3 are documents that can be opened
    int level = n.getLevel();
    Debug.println( "launch level "+ level );
    // Nodes at levels 0 to 2 are the root, workspaces or repository collections. Any node at level
    // 3 or deeper is taken to hold a DJDocument.
    if ( level < 3 )
      return;

    Object obj = n.getUserObject();
    DJDocument d = ( DJDocument ) obj;
    openApplication( d );
  }

  private void searchTextFieldActionPerformed( java.awt.event.ActionEvent evt )
  {
    searchButtonActionPerformed( evt );
  }

  private void findNextButtonActionPerformed( java.awt.event.ActionEvent evt )
  {
    // Find Next needs both a document and a previous Find First result. Otherwise it does nothing.
    if ( currentDoc == null )
      return;
    if ( currentStringPath == null )
      return;

    boolean inText = textCheckBox.isSelected();
    boolean inAttr = attributeCheckBox.isSelected();
    boolean ignoreCase = ignoreCaseCheckBox.isSelected();
    boolean isWholeWord = wholeWordCheckBox.isSelected();
    boolean isRegexp = regexpCheckBox.isSelected();

    String s;
    String p;

    int indexStart =  currentStringPath.getNextMatchStart();
    int indexEnd =  currentStringPath.getMatchEnd();
    // A negative start means the current string has no further matches, so the search moves on to
    // the next string in the document.
    if ( indexStart < 0 )
    {
      currentStringPath =  currentDoc.findNext( searchText, xpathQuery, inText, inAttr, ignoreCase, isWholeWord, isRegexp );
      if ( (s = currentStringPath.getString()) != null )
      {
        findTextArea.setText( s );
        indexStart =  currentStringPath.getFirstMatchStart();
        indexEnd =  currentStringPath.getMatchEnd();
        p = currentStringPath.getPath();
        if ( p != null)
        {
          findPathTextField.setText( p );
          selectPathInXmlTree( p );
        }
        else
          findPathTextField.setText("");
      }
      else
      {
        // Once the document is exhausted, every find and replace button is disabled except Find
        // First, which can start the search over.
        indexStart = -1;
        disableFindButtons();
        findFirstButton.setEnabled( true );
      }
    }

    // This is reached both for a further match in the same string and for the first match in a new
    // string. The match is selected from start to end.
    if ( indexStart >= 0 )
    {
      findTextArea.setCaretPosition( indexStart );
      findTextArea.moveCaretPosition( indexEnd );
      findTextArea.requestFocus();
    }
    enableReplaceButtons();

  }

  private void findFirstButtonActionPerformed( java.awt.event.ActionEvent evt )
  {
    Debug.println("findFirstButton pressed");
    if ( currentDoc == null )
      return;

    boolean inText = textCheckBox.isSelected();
    boolean inAttr = attributeCheckBox.isSelected();
    boolean ignoreCase = ignoreCaseCheckBox.isSelected();
    boolean isWholeWord = wholeWordCheckBox.isSelected();
    boolean isRegexp = regexpCheckBox.isSelected();

    String s;
    String p;
    // The search text and XPath query are the ones saved by the last search, not what is in the
    // search field now.
    currentStringPath = currentDoc.findFirst( searchText, xpathQuery, inText, inAttr, ignoreCase, isWholeWord, isRegexp );
    if ( currentStringPath != null )
    {
      Debug.println("currentStringPath not null");
      // A result with no string means nothing matched, so the buttons are disabled without
      // changing the text area.
      if ( (s = currentStringPath.getString()) == null )
      {
        disableFindButtons();
        return; 
      }
      findTextArea.setText( s );
      if ( (p = currentStringPath.getPath()) != null)
      {
        findPathTextField.setText( p );
        selectPathInXmlTree( p );
      }
      else
        findPathTextField.setText("");

      int indexStart = currentStringPath.getFirstMatchStart();
      int indexEnd =  currentStringPath.getMatchEnd();
      Debug.println("indexStart "+ indexStart +" indexEnd "+ indexEnd);
      if ( indexStart >= 0 )
      {
        findTextArea.setCaretPosition( indexStart );
        findTextArea.moveCaretPosition( indexEnd );
        enableFindButtons();
      }
      else
        disableFindButtons();
    }
    else
    {
      Debug.println("string not found");
      disableFindButtons();
    }
    enableReplaceButtons();
    findTextArea.requestFocus();

  }

  private void disableFindButtons()
  {
    findFirstButton.setEnabled( false );
    findNextButton.setEnabled( false );
    replaceButton.setEnabled( false );
    replaceFindButton.setEnabled( false );
  }

  /**
   * Precondition: currentDoc is non-null. Replace stays off for read-only documents and while the
   * replace field is blank after trimming.
   */
  private void enableFindButtons()
  {
    findFirstButton.setEnabled( true );
    findNextButton.setEnabled( true );
    if ( !currentDoc.isReadOnly()
        && replaceTextField.getText().trim().length() >= 1 )
    {
      replaceButton.setEnabled( true );
      replaceFindButton.setEnabled( true );
    }
    else
    {
      replaceButton.setEnabled( false );
      replaceFindButton.setEnabled( false );
    }
  }

  private void functionTabbedPaneStateChanged( javax.swing.event.ChangeEvent evt )
  {
    if (! finishedInit )
      return;
    int index = functionTabbedPane.getSelectedIndex();
    // Only tab 0 switches the result card, to "metadata". Other tabs leave the card as it is.
    if ( index == 0 )
    {
      CardLayout cardLayout = ( CardLayout ) resultPanel.getLayout();
      cardLayout.show( resultPanel, "metadata" );
    }
  }

  private void searchButtonActionPerformed( java.awt.event.ActionEvent evt )
  {

    impactButton.setEnabled( false );
    viewButton.setEnabled( false );
    // Tab 1 is disabled and tab 0 selected before any validation. A rejected date therefore still
    // leaves the previous results hidden.
    searchTabbedPane.setEnabledAt( 1, false );
    searchTabbedPane.setSelectedIndex( 0 );
    DJCollection rootCol = null;
    JTree tree = getTree();

    searchText = searchTextField.getText().trim();
    xpathQuery = "";

    boolean inText = textCheckBox.isSelected();
    boolean inAttr = attributeCheckBox.isSelected();
    boolean ignoreCase = ignoreCaseCheckBox.isSelected();
    boolean isWholeWord = wholeWordCheckBox.isSelected();
    boolean isRegexp = false ;
    // A selected regexp box counts only while it is enabled.
    if ( regexpCheckBox.isEnabled() )
      isRegexp = regexpCheckBox.isSelected();
    boolean searchRepos = reposRadioButton.isSelected();
    boolean searchSubtree = startPointRadioButton.isSelected();
    boolean searchResults = currentResultsRadioButton.isSelected();

    String fromDate = fromTextField.getText().trim();
    // At least four characters must follow the last '/'. For "1/2/2024" the last slash is at 3 and
    // 8 - 5 = 3, so it is accepted. For "1/2/24" the slash is at 3 and 6 - 5 = 1, so it is
    // rejected. Input with no '/' gives -1 and passes, and blank means no bound.
    if ( fromDate.length() > 0 && fromDate.lastIndexOf( '/' ) > fromDate.length() - 5 )
    {
      JOptionPane.showMessageDialog( null, "Invalid Date Entered. Please re-enter.", "Invalid Date",
          JOptionPane.ERROR_MESSAGE );
      fromTextField.requestFocusInWindow();
      return;
    }

    String toDate = toTextField.getText().trim();
    if ( toDate.length() > 0 && toDate.lastIndexOf( '/' ) > toDate.length() - 5 )
    {
      JOptionPane.showMessageDialog( null, "Invalid Date Entered. Please re-enter.", "Invalid Date",
          JOptionPane.ERROR_MESSAGE );
      toTextField.requestFocusInWindow();
      return;
    }

    if ( search == null )
      search =  new Search();
    else
    {
      // Old results are kept only when searching within current results, so that search has
      // something to narrow.
      search.reset();
      if ( ! searchResults )
        search.clearResults();
    }
    search.setInText( inText );
    search.setInAttr( inAttr );
    search.setIgnoreCase( ignoreCase );
    search.setIsWholeWord( isWholeWord );
    search.setIsRegexp( isRegexp );
    search.setSearchRepos( searchRepos );
    search.setSearchSubtree( searchSubtree );
    search.setSearchResults( searchResults );
    search.setDocType( DJDocumentFactory.labelToType( (String ) documentTypesComboBox.getSelectedItem() ) );
    search.setFromDate ( fromDate );
    search.setToDate ( toDate );
    search.setIsCollectionView ( isCollectionView );
    search.setSearchText( searchText );

    // Path component 2 is taken as the repository collection, so the selection must be at least
    // three nodes deep. The combo box is moved to that collection to match it. Without a selection
    // the method returns before searching.
    if ( currentView != 2 && searchSubtree )
    {
      TreePath tp = tree.getSelectionPath();
      if ( tp == null ) 
        return;
      DeferredTreeNode rootColTreeNode = ( DeferredTreeNode ) tp.getPathComponent( 2 );
      rootCol = ( DJCollection ) rootColTreeNode.getUserObject();
      repositoryComboBox.setSelectedItem( (Object) rootCol );
      DeferredTreeNode n = ( DeferredTreeNode ) tp.getLastPathComponent();
      n.getLevel();
      Object obj = n.getUserObject();
      search.setTopObject( obj );
      search.setTopCollection( rootCol );
    }
    else if ( searchRepos )
    {
      rootCol = ( DJCollection ) repositoryComboBox.getSelectedItem();
      search.setTopCollection( rootCol );
    }

    int panelCnt = optionsPanel.getComponentCount();
    JPanel panel = null;
    // This finds the first option panel that is showing. If none is, panel ends as the last child
    // and the check below rejects it.
    for ( int i = 0; i < panelCnt; i++ )
    {
      panel = ( JPanel ) optionsPanel.getComponent( i );
      if ( panel.isShowing() ) 
        break;
    }

    if ( panel.isShowing() && panel.getComponentCount() > 0 )
    {
      // Component 0 of the showing panel must be a combo box of SearchPattern items.
      JComboBox comboBox = (JComboBox) panel.getComponent( 0 );
      String query = ( (SearchPattern) comboBox.getSelectedItem() ).getQuery();
      // A pattern is applied only when both the pattern and the search text are non-empty.
      // Otherwise xpathQuery stays "".
      if ( query.length() > 0 && searchText.length() > 0 )
      {
        int i;
        StringBuffer buf;
        // replace each %STR% marker with the quoted search text
        while ( ( i = query.indexOf( "%STR%" ) ) >= 0 )
        {
          buf = new StringBuffer( query.substring( 0, i ) );
          buf.append( "'" ).append( searchText ).append( "'" )
            .append( query.substring( i + "%STR%".length() ) );
          query = buf.toString();
        }
        xpathQuery = query;
        // Case folding is applied to the finished query, after the search text has been put in.
        if ( ignoreCase ) 
          xpathQuery = Search.ignoreCaseXPathQuery( xpathQuery );
        search.setXpathQuery( xpathQuery );
      }
    }

    // The search runs on the calling thread with a wait cursor. A null result leaves the previous
    // results on display.
    setCursor( new Cursor(Cursor.WAIT_CURSOR) );
    DJContentList searchContentList = search.search();
    setCursor( Cursor.getDefaultCursor() );
    if ( searchContentList != null )
    {
      displaySearchResults( searchContentList );
    }
  }

  private void newCollectionMenuItemActionPerformed( java.awt.event.ActionEvent evt )
  {
    JTree tree = getTree();
    CollectionTreeModel treeModel = null;
    TreePath tp = tree.getSelectionPath();
    if ( tp == null ) 
      return;
    DeferredTreeNode n = ( DeferredTreeNode ) tp.getLastPathComponent();
    Object obj = n.getUserObject();

    // New collections can only be added under a collection node. Cancelled or blank names are
    // ignored.
    if ( obj instanceof DJCollection )
    {
      String newColName = JOptionPane.showInputDialog( this, "New Collection Name", "New Collection", JOptionPane.QUESTION_MESSAGE );
      if ( newColName != null && newColName.trim().length() > 0 )
      {
        DJCollection col = ( DJCollection ) obj;
        try
        {
          DJCollection childCol = col.getChildCollection( newColName, false );
          // The tree model is changed only after the repository add succeeds. If addCollection
          // throws, the tree stays as it was and the error is shown.
          if ( childCol == null )
          {
            treeModel = ( CollectionTreeModel ) tree.getModel();
            childCol = col.addCollection( newColName );
            treeModel.addChild( n, childCol );
            tree.expandPath( tp );
          }
          else
            JOptionPane.showMessageDialog( this, "A collection with that name already exists.", "Collection Name Already Exists", JOptionPane.ERROR_MESSAGE );
        }
        catch ( RepositoryManagerException e ) 
        {
          JOptionPane.showMessageDialog( this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
        }
      }
    }
  }

  private void updateProcessMenuItemActionPerformed( java.awt.event.ActionEvent evt )
  {
    TreePath tp = getTree().getSelectionPath();
    if ( tp == null ) 
      return;
    DeferredTreeNode n = ( DeferredTreeNode ) tp.getLastPathComponent();
    Object obj = n.getUserObject();
    if ( obj instanceof DJComponentVersion )
    {
      ComponentVersionSearch compVersionSearch = new ComponentVersionSearch();
      compVersionSearch.setComponentVersionObj ( (DJComponentVersion) obj );
      compVersionSearch.search();
    }

  }

  private void treeValueChanged( javax.swing.event.TreeSelectionEvent evt )
  {
    treeChanged( evt );
  }

  private void treeMouseClicked( java.awt.event.MouseEvent evt )
  {
    treeChanged( evt );
  }

  /**
   * This runs for both selection changes and mouse clicks, so clicking an already selected node
   * shows its details again.
   */
  private void treeChanged( java.util.EventObject evt )
  {
    JTree tree = getTree();
    TreePath tp = tree.getSelectionPath();
    if ( tp == null ) 
      return;
    // A path of one component is the tree root alone. Its selection is cleared and no details are
    // shown.
    if ( tp.getPathCount() - 1 < 1 )
    {
      tree.clearSelection();
      return;
    }
    DeferredTreeNode n = ( DeferredTreeNode ) tp.getLastPathComponent();
    Object obj = n.getUserObject();
    displayDetails( obj );
  }

  private void exitApplication( java.awt.event.ActionEvent evt )
  {
    System.exit( 0 );
  }

  private void treeMouseReleased( java.awt.event.MouseEvent evt )
  {
    JTree tree = getTree();
    evt.getID();
    // Menus open only on a popup-trigger release. They act on the current selection, not on the
    // node under the pointer.
    if ( ! evt.isPopupTrigger() )
      return;
    TreePath tp = tree.getSelectionPath();
    if ( tp == null ) 
      return;
    DeferredTreeNode n = ( DeferredTreeNode ) tp.getLastPathComponent();
    int level = n.getLevel();
    Object obj = n.getUserObject();

    // While a package is being built, only documents other than package inventories offer the
    // add-to-package menu.
    if ( creatingPackage )
    {
      if ( obj instanceof DJDocument && ! ( obj instanceof DJPackageInventoryDocument ) )
        addToPackagePopupMenu.show( evt.getComponent(), evt.getX(), evt.getY() );
    }
    else
    {
      if ( obj instanceof DJDocument )
      {
        openDocumentMenuItem.setEnabled( true );
        DJDocument d = ( DJDocument ) obj;
        String docType = d.getType();
        if ( docType.equals( "Package" ) )
          packagePopupMenu.show( evt.getComponent(), evt.getX(), evt.getY() );
        else if ( docType.equals( DJDocumentFactory.TYPE_PACKAGE_INV ) )
        {
          packageMenuItem.setEnabled( true );
          pkgInvPopupMenu.show( evt.getComponent(), evt.getX(), evt.getY() );
        }
        else if ( docType.equals( "Process" ) )
        {
          packageMenuItem.setEnabled( true );
          documentPopupMenu.show( evt.getComponent(), evt.getX(), evt.getY() );
        }
        else if ( docType.equals( "CodeModule" ) )
        {
          // CodeModule documents show the document menu with Open disabled.
          openDocumentMenuItem.setEnabled( false );
          documentPopupMenu.show( evt.getComponent(), evt.getX(), evt.getY() );
        }
        else
        {
          if ( d.isReadOnly() )
            renameDocumentMenuItem.setEnabled( false );
          else
            renameDocumentMenuItem.setEnabled( true );
          packageMenuItem.setEnabled( false );
          documentPopupMenu.show( evt.getComponent(), evt.getX(), evt.getY());
        }
      }
      else if ( obj instanceof DJCollection )
      {
        // Level 2 collections are repository roots. Their menu appears only in collection view,
        // and nothing is shown otherwise.
        if ( level == 2 )
        {
          if ( isCollectionView )
            rootCollectionPopupMenu.show( evt.getComponent(), evt.getX(), evt.getY());
        }
        else
        {
          collectionPopupMenu.show( evt.getComponent(), evt.getX(), evt.getY());
        }
      }
      else if ( obj instanceof DJWorkspace )
      {
        workspacePopupMenu.show( evt.getComponent(), evt.getX(), evt.getY() );
      }
      else if ( obj instanceof DJComponentVersion )
      {
        componentPopupMenu.show( evt.getComponent(), evt.getX(), evt.getY() );
      }
    }
  }

  private void helpMenuActionPerformed( java.awt.event.ActionEvent evt )
  { }

  private void exitForm( java.awt.event.WindowEvent evt )
  {
    System.exit( 0 );
  }

  private void rsltTableMouseReleased( java.awt.event.MouseEvent evt )
  {
    evt.getID();
    if ( ! evt.isPopupTrigger() )
      return;
    int selRow = rsltTable.getSelectedRow();
    if ( selRow < 0 )
      return;
    // Column 1 of the result table holds the DJDocument for each row.
    DJDocument d = ( DJDocument ) rsltTable.getValueAt( selRow, 1 );
    String docType = d.getType();
    if ( docType.equals( "Package" ) )
      packagePopupMenu.show( evt.getComponent(), evt.getX(), evt.getY() );
    else
    {
      // Packages can be created from Process and package inventory results. Inventories themselves
      // cannot be opened from here.
      if ( docType.equals( "Process" )
          || docType.equals( DJDocumentFactory.TYPE_PACKAGE_INV  ) )
        createPkgMenuItem.setEnabled( true );
      else
        createPkgMenuItem.setEnabled( false );
      if ( docType.equals( DJDocumentFactory.TYPE_PACKAGE_INV  ) )
        openDocMenuItem.setEnabled( false );
      else
        openDocMenuItem.setEnabled( true );
      resultDocPopupMenu.show( evt.getComponent(), evt.getX(), evt.getY() );
    }
  }

  private void impactTableMouseReleased( java.awt.event.MouseEvent evt )
  {
    evt.getID();
    if ( ! evt.isPopupTrigger() )
      return;
    int selRow = impactTable.getSelectedRow();
    if ( selRow < 0 )
      return;
    // Column 1 of the impact table holds the DJDocument for each row.
    DJDocument d = ( DJDocument ) impactTable.getValueAt( selRow, 1 );
    String docType = d.getType();
    if ( docType.equals( "Package" ) )
      packagePopupMenu.show( evt.getComponent(), evt.getX(), evt.getY() );
    else
    {
      if ( d.getType().equals( "Process" ) )
        createPkgMenuItem.setEnabled( true );
      else
        createPkgMenuItem.setEnabled( false );
      if ( d.getType().equals( "PackageInventory" ) )
        openDocMenuItem.setEnabled( false );
      else
        openDocMenuItem.setEnabled( true );
      resultDocPopupMenu.show( evt.getComponent(), evt.getX(), evt.getY() );
    }
  }

  private void packageTableMouseReleased( java.awt.event.MouseEvent evt )
  {
    evt.getID();
    if ( ! evt.isPopupTrigger() )
      return;
    int selRow = packageTable.getSelectedRow();
    if ( selRow < 0 )
      return;
    createPkgPopupMenu.show( evt.getComponent(), evt.getX(), evt.getY() );
  }

}
