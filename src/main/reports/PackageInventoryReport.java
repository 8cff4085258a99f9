import com.privovia.repository.report.ReportImpl;

/**
 * View/Print of a package inventory: the package and its contents.
 */
public class PackageInventoryReport extends ReportImpl {
	public PackageInventoryReport() {
		setAttribute("stylesheetName", "PackageInventory.xsl");
	}

	public String getName() { return "PackageInventoryReport"; }
}
