/*
 * Runs License.isValid for "GUIRM" with no window and checks, through the log file, which LIC
 * entry each licence path produces. A log is opened in a fresh temporary folder before each test
 * and closed after it. check counts the log's lines before the call, so only the entries that call
 * adds are compared.
 */
package com.privovia.repository.core.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.pervasive.cosmos.Config;
import com.privovia.repository.core.DJProperties;
import com.privovia.repository.core.Logger;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The start's licence check without a window (isVisible false): the licensing stand-in refuses
 * every file, and each refusal is logged with its own reason.
 */
public class LicenseTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private File logDir;

  @Before
  public void openLog() throws Exception
  {
    logDir = tmp.newFolder("logs");
    Logger.openLogFile(logDir.getPath(), "RM");
  }

  @After
  public void closeLog()
  {
    Logger.closeLogFile();
  }

  /** isValid("GUIRM") with LICENSE_PATH set to path (none when null); returns the LIC lines logged. */
  private List<String> check(String path) throws Exception
  {
    // Properties are kept in a new empty folder for each call, so LICENSE_PATH is absent unless
    // set here.
    DJProperties prop = new DJProperties(new File(tmp.newFolder(), "ReposMgrProperties.xml").getPath(), "Repository Manager");
    if (path != null)
      prop.setProperty("LICENSE_PATH", path);
    // openLog made the only file in logDir, so the first entry listed is the log.
    File log = logDir.listFiles()[0];
    int before = Files.readAllLines(log.toPath()).size();
    assertFalse(new License(prop, false).isValid("GUIRM"));
    List<String> all = Files.readAllLines(log.toPath()), lines = new ArrayList<String>();
    // Only lines holding " LIC" are kept, so other log output does not change the counts.
    for (String line : all.subList(before, all.size()))
      if (line.contains(" LIC"))
        lines.add(line);
    return lines;
  }

  private static void assertLogged(String entry, List<String> lines)
  {
    assertEquals(1, lines.size());
    // Drops everything up to and including the first space, so a line "X LIC0005 ..." compares as
    // "LIC0005 ...".
    assertEquals(entry, lines.get(0).substring(lines.get(0).indexOf(' ') + 1));
  }

  @Test
  public void refusesEveryLicenceFile() throws Exception
  {
    // the installation's own licence file: well-formed XML, but never accepted
    String installed = Config.getInstance().getProperty("UserInfo", "LicenseFile");
    assertLogged("LIC0005 Licensing error: License file signature not valid", check(installed));

    assertLogged("LIC0005 Licensing error: License file not found", check(new File(tmp.getRoot(), "missing.slc").getPath()));

    File junk = tmp.newFile("junk.slc");
    Files.write(junk.toPath(), "not a licence".getBytes());
    assertLogged("LIC0005 Licensing error: Error parsing license file", check(junk.getPath()));
  }

  @Test
  public void withoutWindowOrPathThereIsNoLicence() throws Exception
  {
    // isValid still returns false here, as check asserts, yet nothing is logged under LIC.
    assertEquals(0, check(null).size());
  }
}
