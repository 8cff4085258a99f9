import com.privovia.repository.report.ReportImpl;

/**
 * View/Print of a structured schema.
 */
public class SchemaReport extends ReportImpl {
	public SchemaReport() {
		setAttribute("stylesheetName", "Document.xsl");
	}

	public String getName() { return "SchemaReport"; }
}
