/*
 * Differs from the other Document.xsl reports only by the name that getName returns.
 */
import com.privovia.repository.report.ReportImpl;

/**
 * View/Print of a join specification.
 */
public class JoinSpecReport extends ReportImpl {
	public JoinSpecReport() {
		setAttribute("stylesheetName", "Document.xsl");
	}

	public String getName() { return "JoinSpecReport"; }
}
