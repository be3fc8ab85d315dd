/*
 * Simulates an Opticon PHL1600 handheld by filling in the key table, key codes, display strings,
 * images and layout values that MobidaSimulator works with. The constructor sets every field first
 * and calls initMobida() as its last step. It is private, so getInstance() is the only way to get
 * an object: the first call builds it, and each later call resets and reuses it.
 */
package de.valnetia.winmobi;

import java.awt.event.KeyEvent;

import de.valnetia.winmobi.MobidaViewer.Key;

public class OpticonPHL1600Simulator extends MobidaSimulator {
   private OpticonPHL1600Simulator() {
      super();
      // Each AWT key code maps to an array of characters. A plain numpad key lists its digit and
      // then three letters. AltGr lists the SHIFTLOCK values, and F1 to F4 also carry F5 to F8.
      keyTab = new MobidaViewer.KeyTab(new Key[] { new Key(KeyEvent.
         VK_ADD,new char[] {Key.SCAN}),
         new Key(KeyEvent.VK_MULTIPLY,new char[] {Key.POWER}),
         new Key(KeyEvent.VK_MINUS,new char[] {'-'}),
         new Key(KeyEvent.VK_ALT_GRAPH,new char[] {Key.SHIFTLOCK1, Key.SHIFTLOCK2, Key.SHIFTLOCK3, Key.SHIFTLOCK0}),
         new Key(KeyEvent.VK_BACK_SPACE,new char[] {Key.BS}),
         new Key(KeyEvent.VK_DELETE,new char[] {Key.CLR}),
         new Key(KeyEvent.VK_ESCAPE,new char[] {Key.Q2}),
         new Key(KeyEvent.VK_NUMPAD7,new char[] {'7', 'A', 'B', 'C'}),
         new Key(KeyEvent.VK_NUMPAD8,new char[] {'8', 'D', 'E', 'F'}),
         new Key(KeyEvent.VK_NUMPAD9,new char[] {'9', 'G', 'H', 'I'}),
         new Key(KeyEvent.VK_NUMPAD4,new char[] {'4', 'J', 'K', 'L'}),
         new Key(KeyEvent.VK_NUMPAD5,new char[] {'5', 'M', 'N', 'O'}),
         new Key(KeyEvent.VK_NUMPAD6,new char[] {'6', 'P', 'Q', 'R'}),
         new Key(KeyEvent.VK_NUMPAD1,new char[] {'1', 'S', 'T', 'U'}),
         new Key(KeyEvent.VK_NUMPAD2,new char[] {'2', 'V', 'W', 'X'}),
         new Key(KeyEvent.VK_NUMPAD3,new char[] {'3', 'Y', 'Z', '\u00df'}),
         new Key(KeyEvent.VK_NUMPAD0,new char[] {'0', ' ', '.', ','}),
         new Key(KeyEvent.VK_DECIMAL,new char[] {'.'}),
         new Key(KeyEvent.VK_ENTER,new char[] {Key.ENTER}),
         new Key(KeyEvent.VK_F1,new char[] {Key.F1, Key.F5}),
         new Key(KeyEvent.VK_F2,new char[] {Key.F2, Key.F6}),
         new Key(KeyEvent.VK_F3,new char[] {Key.F3, Key.F7}),
         new Key(KeyEvent.VK_F4,new char[] {Key.F4, Key.F8}),
         new Key(KeyEvent.VK_LEFT,new char[] {Key.LEFT}),
         new Key(KeyEvent.VK_RIGHT,new char[] {Key.RIGHT}),
         new Key(KeyEvent.VK_UP,new char[] {Key.UP}),
         new Key(KeyEvent.VK_DOWN,new char[]{Key.DOWN})
      });
      // The CLR key serves as both storno and clear-all.
      KEY_STORNO = Key.CLR;
      KEY_BACKSPACE = Key.BS;
      KEY_CLRALL    = Key.CLR;
      KEY_EXIT      = Key.Q2;
      KEY_ENTER     = Key.ENTER;
      KEY_LEFT  = Key.LEFT;
      KEY_RIGHT = Key.RIGHT;
      KEY_UP    = Key.UP;
      KEY_DOWN  = Key.DOWN;
      KEY_F1   = Key.F1;
      KEY_F2   = Key.F2;
      KEY_F3   = Key.F3;
      KEY_F4   = Key.F4;
      // F5 is the second entry on the F1 key, so it is reached through F1 rather than a key of its
      // own.
      KEY_DEBUG= Key.F5;

      STR_STORNO = "CLR";
      STR_EXIT   = "ESC";
      STR_ENTER  = "\033";
      STR_RIGHT = "\032";
      STR_LEFT  = "\033";
      STR_UP    = "\030";
      STR_DOWN  = "\031";
      STR_F1 = "F1";
      STR_F2 = "F2";
      STR_F3 = "F3";
      STR_F4 = "F4";
      // keyTokenMap and keyDisplayMap are parallel and must keep the same order. Index 1, for
      // example, pairs KEY_EXIT with STR_EXIT. Index 0 holds the empty entry.
      keyTokenMap = new char[] {
         0, KEY_EXIT, KEY_ENTER, KEY_STORNO,
         KEY_F1, KEY_F2, KEY_F3, KEY_F4,
         KEY_UP, KEY_DOWN, KEY_LEFT, KEY_RIGHT
      };
      keyDisplayMap = new String[]{
         "",STR_EXIT,STR_ENTER,STR_STORNO,
         STR_F1, STR_F2, STR_F3, STR_F4,
         STR_UP, STR_DOWN, STR_LEFT, STR_RIGHT
      };
      companyName = "Opticon";
      typName = "PHL1600";
      imgFile = "phl1600.gif";

      dispLeft = 61;
      dispTop = 147;
      ledLeft = 145;
      ledTop = 314;
      charX=16;
      charY=8;
      btnFile = "phl1600btn.gif";
      fontFile = "phl1600font.gif";
      // Called only after the key table, strings, images and layout values above are assigned.
      initMobida();
   }

   private static OpticonPHL1600Simulator instance;
   static OpticonPHL1600Simulator getInstance() {
      // After the first call, the existing object is reset with resetMobida() instead of being
      // rebuilt.
      if (instance == null) instance = new OpticonPHL1600Simulator();
      else instance.resetMobida();
      return instance;
   }

   void setShiftMode(int shiftMode) {
      super.setShiftMode(shiftMode);
   }
}
