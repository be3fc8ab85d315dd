package de.valnetia.winmobi;

/**
 * Class for the Unitech PT600 Mobida Simulator. Inherited from
 * MobidaSimulator.
 *
 */

public class UnitechPT600Simulator extends MobidaSimulator {

    private static UnitechPT600Simulator instance = null;

    /**
     * Gets an instance of this class. Has to be used because of the private constructor.
     *
     * @return single instance of this class.
     */
    static UnitechPT600Simulator getInstance() {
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
        keyTab = new MobidaViewer.KeyTab(new MobidaViewer.Key[]{});
        KEY_STORNO = 28;
        KEY_BACKSPACE = 28;
        KEY_CLRALL = 12;
        KEY_EXIT = 15;
        KEY_ENTER = 11;
        KEY_LEFT = 24;
        KEY_RIGHT = 25;
        KEY_UP = 22;
        KEY_DOWN = 23;
        KEY_F1 = 12;
        KEY_F2 = 13;
        KEY_F3 = 14;
        KEY_F4 = 15;
        KEY_DEBUG = 19;

        STR_STORNO = "";
        STR_EXIT = "";
        STR_ENTER = "";
        STR_RIGHT = "";
        STR_LEFT = "";
        STR_UP = "";
        STR_DOWN = "";
        STR_F1 = "";
        STR_F2 = "";
        STR_F3 = "";
        STR_F4 = "";

        KeyTokenMap = new char[]{
            0x00, KEY_EXIT, KEY_ENTER, KEY_STORNO, KEY_F1, KEY_F2, KEY_F3, KEY_F4, KEY_UP, KEY_DOWN, KEY_LEFT, KEY_RIGHT
        };

        KeyDisplayMap = new String[]{
            "", STR_EXIT, STR_ENTER, STR_STORNO, STR_F1, STR_F2, STR_F3, STR_F4, STR_UP, STR_DOWN, STR_LEFT, STR_RIGHT
        };

        companyName = "unitech";
        typName = "";

        imgFile = "pt600.gif";         //filename of image file

        dispLeft = 42;                  //left border for display
        dispTop = 101;                  //top border for display
        ledLeft = 134;                  //left border for LED
        ledTop = 40;                    //top border for LED

        charX = 16;
        charY = 8;

        btnFile = "";

        fontFile = "";

        initMobida();
    }

    void setShiftMode(int shiftMode) {
        super.setShiftMode(shiftMode);
        if (shiftMode >= 1 && shiftMode <= 3)
            setDisplayCursor(2);
        else
            setDisplayCursor(1);
    }
}
