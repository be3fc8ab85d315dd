package de.valnetia.winmobi;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Runs hand-built binaries in the simulators without a window: start(file) loads the binary (the
 * simulator appends 0xFF), keys go through the terminal's key table into processKeyEvent, and the
 * test reads displayChar and the DATA file. The static helpers serve other tests as well.
 */
class MobidaSimulatorTest {

   @TempDir
   Path dir;

   /**
    * typ 0..3; any other value gives the PHL1600. The instances are shared across tests, so state
    * carries over from one run to the next.
    */
   static MobidaSimulator simulator(int typ) {
      switch (typ) {
         case 0: return UnitechPT600Simulator.getInstance();
         case 1: return UnitechPT630Simulator.getInstance();
         case 2: return DenseiDPB5xxxSimulator.getInstance();
         default: return OpticonPHL1600Simulator.getInstance();
      }
   }

   /** The binary: an Integer or Character is one byte, a String its characters and the ending 0. */
   static byte[] bin(Object... parts) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      for (Object p : parts) {
         if (p instanceof String) {
            for (char c : ((String) p).toCharArray())
               out.write(c);
            out.write(0);
         } else {
            // Only the low 8 bits of an Integer or Character are written.
            out.write(p instanceof Character ? (Character) p : (Integer) p);
         }
      }
      return out.toByteArray();
   }

   /** Starts the binary in dir/test.jmb once a former run has ended; the DATA file lands in dir. */
   static void start(MobidaSimulator sim, Path dir, byte[] code) throws Exception {
      // The simulator is shared, so a run left over from another test is ended first.
      stop(sim);
      File f = dir.resolve("test.jmb").toFile();
      Files.write(f.toPath(), code);
      sim.start(f);
   }

   /** Ends a program that still runs, as FrameWinMobi does when its window closes. */
   static void stop(MobidaSimulator sim) throws Exception {
      sim.stop();
      // t set to null marks the end of a run.
      waitFor(() -> sim.t == null);
   }

   static void waitFor(BooleanSupplier cond) throws InterruptedException {
      // Up to 500 × 10 ms, about 5 s, before failing.
      for (int i = 0; i < 500 && !cond.getAsBoolean(); i++)
         Thread.sleep(10);
      assertTrue(cond.getAsBoolean(), "timed out");
   }

   static String row(MobidaSimulator sim, int y) {
      StringBuilder s = new StringBuilder();
      // displayChar is row by row, charX characters per row.
      for (int x = 0; x < sim.charX; x++)
         s.append((char) sim.displayChar[y * sim.charX + x]);
      return s.toString();
   }

   /**
    * Gives the code c as the terminal's keyboard would: once the program waits for a key, a PC key
    * of the current key table that gives c on the current shift level is pressed and released
    * through processKeyEvent; otherwise the key that switches the level is pressed first.
    */
   static void type(MobidaSimulator sim, char c) throws Exception {
      // At most five level switches, and a sixth round, before failing.
      for (int n = 0; n < 6; n++) {
         waitFor(() -> {
            // t is read once, because the run's thread can set it to null meanwhile.
            Thread t = sim.t;
            // lastKey 0 means the former key has been taken. TIMED_WAITING is the run waiting for
            // a key.
            return sim.lastKey == 0 && t != null && t.getState() == Thread.State.TIMED_WAITING;
         });
         int shiftBtn = 0;
         // Buttons are numbered from 1. Because the loop runs downwards, the lowest level key is
         // the one kept.
         for (int b = sim.keyTab.keyList.length; b > 0; b--) {
            char code = sim.keyTab.getCode(b, sim.shift);
            if (code == c) {
               press(sim, sim.keyTab.keyList[b - 1].vkCode);
               return;
            }
            // Codes up to SHIFTNEXT4 switch the level instead of giving a character.
            if (code <= MobidaViewer.Key.SHIFTNEXT4)
               shiftBtn = b;
         }
         assertNotEquals(0, shiftBtn, "no key gives " + (int) c);
         press(sim, sim.keyTab.keyList[shiftBtn - 1].vkCode);
      }
      fail("no key gives " + (int) c);
   }

   static void press(MobidaSimulator sim, int vk) {
      sim.processKeyEvent(new KeyEvent(sim, KeyEvent.KEY_PRESSED, 0, 0, vk, KeyEvent.CHAR_UNDEFINED));
      sim.processKeyEvent(new KeyEvent(sim, KeyEvent.KEY_RELEASED, 0, 0, vk, KeyEvent.CHAR_UNDEFINED));
   }

   static boolean gives(MobidaViewer.KeyTab tab, char c) {
      for (MobidaViewer.Key k : tab.keyList)
         if (new String(k.code).indexOf(c) >= 0)
            return true;
      return false;
   }

   @Test
   void everyTerminalGivesTheCodesItsRuntimeExpects() {
      for (int typ = 0; typ < 4; typ++) {
         MobidaSimulator sim = simulator(typ);
         // Entries 1 to 11 of keyTokenMap.
         String need = "0123456789.-" + new String(sim.keyTokenMap, 1, 11) + sim.KEY_DEBUG + sim.KEY_BACKSPACE
               + sim.KEY_CLRALL + MobidaViewer.Key.SCAN + MobidaViewer.Key.POWER;
         for (char c : need.toCharArray())
            assertTrue(gives(sim.keyTab, c), sim.typName + " " + (int) c);
         // Switched back afterwards so later tests start on the normal level.
         sim.switchAlpha(true);
         for (char c = 'A'; c <= 'Z'; c++)
            assertTrue(gives(sim.keyTab, c), sim.typName + " " + c);
         sim.switchAlpha(false);
         assertFalse(sim.typName.isEmpty() || sim.companyName.isEmpty());
      }
   }

   /** TEXT, INPUT of a number and of a text, PUTDATA, STOREDATA, INKEY and END on each terminal. */
   @ParameterizedTest
   @ValueSource(ints = {0, 1, 2, 3})
   void programRunsFromTheKeyboard(int typ) throws Exception {
      MobidaSimulator sim = simulator(typ);
      try {
         start(sim, dir, bin(0xF0, 'A', 0, 5, 'N', 0, 3, 0, 0, // RECORD: Name A 5, Menge N 3
               0x02, 0x03, 0, 0, 0x00, "HI", // CLEAR, TEXT 0,0,"HI"
               0x06, 0, 1, 1, 1, 2, 0, 0x06, 0, 2, 1, 1, 1, 0, // INPUT 0,1,Menge / 0,2,Name, KEYBOARD
               0x08, 1, 0x09, 1, 0x11, 0, 3, 2, 0)); // PUTDATA, STOREDATA, INKEY 0,3,ENTER
         waitFor(() -> row(sim, 0).startsWith("HI"));
         for (char c : new char[] {'1', '2', sim.KEY_ENTER, 'A', 'B', sim.KEY_ENTER})
            type(sim, c);
         // The record is written with Name before Menge, as declared, and the line ends in \n.
         waitFor(() -> sim.getFileData().equals("AB12\n"));
         assertTrue(row(sim, 1).startsWith("12") && row(sim, 2).startsWith("AB"), row(sim, 1) + row(sim, 2));
         // This ENTER ends INKEY, and the program ends. The next ENTER closes the run.
         type(sim, sim.KEY_ENTER);
         waitFor(() -> row(sim, 1).startsWith(MobidaSimulator.res.getString("MobidaSimulator_Programm_beendet")));
         type(sim, sim.KEY_ENTER);
         waitFor(() -> sim.t == null);
      } finally {
         stop(sim);
      }
   }

   @Test
   void textLessOrEqual() throws Exception {
      MobidaSimulator sim = simulator(0);
      try {
         start(sim, dir, bin(0x02, 0x05, 0x44, "AB", "AB", 17, 0, // IF "AB" <= "AB" GOTO 17
               0x03, 0, 0, 0x00, "N", // TEXT 0,0,"N"
               0x05, 0x44, "AC", "AB", 33, 0, // 17: IF "AC" <= "AB" GOTO 33
               0x03, 1, 0, 0x00, "Y", 0x0C)); // TEXT 1,0,"Y"; 33: PAUSE
         waitFor(() -> row(sim, 0).contains("Y"));
         // "AB" <= "AB" holds, so "N" is skipped. "AC" <= "AB" fails, so "Y" is written at column
         // 1 and column 0 stays blank.
         assertEquals(" Y", row(sim, 0).substring(0, 2));
      } finally {
         stop(sim);
      }
   }

   /** A blank signed number, set from an empty text or loaded from a blank record, shows 0. */
   @Test
   void blankSignedNumber() throws Exception {
      MobidaSimulator sim = simulator(0);
      try {
         // One blank record of four spaces.
         Files.write(dir.resolve("F"), "    \n".getBytes());
         start(sim, dir, bin(0xF0, 'N', 0, 0xFD, 0, 0, // RECORD: Menge N 3,SIGN
               0x07, 1, 1, '=', "", 0x03, 0, 0, 0x10, 1, 1, // SET Menge = "", TEXT 0,0,Menge
               0x15, "F", 1, "1", 0x03, 0, 1, 0x10, 1, 1, 0x0C)); // LOAD "F",1,"1", TEXT 0,1,Menge, PAUSE
         waitFor(() -> row(sim, 1).trim().length() > 0);
         assertEquals(" 0", row(sim, 0).substring(0, 2));
         assertEquals(" 0", row(sim, 1).substring(0, 2));
      } finally {
         stop(sim);
      }
   }

   /** stop() ends a program that never waits for a key, one that beeps too; start() ends the running program and runs the new one. */
   @Test
   void stopAndStartEndTheRunningProgram() throws Exception {
      MobidaSimulator sim = simulator(0);
      try {
         start(sim, dir, bin(0x03, 0, 0, 0x00, "A", 0x01, 6, 0)); // TEXT 0,0,"A"; 6: GOTO 6
         waitFor(() -> row(sim, 0).startsWith("A"));
         stop(sim);
         start(sim, dir, bin(0x03, 0, 0, 0x00, "B", 0x12, 0x01, 6, 0)); // TEXT 0,0,"B"; 6: BEEP, GOTO 6
         waitFor(() -> row(sim, 0).startsWith("B"));
         // The stop has to end a run that is in the middle of its beeps.
         Thread.sleep(200); // into its beeps
         stop(sim);
         start(sim, dir, bin(0x03, 0, 0, 0x00, "C", 0x0C)); // TEXT 0,0,"C", PAUSE
         waitFor(() -> row(sim, 0).startsWith("C"));
         File f = dir.resolve("d.jmb").toFile();
         Files.write(f.toPath(), bin(0x03, 0, 1, 0x00, "D", 0x0C)); // TEXT 0,1,"D", PAUSE
         // Without stop: start itself must end the running program.
         sim.start(f);
         waitFor(() -> row(sim, 1).startsWith("D"));
      } finally {
         stop(sim);
      }
   }

   /** A new run starts on a blank display and without a key pressed after the former run. */
   @Test
   void startResetsTheTerminal() throws Exception {
      MobidaSimulator sim = simulator(0);
      try {
         start(sim, dir, bin(0x03, 0, 2, 0x00, "A", 0x0C)); // TEXT 0,2,"A", PAUSE
         waitFor(() -> row(sim, 2).startsWith("A"));
         stop(sim);
         // The keys go in while no program runs, and the new run must not see them.
         for (MobidaViewer.Key k : sim.keyTab.keyList)
            if (k.code[0] == '1')
               press(sim, k.vkCode);
         start(sim, dir, bin(0x03, 0, 0, 0x00, "B", 0x0C, 0x03, 0, 1, 0x00, "Y", 0x0C)); // TEXT "B", PAUSE, TEXT "Y", PAUSE
         // Once it waits in PAUSE, a held key would have moved it on to "Y".
         waitFor(() -> row(sim, 0).startsWith("B") && sim.t.getState() == Thread.State.TIMED_WAITING);
         assertFalse(row(sim, 1).startsWith("Y"), "a key of the former run went to this one");
         assertFalse(row(sim, 2).startsWith("A"), "the former run's text stays");
      } finally {
         stop(sim);
      }
   }

   /** Without a project the window simulates a PT600; a program it cannot read is reported. */
   @Test
   void windowWithoutProjectReportsAnUnreadableProgram() throws Exception {
      // A window needs a display.
      assumeFalse(GraphicsEnvironment.isHeadless());
      FrameMobida dlg = new FrameMobida(null);
      try {
         assertTrue(dlg.mobidaSimulator instanceof UnitechPT600Simulator);
         File f = dir.resolve("fehlt.jmb").toFile();
         // invokeLater, so the modal error dialog does not block the test thread.
         SwingUtilities.invokeLater(() -> dlg.start(f));
         JOptionPane pane = WinMobiTest.shownOptionPane();
         assertNotNull(pane, "no error shown");
         assertTrue(pane.getMessage().toString().contains("fehlt.jmb"), pane.getMessage().toString());
         SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
      } finally {
         dlg.dispose();
      }
   }

   /** The window: its title, the keyboard, the memory size from its tool bar in FREEMEM(), and END closes it. */
   @Test
   void windowSetsFreememAndClosesAtTheEnd() throws Exception {
      assumeFalse(GraphicsEnvironment.isHeadless());
      MacroProject project = new MacroProject();
      project.setProjectFilename(dir.resolve("test.prj").toString());
      project.setMobidaTyp(MacroProject.PT600);
      FrameMobida dlg = new FrameMobida(null, project);
      MobidaSimulator sim = dlg.mobidaSimulator;
      try {
         assertSame(dlg.jToolBar1, dlg.editMemSize.getParent());
         // This value reads back from FREEMEM() as "2".
         dlg.editMemSize.setValue(2048);
         File f = dir.resolve("test.jmb").toFile();
         Files.write(f.toPath(), bin(0xF0, 'N', 0, 3, 0, 0, 0x07, 1, 1, '=', 31, 1, // SET Frei = FREEMEM()
               0x03, 0, 0, 0x10, 1, 1, 0x0C)); // TEXT 0,0,Frei, PAUSE
         // Ends any earlier run of the shared simulator before the window starts its own.
         stop(sim);
         dlg.setVisible(true);
         dlg.start(f);
         // The company, the type, and the program file in parentheses.
         assertEquals("unitech - PT600 (test.jmb)", dlg.getTitle());
         // the PC keyboard reaches the terminal, not the tool bar's first button
         waitFor(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == sim);
         waitFor(() -> row(sim, 0).trim().length() > 0);
         assertEquals("2", row(sim, 0).trim());
         type(sim, sim.KEY_ENTER);
         waitFor(() -> row(sim, 1).startsWith(MobidaSimulator.res.getString("MobidaSimulator_Programm_beendet")));
         type(sim, sim.KEY_ENTER);
         // After END and ENTER the window hides itself.
         waitFor(() -> !dlg.isVisible());
      } finally {
         stop(sim);
         dlg.dispose();
      }
   }
}
