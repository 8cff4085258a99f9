/*
 * Configures ReportImpl with the Document.xsl stylesheet and the name TargetConnectionReport, and
 * overrides nothing else.
 */
import com.privovia.repository.report.ReportImpl;

/**
 * View/Print of a target connection.
 */
public class TargetConnectionReport extends ReportImpl {
	public TargetConnectionReport() {
		setAttribute("stylesheetName", "Document.xsl");
	}

	public String getName() { return "TargetConnectionReport"; }
}
