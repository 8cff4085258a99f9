/*
 * Configures ReportImpl through one attribute, stylesheetName, here the Document.xsl that most
 * single-document reports share.
 */
import com.privovia.repository.report.ReportImpl;

/**
 * View/Print of a default document.
 */
public class DefaultReport extends ReportImpl {
	public DefaultReport() {
		setAttribute("stylesheetName", "Document.xsl");
	}

	public String getName() { return "DefaultReport"; }
}
