import com.privovia.repository.report.ReportImpl;

/**
 * View/Print of an XML document (type "XML Document").
 */
public class XMLDocumentReport extends ReportImpl {
	public XMLDocumentReport() {
		setAttribute("stylesheetName", "Document.xsl");
	}

	public String getName() { return "XML DocumentReport"; }
}
