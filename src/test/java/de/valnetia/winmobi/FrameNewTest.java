package de.valnetia.winmobi;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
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
}
