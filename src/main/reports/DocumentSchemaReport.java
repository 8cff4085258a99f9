import com.privovia.repository.report.ReportImpl;

/**
 * View/Print of a document schema, its code sets and rules.
 */
public class DocumentSchemaReport extends ReportImpl {
	public DocumentSchemaReport() {
		setAttribute("stylesheetName", "Document.xsl");
	}

	public String getName() { return "DocumentSchemaReport"; }
}
