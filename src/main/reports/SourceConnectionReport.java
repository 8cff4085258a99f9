/*
 * Configures ReportImpl with the Document.xsl stylesheet and the name SourceConnectionReport, and
 * overrides nothing else.
 */
import com.privovia.repository.report.ReportImpl;

/**
 * View/Print of a source connection.
 */
public class SourceConnectionReport extends ReportImpl {
	public SourceConnectionReport() {
		setAttribute("stylesheetName", "Document.xsl");
	}

	public String getName() { return "SourceConnectionReport"; }
}
