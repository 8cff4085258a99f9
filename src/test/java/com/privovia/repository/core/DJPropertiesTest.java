package com.privovia.repository.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The properties file the start reads: on first start it is written with defaults taken from the
 * installation ini (CompanyName, InstallPath).
 */
public class DJPropertiesTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void firstStartWritesDefaultsFromTheIni() throws Exception
  {
    String home = System.getProperty("user.home");
    assertEquals(home + "/TBD/ReposMgrProperties.xml", Constants.getPropertiesFilePath("RM"));

    File file = new File(tmp.getRoot(), "TBD/ReposMgrProperties.xml");
    DJProperties prop = new DJProperties(file.getPath(), "Repository Manager");
    // InstallPath is <build>/install/Common, the working directory is <build>
    String reports = new File("install/RepositoryManager/Reports").getAbsolutePath();
    assertEquals(reports, prop.getProperty("REPORT_DIRECTORY"));
    assertEquals(home + "/ExampleSoftware/Packages", prop.getProperty("PACKAGE_DIRECTORY"));
    assertEquals(home + "/ExampleSoftware/Logs/RepositoryManager", prop.getProperty("LOG_DIRECTORY"));
    assertTrue(file.isFile());

    // the next start reads the file back
    DJProperties again = new DJProperties(file.getPath(), "Repository Manager");
    assertEquals(reports, again.getProperty("REPORT_DIRECTORY"));
    assertEquals("SansSerif-PLAIN-11", again.getProperty("REPOS_FONT"));
  }

  /** Non-ASCII text too, whatever the platform charset (the build runs this class again with US-ASCII). */
  @Test
  public void valuesWithMarkupCharactersSurviveWriteAndRead() throws Exception
  {
    String path = new File(tmp.getRoot(), "p.xml").getPath();
    DJProperties prop = new DJProperties(path, "Repository Manager");
    prop.setProperty("BROWSER_PATH", "/opt/a \"b\" & <c> J\u00fcrgen");
    prop.writeProperties();
    assertEquals("/opt/a \"b\" & <c> J\u00fcrgen", new DJProperties(path, "Repository Manager").getProperty("BROWSER_PATH"));
  }

  @Test
  public void aRequiredFileThatCannotBeReadIsNotReplacedByDefaults() throws Exception
  {
    File file = tmp.newFile("p.xml");
    DJProperties prop = new DJProperties(file.getPath(), "Repository Manager", true);
    file.delete();
    assertNull(prop.getProperty("REPOS_FONT"));
    assertFalse(file.exists());
  }
}
