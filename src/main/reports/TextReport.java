import com.privovia.repository.report.ReportImpl;

/**
 * View/Print of a text document: code module, extract schema, web extraction script, DTS file, XSLT stylesheet.
 */
public class TextReport extends ReportImpl {
	public TextReport() {
		setAttribute("stylesheetName", "Document.xsl");
	}

	public String getName() { return "TextReport"; }
}
