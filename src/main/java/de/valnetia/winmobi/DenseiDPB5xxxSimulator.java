/*
 * Describes one handheld terminal model for the simulator base class. It supplies two key tables
 * that map PC keys to device key codes, with numeric mode as the start state and alphanumeric mode
 * selected by switchAlpha. It also supplies the device's key constants, their display tokens and
 * image and layout parameters, then has the base class initialise itself. Only one instance
 * exists; asking for it again resets that instance and returns it.
 */
package de.valnetia.winmobi;

import java.awt.event.KeyEvent;

public class DenseiDPB5xxxSimulator extends MobidaSimulator {

	/**
	 * Singleton
	 * @return die Instanz des Densei DPB5-xxx
	 */
	static DenseiDPB5xxxSimulator getInstance() {
		// The first call builds the simulator; later calls hand back the same object after calling
		// resetMobida on it.
		if(instance==null) {
			instance = new DenseiDPB5xxxSimulator();
		} else {
			instance.resetMobida();
		}
		return instance;
	}
	
	static private DenseiDPB5xxxSimulator instance;

	/**
	 * Tastenbelegung im Alpha-Modus
	 */
	private MobidaViewer.KeyTab keyTabAlpha = new MobidaViewer.KeyTab(
		new MobidaViewer.Key[] { 
			new MobidaViewer.Key(KeyEvent.VK_ADD,			new char[] { MobidaViewer.Key.SCAN }),
			new MobidaViewer.Key(KeyEvent.VK_END,		new char[] { MobidaViewer.Key.POWER }),
			new MobidaViewer.Key(KeyEvent.VK_SUBTRACT,		new char[] { '-' }),
			new MobidaViewer.Key(KeyEvent.VK_HOME,			new char[] { MobidaViewer.Key.SHIFTLOCK1, MobidaViewer.Key.SHIFTLOCK2, MobidaViewer.Key.SHIFTLOCK3, MobidaViewer.Key.SHIFTLOCK0 }), // CRS
			new MobidaViewer.Key(KeyEvent.VK_ESCAPE,		new char[] { MobidaViewer.Key.SYS }), // ESC
			new MobidaViewer.Key(KeyEvent.VK_F1,			new char[] { MobidaViewer.Key.F1 }),
			new MobidaViewer.Key(KeyEvent.VK_F2,			new char[] { '\r', '\r', '\r', '\r' }),
			new MobidaViewer.Key(KeyEvent.VK_UP,		new char[] { MobidaViewer.Key.UP }), // CRS
			new MobidaViewer.Key(KeyEvent.VK_DOWN,			new char[] { MobidaViewer.Key.DOWN }), // CRS
			new MobidaViewer.Key(KeyEvent.VK_F3,			new char[] { MobidaViewer.Key.F3 }),
			new MobidaViewer.Key(KeyEvent.VK_F4,			new char[] { MobidaViewer.Key.F4 }),
			new MobidaViewer.Key(KeyEvent.VK_INSERT,		new char[] { MobidaViewer.Key.AC }),
			new MobidaViewer.Key(KeyEvent.VK_DELETE,	new char[] { MobidaViewer.Key.CLR }),
			new MobidaViewer.Key(KeyEvent.VK_NUMPAD7,	new char[] { '7', 'A', 'B', 'C' }), // 7abc
			new MobidaViewer.Key(KeyEvent.VK_NUMPAD8,	new char[] { '8', 'D', 'E', 'F' }), // 8def
			new MobidaViewer.Key(KeyEvent.VK_NUMPAD9,	new char[] { '9', 'G', 'H', 'I' }), // 9ghi
			new MobidaViewer.Key(KeyEvent.VK_NUMPAD4,	new char[] { '4', 'J', 'K', 'L' }), // 4jkl
			new MobidaViewer.Key(KeyEvent.VK_NUMPAD5,	new char[] { '5', 'M', 'N', 'O' }), // 5mno
			new MobidaViewer.Key(KeyEvent.VK_NUMPAD6,	new char[] { '6', 'P', 'Q', 'R' }), // 6pqr
			new MobidaViewer.Key(KeyEvent.VK_NUMPAD1,	new char[] { '1', 'S', 'T', 'U' }), // 1stu
			new MobidaViewer.Key(KeyEvent.VK_NUMPAD2,	new char[] { '2', 'V', 'W', 'X' }), // 2vwx
			new MobidaViewer.Key(KeyEvent.VK_NUMPAD3,	new char[] { '3', 'Y', 'Z', '\u00df' }), // 3yzß
			new MobidaViewer.Key(KeyEvent.VK_NUMPAD0,	new char[] { '0', ' ', '.', ',' }), // 0 .,
			new MobidaViewer.Key(KeyEvent.VK_DECIMAL,	new char[] { '.' }), // .
			new MobidaViewer.Key(KeyEvent.VK_ENTER,		new char[] { MobidaViewer.Key.ENTER })  // Enter
		});

	/**
	 * Tastenbelegung im Ziffern-Modus
	 */
	private MobidaViewer.KeyTab keyTabNum = new MobidaViewer.KeyTab(
		new MobidaViewer.Key[] { 
			new MobidaViewer.Key(KeyEvent.VK_ADD,			new char[] { MobidaViewer.Key.SCAN }),
			new MobidaViewer.Key(KeyEvent.VK_END,		new char[] { MobidaViewer.Key.POWER }),
			new MobidaViewer.Key(KeyEvent.VK_SUBTRACT,		new char[] { '-' }),
			new MobidaViewer.Key(KeyEvent.VK_HOME,		new char[] { MobidaViewer.Key.SHIFTLOCK1, MobidaViewer.Key.SHIFTLOCK2, MobidaViewer.Key.SHIFTLOCK3, MobidaViewer.Key.SHIFTLOCK0 }), // CRS
			new MobidaViewer.Key(KeyEvent.VK_ESCAPE,		new char[] { MobidaViewer.Key.SYS }),
			new MobidaViewer.Key(KeyEvent.VK_F1,			new char[] { MobidaViewer.Key.F1 }),
			new MobidaViewer.Key(KeyEvent.VK_F2,			new char[] { '\r', '\r', '\r', '\r' }),
			new MobidaViewer.Key(KeyEvent.VK_UP,		new char[] { MobidaViewer.Key.UP }), // CRS
			new MobidaViewer.Key(KeyEvent.VK_DOWN,			new char[] { MobidaViewer.Key.DOWN }), // CRS
			new MobidaViewer.Key(KeyEvent.VK_F3,			new char[] { MobidaViewer.Key.F3 }),
			new MobidaViewer.Key(KeyEvent.VK_F4,			new char[] { MobidaViewer.Key.F4 }),
			new MobidaViewer.Key(KeyEvent.VK_INSERT,		new char[] { MobidaViewer.Key.AC }),
			new MobidaViewer.Key(KeyEvent.VK_DELETE,	new char[] { MobidaViewer.Key.CLR }),
			new MobidaViewer.Key(KeyEvent.VK_NUMPAD7,	new char[] { '7' }),
			new MobidaViewer.Key(KeyEvent.VK_NUMPAD8,	new char[] { '8' }),
			new MobidaViewer.Key(KeyEvent.VK_NUMPAD9,	new char[] { '9' }),
			new MobidaViewer.Key(KeyEvent.VK_NUMPAD4,	new char[] { '4' }),
			new MobidaViewer.Key(KeyEvent.VK_NUMPAD5,	new char[] { '5' }),
			new MobidaViewer.Key(KeyEvent.VK_NUMPAD6,	new char[] { '6' }),
			new MobidaViewer.Key(KeyEvent.VK_NUMPAD1,	new char[] { '1' }),
			new MobidaViewer.Key(KeyEvent.VK_NUMPAD2,	new char[] { '2' }),
			new MobidaViewer.Key(KeyEvent.VK_NUMPAD3,	new char[] { '3' }),
			new MobidaViewer.Key(KeyEvent.VK_NUMPAD0,	new char[] { '0' }),
			new MobidaViewer.Key(KeyEvent.VK_DECIMAL,	new char[] { '.' }),
			new MobidaViewer.Key(KeyEvent.VK_ENTER,		new char[] { MobidaViewer.Key.ENTER })  // Enter
		});

	/**
	 * Konstruktor
	 */
	private DenseiDPB5xxxSimulator() {

		// The field initialisers that build both key tables run before this body, so keyTabNum is
		// already filled here. The device starts in numeric mode.
		keyTab = keyTabNum;

		// Initialisierung der Key-Konstanten
		KEY_STORNO = MobidaViewer.Key.CLR;
		// Several logical keys share one device key: storno and backspace are both CLR, and left
		// and right reuse UP and DOWN.
		KEY_BACKSPACE = MobidaViewer.Key.CLR;
		KEY_CLRALL = MobidaViewer.Key.AC;
		KEY_EXIT = MobidaViewer.Key.SYS;
		KEY_ENTER = MobidaViewer.Key.ENTER;
		KEY_LEFT = MobidaViewer.Key.UP;
		KEY_RIGHT = MobidaViewer.Key.DOWN;
		KEY_UP = MobidaViewer.Key.UP;
		KEY_DOWN = MobidaViewer.Key.DOWN;
		KEY_F1 = MobidaViewer.Key.F1;
		KEY_F2 = MobidaViewer.Key.F2;
		KEY_F3 = MobidaViewer.Key.F3;
		KEY_F4 = MobidaViewer.Key.F4;
		// The debug key is the same code as F4.
		KEY_DEBUG = MobidaViewer.Key.F4;

		// Initialisierung der Key-Token
		STR_STORNO = "CLR";
		STR_EXIT = "ESC";
		STR_ENTER = "\033";
		STR_RIGHT = "\031";
		STR_LEFT = "\030";
		// Left and up share one token, as do right and down, mirroring the shared key codes above.
		STR_UP = "\030";
		STR_DOWN = "\031";
		STR_F1 = "F1";
		STR_F2 = "F2";
		STR_F3 = "F3";
		STR_F4 = "F4";

		// Keys entsprechend an Konstanten zuweisen
		keyTokenMap = new char[] { '\0', KEY_EXIT, KEY_ENTER, KEY_STORNO, KEY_F1, KEY_F2, KEY_F3, KEY_F4, KEY_UP, KEY_DOWN, KEY_LEFT, KEY_RIGHT };

		// Keys entsprechend an Strings zuweisen
		keyDisplayMap = new String[] { "", STR_EXIT, STR_ENTER, STR_STORNO, STR_F1, STR_F2, STR_F3, STR_F4, STR_UP, STR_DOWN, STR_LEFT, STR_RIGHT };

		companyName = "Densei";
		typName = "DPB5xxx";

		// Grafik-Datei
		imgFile = "dpb5xxx.gif";
		dispLeft = 67;
		dispTop = 164;

		// LEDs
		ledLeft = 149;
		ledTop = 111;

		// Parameter fuer Anzeige
		charX = 16;
		charY = 8;

		// Scan-Button links
		scanBtnLeft = true;

		// Umschaltung für SHIFT-Modus
		showShiftMode = 1;

		// Primärcursortyp
		primaryCursor = 2;

		// Button- und Font-Datei
		btnFile = "dpb5xxxbtn.gif";
		fontFile = "dpb5xxxfont.gif";

		// Called after every device field above is assigned, so whatever it reads from them
		// already holds this device's values.
		initMobida();
	}

	/**
	 * Set alphanumeric mode
	 */
	protected void switchAlpha(boolean onOff) {
		// Both shift counters go back to 0 on each switch. true selects the table whose number
		// keys also carry three letters, and false selects the digits-only table.
		shiftMode = 0;
		shift = 0;
		keyTab = (onOff) ? keyTabAlpha:keyTabNum;
	}
	

}
