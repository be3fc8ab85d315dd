/*
 * Starts the whole program once before all tests and shares that one FrameWinMobi among them, so a
 * project opened or a macroDirectory set by one test is still in place for the next. Each test
 * posts its actions to the Swing event thread and checks the frame's fields and components from
 * the test thread. Dialogs that hold up the event thread are found by polling Window.getWindows()
 * every 100 ms for up to 10 s (showOpenChooser, shownOptionPane) and answered through their
 * buttons' handlers or the option pane's value.
 */
package de.valnetia.winmobi;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.ResourceBundle;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The program as a user starts it (needs a display: xvfb-run), with mobixpert.ini of the repository's root. */
class WinMobiTest {
  static FrameWinMobi frame;

  @BeforeAll
  static void start() {
    WinMobi.main(new String[0]);
    // orElseThrow fails the setup, and with it every test here, if main has created no
    // FrameWinMobi by the time it returns.
    frame = (FrameWinMobi) Arrays.stream(Frame.getFrames()).filter(f -> f instanceof FrameWinMobi).findFirst().orElseThrow();
  }

  @AfterAll
  static void close() {
    frame.dispose();
  }

  @Test
  void startShowsMainWindowWithMenusAsDemo() {
    assertTrue(frame.isShowing());
    assertSame(frame.menuFile, frame.getJMenuBar().getMenu(0));
    assertTrue(frame.menuFile.isVisible() && frame.menuHelp.isVisible() && frame.toolBarFile.isVisible());
    assertTrue(frame.config.lizenzDemo);
  }

  @Test
  void fileOpenListsProjectsAndOpensTheChosenOne(@TempDir Path macros) throws Exception {
    Path dir = Files.createDirectories(macros.resolve("demo"));
    Files.writeString(dir.resolve("demo.prj"), "title=Demo\nmobidaTyp=Unitech PT600\n");
    Files.writeString(dir.resolve("demo.jmc"), "Start:\n  END\n");
    Files.createDirectories(macros.resolve("leer"));  // a folder without NAME.prj is no project
    // Only this temporary folder is listed by File > Open; with demo and leer in it, one entry is
    // expected, so leer is not counted.
    frame.macroDirectory = macros.toFile();

    FrameOpenProject dlg = showOpenChooser();
    assertEquals(1, dlg.panelChooseProject.listProject.getModel().getSize());
    assertEquals("Demo", dlg.panelChooseProject.editTitle.getText());
    // The OK handler may open the project only later on the event thread, so the loop below polls
    // for up to 100 × 100 ms = 10 s. It flushes the event queue on each try until macroProject
    // points at demo.prj, because a project from an earlier test may still be set.
    SwingUtilities.invokeAndWait(() -> dlg.btnOK_actionPerformed(null));
    for (int i = 0; i < 100 && (frame.macroProject == null || !frame.macroProject.macroProjectFile.equals(dir.resolve("demo.prj").toFile())); i++) { Thread.sleep(100); SwingUtilities.invokeAndWait(() -> { }); }
    SwingUtilities.invokeAndWait(() -> { });  // openMacroProject sets macroProject before the text: let its event end

    assertEquals(dir.resolve("demo.prj").toFile(), frame.macroProject.macroProjectFile);
    assertEquals("Start:\n  END\n", frame.textMacro.getText());
  }

  /** On a fresh clone there is no macros/ folder yet: File > Open shows the chooser laid out, with no project. */
  @Test
  void fileOpenWithoutMacrosFolderShowsAnEmptyChooser(@TempDir Path dir) throws Exception {
    // The macros folder itself is never created here.
    frame.macroDirectory = dir.resolve("macros").toFile();

    FrameOpenProject dlg = showOpenChooser();
    assertEquals(0, dlg.panelChooseProject.listProject.getModel().getSize());
    assertTrue(dlg.getWidth() > 100 && dlg.getHeight() > 100, "the chooser is not laid out: " + dlg.getSize());
    // Cancel hides the chooser, so that showOpenChooser in a later test, which takes the first
    // showing FrameOpenProject, does not find this one.
    SwingUtilities.invokeAndWait(() -> dlg.btnCancel_actionPerformed(null));
  }

  /** Yes at the save prompt while the source cannot be written: the caller stops, so Exit keeps the edits. */
  @Test
  void aFailedSaveAtTheSavePromptStopsTheCaller(@TempDir Path macros) throws Exception {
    Path dir = Files.createDirectories(macros.resolve("demo"));
    Files.writeString(dir.resolve("demo.prj"), "title=Demo\nmobidaTyp=Unitech PT600\n");
    Files.writeString(dir.resolve("demo.jmc"), "Start:\n  END\n");
    SwingUtilities.invokeAndWait(() -> frame.openMacroProject(dir.resolve("demo.prj").toFile()));
    try {
      SwingUtilities.invokeAndWait(() -> frame.textMacro.insert("; neu\n", 0));
      // Replacing demo.jmc with a directory of the same name makes writing the edited source fail.
      Files.delete(dir.resolve("demo.jmc"));
      Files.createDirectory(dir.resolve("demo.jmc"));
      boolean[] result = {true, false};
      // invokeLater, since checkSaved shows a modal prompt and does not return until it is
      // answered. result[1] marks that it has returned, and result[0] holds its answer.
      SwingUtilities.invokeLater(() -> { result[0] = frame.checkSaved(true); result[1] = true; });
      JOptionPane pane = shownOptionPane();
      // Setting the value on the pane closes its dialog as a click on Yes would, and checkSaved
      // then tries the save that fails.
      SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.YES_OPTION));
      MobidaSimulatorTest.waitFor(() -> result[1]);
      assertFalse(result[0]);
    } finally {
      // Runs even when an assertion fails, so the shared frame does not keep this edited project
      // for later tests.
      SwingUtilities.invokeAndWait(() -> frame.openMacroProject(null));
    }
  }

  /** PanelChooseProject.FocusGrabber asks for the focus again every 100 ms, not in a busy loop. */
  @Test
  void focusGrabberWaitsBetweenTries() {
    int[] asked = {0};
    JPanel c = new JPanel() {
      public boolean hasFocus() {
        // The first three calls give false and the fourth true, so with a 100 ms wait after each
        // failed try about 300 ms pass; 250 ms leaves room for timer slack.
        return ++asked[0] > 3;
      }
    };
    long start = System.nanoTime();
    new PanelChooseProject().new FocusGrabber(c).run();
    assertTrue(System.nanoTime() - start >= 250_000_000L);
  }

  /** File > Open as the menu starts it; the project chooser once it shows. */
  static FrameOpenProject showOpenChooser() throws InterruptedException {
    // Posted with invokeLater, so the test thread stays free to poll for the chooser while the
    // action may not have returned.
    SwingUtilities.invokeLater(() -> frame.itemOpen_actionPerformed(null));
    FrameOpenProject dlg = null;
    for (int i = 0; i < 100 && dlg == null; i++) {
      Thread.sleep(100);
      dlg = (FrameOpenProject) Arrays.stream(Window.getWindows()).filter(w -> w instanceof FrameOpenProject && w.isShowing()).findFirst().orElse(null);
    }
    assertNotNull(dlg, "File > Open shows no project chooser");
    return dlg;
  }

  /** The JOptionPane that shows, once it shows (null after 10 s). */
  static JOptionPane shownOptionPane() throws InterruptedException {
    for (int i = 0; i < 100; i++) {
      // The option pane is taken to be component 0 of the dialog's content pane, where
      // JOptionPane.createDialog puts it.
      for (Window w : Window.getWindows())
        if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
          return (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
      Thread.sleep(100);
    }
    return null;
  }

  /** Project > Compile: one entry a fault after the summary, the first fault selected and its line highlighted. */
  @Test
  void compileListsFaultsAndAFailedCompileIsNotSimulated(@TempDir Path macros) throws Exception {
    Path dir = Files.createDirectories(macros.resolve("fehler"));
    Files.writeString(dir.resolve("fehler.prj"), "title=Fehler\nmobidaTyp=Unitech PT600\n");
    Files.writeString(dir.resolve("fehler.jmc"), "; Test\n  FOO\n  GOTO Nirgends\n  END\n");
    SwingUtilities.invokeAndWait(() -> frame.openMacroProject(dir.resolve("fehler.prj").toFile()));
    boolean[] ok = new boolean[2];
    SwingUtilities.invokeAndWait(() -> { ok[0] = frame.compileMacro(false); ok[1] = frame.compileMacro(true); });

    assertFalse(ok[0]);
    assertFalse(ok[1], "the binary of a failed compile counts as compiled");
    assertEquals(3, frame.listErrList.getModel().getSize());
    MacroParser.MacroError first = (MacroParser.MacroError) frame.listErrList.getSelectedValue();
    assertEquals(2, first.lineNr);
    assertTrue(first.toString().contains("FOO"), first.toString());
    assertEquals(3, ((MacroParser.MacroError) frame.listErrList.getModel().getElementAt(2)).lineNr);
    var h = frame.textMacro.getHighlighter().getHighlights();
    assertEquals(frame.textMacro.getLineStartOffset(1), h[h.length - 1].getStartOffset());
    assertTrue(Files.readString(dir.resolve("fehler.log")).contains("FOO"));
  }

  @Test
  void everyLanguageOfTheMenuHasItsOwnBundleWithKnownKeys() {
    var baseKeys = new Res().keySet();
    Locale start = Locale.getDefault();
    for (int i = 0; i < frame.menuLanguage.getItemCount(); i++) {
      JMenuItem item = frame.menuLanguage.getItem(i);
      String lang = item.getActionCommand();
      // getBundle tries the default locale before the base bundle, so the default is set as the
      // language menu sets it, then restored at once so other tests keep their locale.
      Locale.setDefault(new Locale(lang));  // as itemLanguage_actionPerformed does
      ResourceBundle bundle = ResourceBundle.getBundle("de.valnetia.winmobi.Res", new Locale(lang));
      Locale.setDefault(start);
      // German must come from the base class Res itself; any other language needs its own
      // Res_<lang> class rather than falling back to Res.
      assertEquals(lang.equals("de") ? "de.valnetia.winmobi.Res" : "de.valnetia.winmobi.Res_" + lang,
          bundle.getClass().getName(), item.getText());
      // A key in a language bundle that the base bundle lacks fails the test.
      for (String key : ((ListResourceBundle) bundle).keySet())
        assertTrue(baseKeys.contains(key), lang + ": " + key + " is read by no code");
    }
  }
}
