package de.valnetia.winmobi;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.event.WindowEvent;
import java.io.File;

import org.junit.jupiter.api.Test;

class FrameNewTest {
   /** File > New: closing the wizard's window after Next cancels, so the template is not opened. */
   @Test
   void closingTheWizardCancels() {
      assumeFalse(GraphicsEnvironment.isHeadless());
      MacroProject project = new MacroProject();
      FrameNew dlg = new FrameNew(null, project, new File("templates"));
      try {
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
}
