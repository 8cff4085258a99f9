/*
 * Builds on SearchReport, but search() fills the results itself with every document of the
 * collection picked in the panel, rather than waiting for setSearchResults. showDetail is set to
 * true, and SearchReport copies it onto the root element of the list it builds.
 */
import com.privovia.repository.core.DJCollection;
import com.privovia.repository.core.DJContentList;
import com.privovia.repository.core.RepositoryManagerException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Report tab report: every document of the repository picked in its panel, with its details.
 */
public class RepositoryContentsReport extends SearchReport {
	public RepositoryContentsReport() {
		setAttribute("showDetail", "true");
	}

	public boolean isPublic() { return true; }
	public String getName() { return "RepositoryContentsReport"; }
	public String getLabel() { return "Repository Contents"; }
	public String getDescription() { return "Every document of a repository, with its details"; }

	protected void search() {
		// A fresh list on each search, so a second View does not add to the previous results.
		srchResults = new DJContentList();
		srchResults.append(getCollection().getDocuments(true));
	}

	/**
	 * A repository list, from the root collection model, and a View button.
	 */
	public JPanel getPanel() {
		JPanel panel = new JPanel();
		JComboBox repositories = new JComboBox(getRootCollectionModel());
		JButton viewButton = new JButton("View");
		viewButton.addActionListener(evt -> {
			// The selection is read at click time, so the report follows the latest choice; with
			// nothing selected view() is skipped.
			setCollection((DJCollection)repositories.getSelectedItem());
			if (getCollection() == null) return;
			try {
				view();
			} catch (RepositoryManagerException e) {
				JOptionPane.showMessageDialog(panel, e.getMessage(), "Error Viewing Report",
					JOptionPane.ERROR_MESSAGE);
			}
		});
		panel.add(new JLabel("Repository"));
		panel.add(repositories);
		panel.add(viewButton);
		return panel;
	}
}
