/*
 * Sets up a simulated handheld terminal and keeps one shared instance of it: getInstance builds it
 * on first use and resets it on every later call. The private constructor fills inherited state
 * and then calls initMobida. That state covers the table from PC keys to device keys, the logical
 * key codes and their display labels, the image and font file names, and the display and LED
 * offsets. setShiftMode keeps the superclass handling and adds a switch of cursor style.
 */
package de.valnetia.winmobi;

import java.awt.event.KeyEvent;

/**
 * Class for the Unitech PT600 Mobida Simulator. Inherited from
 * MobidaSimulator.
 *
 */

public class UnitechPT600Simulator extends MobidaSimulator {

    /**
     * Holds the single instance and stays null until the first call to getInstance.
     */
    private static UnitechPT600Simulator instance = null;

    /**
     * Gets an instance of this class. Has to be used because of the private constructor.
     *
     * @return single instance of this class.
     */
    static UnitechPT600Simulator getInstance() {
        // Only the first call constructs the object. Each later call returns the same object after
        // resetMobida, so a caller does not inherit the state left by an earlier one.
        if (instance == null)
            instance = new UnitechPT600Simulator();
        else
            instance.resetMobida();

        return (instance);
    }

    /**
     * Contructor. Initialize all the necessary stuff.
     */
    private UnitechPT600Simulator() {

        //initialize keyTab
        keyTab = new MobidaViewer.KeyTab(new MobidaViewer.Key[]{
            new Key(KeyEvent.VK_INSERT, new char[]{Key.SCAN}), new Key(KeyEvent.VK_END, new char[]{Key.POWER}), new Key(KeyEvent.VK_ENTER, new char[]{Key.ENTER}),
            new Key(KeyEvent.VK_BACK_SPACE, new char[]{Key.CLR}), new Key(KeyEvent.VK_ESCAPE, new char[]{Key.F4}), new Key(KeyEvent.VK_F8, new char[]{Key.F8}),
            new Key(KeyEvent.VK_F1, new char[]{Key.F1}), new Key(KeyEvent.VK_F2, new char[]{Key.F2}), new Key(KeyEvent.VK_F3, new char[]{Key.F3}),
            new Key(KeyEvent.VK_F4, new char[]{Key.F4}), new Key(KeyEvent.VK_UP, new char[]{Key.UP}), new Key(KeyEvent.VK_DOWN, new char[]{Key.DOWN}),
            new Key(KeyEvent.VK_LEFT, new char[]{Key.LEFT}), new Key(KeyEvent.VK_RIGHT, new char[]{Key.RIGHT}), new Key(KeyEvent.VK_PERIOD, new char[]{'.'}),
            new Key(KeyEvent.VK_MINUS, new char[]{'-'}), new Key(KeyEvent.VK_0, new char[]{'0'}), new Key(KeyEvent.VK_1, new char[]{'1'}),
            new Key(KeyEvent.VK_2, new char[]{'2'}), new Key(KeyEvent.VK_3, new char[]{'3'}), new Key(KeyEvent.VK_4, new char[]{'4'}),
            new Key(KeyEvent.VK_5, new char[]{'5'}), new Key(KeyEvent.VK_6, new char[]{'6'}), new Key(KeyEvent.VK_7, new char[]{'7'}),
            new Key(KeyEvent.VK_8, new char[]{'8'}), new Key(KeyEvent.VK_9, new char[]{'9'}), new Key(KeyEvent.VK_A, new char[]{'A'}),
            new Key(KeyEvent.VK_B, new char[]{'B'}), new Key(KeyEvent.VK_C, new char[]{'C'}), new Key(KeyEvent.VK_D, new char[]{'D'}),
            new Key(KeyEvent.VK_E, new char[]{'E'}), new Key(KeyEvent.VK_F, new char[]{'F'}), new Key(KeyEvent.VK_G, new char[]{'G'}),
            new Key(KeyEvent.VK_H, new char[]{'H'}), new Key(KeyEvent.VK_I, new char[]{'I'}), new Key(KeyEvent.VK_J, new char[]{'J'}),
            new Key(KeyEvent.VK_K, new char[]{'K'}), new Key(KeyEvent.VK_L, new char[]{'L'}), new Key(KeyEvent.VK_M, new char[]{'M'}),
            new Key(KeyEvent.VK_N, new char[]{'N'}), new Key(KeyEvent.VK_O, new char[]{'O'}), new Key(KeyEvent.VK_P, new char[]{'P'}),
            new Key(KeyEvent.VK_Q, new char[]{'Q'}), new Key(KeyEvent.VK_R, new char[]{'R'}), new Key(KeyEvent.VK_S, new char[]{'S'}),
            new Key(KeyEvent.VK_T, new char[]{'T'}), new Key(KeyEvent.VK_U, new char[]{'U'}), new Key(KeyEvent.VK_V, new char[]{'V'}),
            new Key(KeyEvent.VK_W, new char[]{'W'}), new Key(KeyEvent.VK_X, new char[]{'X'}), new Key(KeyEvent.VK_Y, new char[]{'Y'}),
            new Key(KeyEvent.VK_Z, new char[]{'Z'})
        });
        // Some logical keys share one device key. Backspace maps to Key.CLR, which serves as both
        // KEY_STORNO and KEY_BACKSPACE. Key.F1 is both KEY_CLRALL and KEY_F1. KEY_EXIT is Key.F4,
        // which keyTab also produces for Escape, so Escape and F4 act alike.
        KEY_STORNO = Key.CLR;
        KEY_BACKSPACE = Key.CLR;
        KEY_CLRALL = Key.F1;
        KEY_EXIT = Key.F4;
        KEY_ENTER = Key.ENTER;
        KEY_LEFT = Key.LEFT;
        KEY_RIGHT = Key.RIGHT;
        KEY_UP = Key.UP;
        KEY_DOWN = Key.DOWN;
        KEY_F1 = Key.F1;
        KEY_F2 = Key.F2;
        KEY_F3 = Key.F3;
        KEY_F4 = Key.F4;
        KEY_DEBUG = Key.F8;

        // These are the labels for the logical keys; keyDisplayMap below places each one next to
        // its key code.
        STR_STORNO = "CLR";
        STR_EXIT = "ESC";
        STR_ENTER = "\033";
        STR_RIGHT = "\032";
        STR_LEFT = "\033";
        STR_UP = "\030";
        STR_DOWN = "\031";
        STR_F1 = "F1";
        STR_F2 = "F2";
        STR_F3 = "F3";
        STR_F4 = "F4";

        // Runs parallel to keyDisplayMap: entry i in each array describes the same key, so both
        // arrays must keep twelve entries in the same order. For example, index 0 pairs 0x00 with
        // an empty label and index 1 pairs KEY_EXIT with "ESC".
        keyTokenMap = new char[]{
            0x00, KEY_EXIT, KEY_ENTER, KEY_STORNO, KEY_F1, KEY_F2, KEY_F3, KEY_F4, KEY_UP, KEY_DOWN, KEY_LEFT, KEY_RIGHT
        };

        keyDisplayMap = new String[]{
            "", STR_EXIT, STR_ENTER, STR_STORNO, STR_F1, STR_F2, STR_F3, STR_F4, STR_UP, STR_DOWN, STR_LEFT, STR_RIGHT
        };

        companyName = "unitech";
        typName = "PT600";

        imgFile = "pt600.gif";         //filename of image file

        dispLeft = 42;                  //left border for display
        dispTop = 101;                  //top border for display
        ledLeft = 134;                  //left border for LED
        ledTop = 40;                    //top border for LED

        charX = 16;
        charY = 8;

        btnFile = "pt600btn.gif";

        fontFile = "pt600font.gif";

        // Runs only after every field above is assigned, so whatever initMobida reads from them
        // already holds the PT600 values.
        initMobida();
    }

    /**
     * After the superclass has applied the mode, shift modes 1 to 3 select cursor style 2 and any
     * other value selects style 1; for example, 0 or 4 both give style 1.
     */
    void setShiftMode(int shiftMode) {
        super.setShiftMode(shiftMode);
        if (shiftMode >= 1 && shiftMode <= 3)
            setDisplayCursor(2);
        else
            setDisplayCursor(1);
    }
}
