/*
 * Loads Configuration from a temporary mobixpert.ini and checks that a missing or wrong licence
 * code leaves lizenzDemo set, with lizenzInfo giving the demo text or the invalid-licence text.
 */
package de.valnetia.winmobi;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The licence check behind which the program runs; no key is made here. */
class ConfigurationTest {

  /**
   * Writes the given text as the ini file and builds Configuration from it, with the first
   * constructor argument left null.
   */
  Configuration load(Path dir, String ini) throws Exception {
    Path file = dir.resolve("mobixpert.ini");
    Files.writeString(file, ini);
    return new Configuration(null, file.toFile());
  }

  @Test
  void withoutCodeTheProgramRunsAsDemo(@TempDir Path dir) throws Exception {
    Configuration config = load(dir, "# WinMobi\n");
    assertTrue(config.lizenzDemo);
    assertEquals(Configuration.res.getString("Demolizenz"), config.lizenzInfo.toString());
  }

  @Test
  void aWrongCodeIsAnInvalidLicence(@TempDir Path dir) throws Exception {
    long yesterday = System.currentTimeMillis() - 24L * 60 * 60 * 1000;
    // A date of one day ago, zero days and a made-up value must give the invalid-licence text, not
    // the demo one.
    Configuration config = load(dir, "lizenzDate=" + yesterday + "\nlizenzDays=0\nlizenzVal=0123456789ABCDEF\n");
    assertTrue(config.lizenzDemo);
    assertEquals(Configuration.res.getString("ungueltige_Lizenz"), config.lizenzInfo.toString());
  }
}
