/*
 * A ReportImpl whose only settings are the Document.xsl stylesheet and the name PackageReport.
 */
import com.privovia.repository.report.ReportImpl;

/**
 * View/Print of a package document.
 */
public class PackageReport extends ReportImpl {
	public PackageReport() {
		setAttribute("stylesheetName", "Document.xsl");
	}

	public String getName() { return "PackageReport"; }
}
