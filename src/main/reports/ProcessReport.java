/*
 * A ReportImpl set up only through its stylesheetName attribute and the name ProcessReport.
 */
import com.privovia.repository.report.ReportImpl;

/**
 * View/Print of a process.
 */
public class ProcessReport extends ReportImpl {
	public ProcessReport() {
		setAttribute("stylesheetName", "Document.xsl");
	}

	public String getName() { return "ProcessReport"; }
}
