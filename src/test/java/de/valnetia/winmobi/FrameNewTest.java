package de.valnetia.winmobi;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FrameNewTest {
   /** File > New: closing the wizard's window after Next cancels, so the template is not opened. */
   @Test
   void closingTheWizardCancels() {
      // Needs a real display; the test is skipped when headless.
      assumeFalse(GraphicsEnvironment.isHeadless());
      MacroProject project = new MacroProject();
      FrameNew dlg = new FrameNew(null, project, new File("templates"));
      try {
         // Loading sets macroProjectFile as Next would; closing the window must clear it again.
         project.load("templates/new/new.prj"); // what Next does with the chosen template
         dlg.dispatchEvent(new WindowEvent(dlg, WindowEvent.WINDOW_CLOSING));
         assertNull(project.macroProjectFile);
      } finally {
         dlg.dispose();
      }
   }

   /** The name page starts in the name field, so leaving it runs the check for an existing project. */
   @Test
   void namePageStartsInTheNameField() throws Exception {
      assumeFalse(GraphicsEnvironment.isHeadless());
      FrameNew dlg = new FrameNew(null, new MacroProject(), new File("templates"));
      try {
         // Non-modal, so setVisible returns and the test thread can go on.
         dlg.setModal(false);
         dlg.setVisible(true);
         dlg.cardLayout.show(dlg.pnlCards, "pnlProjekt");
         dlg.stateChanged();
         MobidaSimulatorTest.waitFor(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager()
               .getFocusOwner() == dlg.editProjectname);
      } finally {
         dlg.dispose();
      }
   }
   /** A template without its source keeps the wizard on the first card; a source that cannot be written keeps it open at Finish. */
   @Test
   void failuresKeepTheWizardOpenAndSayWhy(@TempDir Path templates) throws Exception {
      assumeFalse(GraphicsEnvironment.isHeadless());
      Path t = Files.createDirectories(templates.resolve("kaputt"));
      // The template has a .prj but no kaputt.jmc, so Next must report the missing source.
      Files.writeString(t.resolve("kaputt.prj"), "title=Kaputt\nFreiText0=\"Titel\",16,10,3\n");
      MacroProject project = new MacroProject();
      FrameNew dlg = new FrameNew(null, project, templates.toFile());
      // nanoTime keeps the project name unique, so folders left by earlier runs cannot interfere.
      String name = "fertig" + System.nanoTime();
      try {
         dlg.setModal(false);
         dlg.setVisible(true);
         press(dlg.btnNext, () -> dlg.btnNext_actionPerformed(null), "kaputt.jmc");
         assertTrue(dlg.pnlOpen.isVisible());

         project.load("templates/new/new.prj");
         project.macroWizardDef.loadText();
         dlg.editProjectname.setText(name);
         // A directory in place of the .jmc file makes the write at Finish fail.
         Files.createDirectories(Path.of("macros", name, name + ".jmc"));
         SwingUtilities.invokeAndWait(() -> { dlg.cardLayout.show(dlg.pnlCards, "pnlFinish"); dlg.stateChanged(); });
         press(dlg.btnFinish, () -> dlg.btnFinish_actionPerformed(null), name + ".jmc");
         assertTrue(dlg.isDisplayable());
      } finally {
         dlg.dispose();
         // Sorted in reverse order, children come before their directory, so each directory is
         // empty when it is deleted.
         if (Files.exists(Path.of("macros", name)))
            try (Stream<Path> files = Files.walk(Path.of("macros", name))) {
               files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
      }
   }

   /** Presses the button once it has the focus, then closes the error that must show, naming the file. */
   static void press(JButton button, Runnable action, String file) throws Exception {
      // A focus request can be ignored until the window is active, so it is repeated until it
      // succeeds.
      MobidaSimulatorTest.waitFor(() -> {
         SwingUtilities.invokeLater(button::requestFocus);
         return button.hasFocus();
      });
      // invokeLater rather than invokeAndWait: the action shows a modal error that would block the
      // call.
      SwingUtilities.invokeLater(action);
      JOptionPane pane = WinMobiTest.shownOptionPane();
      assertNotNull(pane, "no error shown");
      assertTrue(pane.getMessage().toString().contains(file), pane.getMessage().toString());
      // Setting a value closes the option pane and ends its modal loop.
      SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
   }
}
