/*
 * Tests saving and loading MacroProject. A project saved under a new path keeps its settings, its
 * macro source and its wizard entries when loaded again. A missing project file raises
 * UncheckedIOException. The wizard's loadText and replaceText swap template values inside the
 * macro source. Each test writes .prj and .jmc files into its own temp directory as needed.
 */
package de.valnetia.winmobi;

import static org.junit.jupiter.api.Assertions.*;

import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MacroProjectTest {

  /** As File > Save as does it: the project and its source under a new name, then loaded again. */
  @Test
  void savedProjectLoadsAgainWithItsSource(@TempDir Path macros) throws Exception {
    MacroProject project = new MacroProject();
    // The project starts under alt/alt.prj, but save writes to neu/neu.prj, a directory that does
    // not exist yet.
    project.setProjectFilename(macros.resolve("alt/alt.prj").toString());
    project.title = "Inventur";
    project.comment = "Artikel und Menge";
    project.author = "Test";
    project.comport = "/dev/ttyS1";
    project.mobidaAddr = 'C';
    // Only index 1 of progBaudrateMobi is set. After loading, progBaudrate must come back as 9600.
    project.progBaudrateMobi[1] = 9600;
    // After loading, the type must bring back the DenseiDPB5xxxSimulator singleton as
    // mobidaSimulator.
    project.setMobidaTyp(MacroProject.DPB5xxx);
    String newName = macros.resolve("neu/neu.prj").toString();
    project.save(newName);
    // Called after save, so the source goes beside the new name as neu.jmc. The text has no
    // closing newline, but the loaded text gains one.
    project.saveMacroSource("Start:\n  TEXT 0,0,\"Hallo\"\n  END");

    MacroProject loaded = new MacroProject(newName);
    // toString is expected to give the title, then the file name in parentheses.
    assertEquals("Inventur (neu.prj)", loaded.toString());
    assertEquals("Artikel und Menge", loaded.comment);
    assertEquals("Test", loaded.author);
    assertEquals("/dev/ttyS1", loaded.comport);
    assertEquals('C', loaded.mobidaAddr);
    assertEquals(MacroProject.DPB5xxx, loaded.mobidaTyp);
    assertSame(DenseiDPB5xxxSimulator.getInstance(), loaded.mobidaSimulator);
    assertEquals(9600, loaded.progBaudrate);
    assertEquals("Start:\n  TEXT 0,0,\"Hallo\"\n  END\n", loaded.loadMacroSource());
    assertEquals(macros.resolve("neu/neu.jmc").toFile(), loaded.macroSourceFile);
  }

  /** A project with wizard entries keeps them when saved and loaded again, rows moved as updateRows left them. */
  @Test
  void savedProjectKeepsItsWizardEntries(@TempDir Path dir) throws Exception {
    // Each FreiText holds a description, quoted or not, a maximum length, and then row and
    // position pairs. Anzahl has two pairs, (2,4) and (5,4). FreiVar0 holds a description, the two
    // names used by getMacroWizardVar, and a length.
    Files.writeString(dir.resolve("t.prj"),
        "FreiText0=\"Titel der Anzeige\",16,1,3\nFreiText1=Anzahl,3,2,4,5,4\n"
        + "FreiVar0=Artikelnummer,Erfassung,Artikel,13\n");
    MacroProject project = new MacroProject(dir.resolve("t.prj").toString());
    ((MacroWizardText) project.macroWizardDef.textList.get(1)).updateRow(2);
    project.save(dir.resolve("neu/neu.prj").toString());

    MacroWizardDef def = new MacroProject(dir.resolve("neu/neu.prj").toString()).macroWizardDef;
    // The FreiVar entry does not count here; it is fetched by its two names.
    assertEquals(2, def.textList.size());
    MacroWizardText title = (MacroWizardText) def.textList.get(0);
    assertEquals("Titel der Anzeige", title.description);
    assertEquals(16, title.maxLength);
    assertEquals(1, title.getRow(0));
    assertEquals(3, title.getPos(0));
    MacroWizardText count = (MacroWizardText) def.textList.get(1);
    assertEquals(2, count.getPosSize());
    assertEquals(4, count.getRow(0));
    assertEquals(7, count.getRow(1));
    MacroWizardVar var = def.getMacroWizardVar("Erfassung", "Artikel");
    assertEquals("Artikelnummer", var.description);
    assertEquals(13, var.maxLength);
  }

  /** A missing project file is reported with its name, on opening as on loading into a project. */
  @Test
  void missingProjectFileIsReported(@TempDir Path dir) throws Exception {
    // The directory does not exist, so the file cannot exist either.
    String missing = dir.resolve("weg/weg.prj").toString();
    Exception open = assertThrows(UncheckedIOException.class, () -> new MacroProject(missing));
    // The message itself passes as the failure text, so a failed check shows it.
    assertTrue(open.getMessage().contains("weg.prj"), open.getMessage());

    // A file holding only a title lets the constructor succeed before load meets the missing file.
    Files.writeString(dir.resolve("t.prj"), "title=Vorlage\n");
    MacroProject project = new MacroProject(dir.resolve("t.prj").toString());
    assertThrows(UncheckedIOException.class, () -> project.load(missing));
  }

  /** The new-project wizard: a text of the template replaced in the source keeps its quotes; a blank before a comma is no field. */
  @Test
  void wizardTextReplacementKeepsQuotedTextsQuoted(@TempDir Path dir) throws Exception {
    // Going by the loaded value, row 1 field 3 is the quoted TEXT argument, with the Start: line
    // as row 0 and the keyword as field 0. Anzahl's row 2 field 4 is then the 10 after "2 ,".
    Files.writeString(dir.resolve("t.prj"),
        "FreiText0=\"Titel der Anzeige\",16,1,3\nFreiText1=Anzahl,3,2,4\nFreiText2=Menue,20,3,4\n");
    Files.writeString(dir.resolve("t.jmc"),
        "Start:\n  TEXT 0,0,\"Mobida Demo\"\n  MENU 0,2 ,1,10\n  MENU 0,3,1,'Ende'\n");
    MacroProject project = new MacroProject(dir.resolve("t.prj").toString());
    MacroWizardDef def = project.macroWizardDef;
    def.loadText();
    MacroWizardText title = (MacroWizardText) def.textList.get(0);
    assertEquals("Titel der Anzeige", title.description);
    assertEquals("Mobida Demo", title.getValue());

    title.setValue("Inventur 2");
    ((MacroWizardText) def.textList.get(1)).setValue("12");
    ((MacroWizardText) def.textList.get(2)).setValue("Ende \"jetzt\"");
    def.replaceText();
    assertEquals("Start:\n  TEXT 0,0,\"Inventur 2\"\n  MENU 0,2 ,1,12\n  MENU 0,3,1,'Ende \"jetzt\"'\n",
        def.text.getText());
  }
}
