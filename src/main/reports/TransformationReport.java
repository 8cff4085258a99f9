import com.privovia.repository.report.ReportImpl;

/**
 * View/Print of a transformation or a join source view.
 */
public class TransformationReport extends ReportImpl {
	public TransformationReport() {
		setAttribute("stylesheetName", "Document.xsl");
	}

	public String getName() { return "TransformationReport"; }
}
