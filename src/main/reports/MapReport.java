import com.privovia.repository.report.ReportImpl;

/**
 * View/Print of a map or a join source view schema.
 */
public class MapReport extends ReportImpl {
	public MapReport() {
		setAttribute("stylesheetName", "Document.xsl");
	}

	public String getName() { return "MapReport"; }
}
