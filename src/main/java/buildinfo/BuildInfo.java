package buildinfo;

/**
 * BuildInfo contains a set of public static strings describing the
 * current build. It is used to display information about the
 * current build in the Repository Manager About box.
 */
public class BuildInfo
{
	/**
	 * AboutBox.getBuildInfo joins version, type and dateTime; AboutBox.getBuildID returns buildID alone.
	 */
	public static String version = "9.2.1.32";
	public static String type = "";
	public static String dateTime = "12-19-2008 14:25";
	public static String buildID = "9.2.1.32";
}
