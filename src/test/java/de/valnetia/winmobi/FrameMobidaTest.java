package de.valnetia.winmobi;

import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FrameMobidaTest {
   @TempDir
   Path dir;

   /** Simulate: once the window is open, the PC keyboard reaches the terminal. */
   @Test
   void openWindowGivesTheKeysToTheTerminal() throws Exception {
      assumeFalse(GraphicsEnvironment.isHeadless());
      MacroProject project = new MacroProject();
      project.setProjectFilename(dir.resolve("test.prj").toString());
      project.setMobidaTyp(MacroProject.PT600);
      FrameMobida dlg = new FrameMobida(null, project);
      MobidaSimulator sim = dlg.mobidaSimulator;
      try {
         MobidaSimulatorTest.start(sim, dir, MobidaSimulatorTest.bin(0x0C)); // PAUSE
         dlg.setVisible(true);
         MobidaSimulatorTest.waitFor(() ->
               KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == sim);
      } finally {
         MobidaSimulatorTest.stop(sim);
         dlg.dispose();
      }
   }
}
