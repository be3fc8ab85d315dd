/*
 * Loads window geometry, view flags, language and licence data from a properties file when it is
 * built, sets the JVM default locale from them, and writes them back on save. The licence state is
 * worked out on load by checking the stored start date and day count against a decrypted licence
 * value and the current time. The result is a demo flag plus a localized text kept in lizenzInfo.
 * Errors while loading or saving are shown in a dialog instead of being thrown.
 */
package de.valnetia.winmobi;

import de.valnetia.util.JCrypt;
import de.valnetia.util.JProperties;
import de.valnetia.util.StringParser;

import java.awt.Component;
import java.awt.Toolkit;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
* Allgemeine Informationen wie x-y-Position, Spracheinstellungen und Lizenzierung
*
*/
public class Configuration {

	/**
	 * Loaded first with the JVM default locale and loaded again in the constructor with the
	 * configured one.
	 */
	static ResourceBundle res = ResourceBundle.getBundle("de.valnetia.winmobi.Res");
	static final String CRYPTOKEY = "";

	File configFile;
	Component parent;

	// Mobida-Einstellungen
	String mobidaTyp;
	MobidaSimulator mobidaSimulator;
	Locale locale;
	int xpos;
	int ypos;
	int width;
	int height;
	boolean maximized;
	boolean viewProject;
	boolean viewMessages;
	int viewSeparator;

	// Lizenzdaten
	Date lizenzDate = new Date();
	int lizenzDays;
	boolean lizenzDemo;
	boolean lizenzUser;
	String lizenzVal;
	StringBuffer lizenzInfo = new StringBuffer();
	SimpleDateFormat dateFormatter = new SimpleDateFormat("dd.MM.yyyy");

	/**
	 * Laden der globalen Einstellungen
	 * @param parent das Hauptfenster
	 * @param configFile die Konfig.-Datei
	 */
	public Configuration(Component parent, File configFile) {
		try {
			this.configFile = configFile;
			this.parent = parent;
			JProperties iniFile = new JProperties(res.getString("WinMobi_Eigenschaften"), configFile);
			// The locale is set before a simulator class loads: their bundles are read once, at class
			// load.
			String language = Locale.getDefault().getLanguage();
			// Any system language other than German defaults to English, but a stored locale value
			// overrides either.
			if (!language.equals(Locale.GERMAN.getLanguage())) {
				language = Locale.ENGLISH.getLanguage();
			}
			locale = new Locale(iniFile.get("locale", language), "", "");
			Locale.setDefault(locale);
			res = ResourceBundle.getBundle("de.valnetia.winmobi.Res", locale);
			mobidaTyp = iniFile.get("mobidaTyp", "");
			if (mobidaTyp.equals("")) {
				mobidaSimulator = UnitechPT600Simulator.getInstance();
			} else
			if (mobidaTyp.equals("")) {
				mobidaSimulator = UnitechPT600Simulator.getInstance();
			} else
			if (mobidaTyp.equals("")) {
				mobidaSimulator = DenseiDPB5xxxSimulator.getInstance();
			} else
			if (mobidaTyp.equals("")) {
				mobidaSimulator = OpticonPHL1600Simulator.getInstance();
			}

			width = iniFile.get("framewidth", 400);
			height = iniFile.get("frameheight", 300);
			// With no stored position the frame is centred; e.g. a 1280-pixel-wide screen and
			// width 400 give xpos 440.
			xpos = iniFile.get("framexpos", (Toolkit.getDefaultToolkit().getScreenSize().width - width) / 2);
			ypos = iniFile.get("frameypos", (Toolkit.getDefaultToolkit().getScreenSize().height - height) / 2);
			maximized = iniFile.get("framemax", false);
			viewProject = iniFile.get("viewProject", false);
			viewMessages = iniFile.get("viewMessages", false);
			viewSeparator = iniFile.get("viewSeparator", 100);
			lizenzDate.setTime(iniFile.get("lizenzDate", (long) 0));
			lizenzDays = iniFile.get("lizenzDays", 10);
			lizenzVal = iniFile.get("lizenzVal", "");
			lizenzUser = iniFile.get("lizenzUser", false);

			// A user licence skips the date check, so lizenzDemo keeps its false default.
			if (lizenzUser) {
				// StringBuffer.replace clamps the end index to the current length, so this
				// replaces up to the first 100 characters.
				lizenzInfo.replace(0, 100, res.getString("Benutzerlizenz")); // 100-stellig
			} else {
				lizenzDemo = checkLizenz(lizenzDate, lizenzDays, lizenzVal, lizenzInfo);
			}
			if (lizenzDemo) {
			}
		} catch (Exception e) {
			// If loading fails, every field not yet read keeps its Java default.
			JOptionPane.showMessageDialog(parent, e.getMessage(), res.getString("Fehler_beim_Laden_der"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Gültigkeit des Lizenzschlüssels prüfen
	 */
	public boolean lizenzNOK(Date lizenzDate, int lizenzDays, String lizenzVal) {
		// test ohne Prüfsumme
		StringParser lizenzParser = new StringParser(JCrypt.decrypt(lizenzVal, CRYPTOKEY), ',');
		// An unset start date (0) is never reported as invalid. Otherwise the decrypted value must
		// carry the start date in milliseconds as its first comma-separated field and the day
		// count as its second. A missing or non-numeric field reads as 0.
		return lizenzDate.getTime() == 0 ? false : lizenzDate.getTime() != lizenzParser.getLong(0) || lizenzDays != lizenzParser.getInt(1);
	}

	/**
	 * Lizenzwerte prüfen
	 */
	public boolean checkLizenz(Date lizenzDate, int lizenzDays, String lizenzVal, StringBuffer lizenzInfo) {
		// The end is the last millisecond of the period. The long cast prevents int overflow,
		// since 30 days is 2,592,000,000 ms, above Integer.MAX_VALUE.
		Date endDate = new Date(lizenzDate.getTime() + (long) lizenzDays * 24 * 60 * 60 * 1000 - 1);

		boolean lizenzNOK = lizenzNOK(lizenzDate, lizenzDays, lizenzVal);
		// Demo applies when the key does not match, no start date is stored, or a day count above
		// 0 puts the current time before the start or after the end. A day count of 0 has no time
		// window.
		boolean demo = lizenzNOK ||
		lizenzDate.getTime() == 0 ||
		lizenzDays > 0 && (
			lizenzDate.getTime() > System.currentTimeMillis() ||
			endDate.getTime() < System.currentTimeMillis());

		if(lizenzNOK) {
			lizenzInfo.replace(0, 100, res.getString("ungueltige_Lizenz")); //"100-stellig
		} else
		if (!demo && lizenzDays == 0) {
			lizenzInfo.replace(0, 100, res.getString("unbefristete_Lizenz")); //"100-stellig
		} else
		if (demo) {
			// Among demo cases the message is chosen by an empty licence value first, then a start
			// date still in the future, and otherwise expiry at the end date.
			if (lizenzVal.length() == 0) {
				lizenzInfo.replace(0, 100, res.getString("Demolizenz")); //"100-stellig
			} else if (lizenzDate.getTime() > System.currentTimeMillis()) {
				lizenzInfo.replace(0, 100, res.getString("Lizenz_gueltig_ab") + dateFormatter.format(lizenzDate));
			} else {
				lizenzInfo.replace(0, 100, res.getString("Lizenz_abgelaufen_am") + dateFormatter.format(endDate));
			}
		} else {
			lizenzInfo.replace(0, 100, res.getString("Lizenz_gueltig_bis") + dateFormatter.format(endDate));
		}
		return demo;
	}

	/**
	 * Alle Einstellungen sichern
	 */
	public void save() {
		try {
			// Only the stored settings are written back; lizenzDemo and lizenzInfo are derived
			// again on each load.
			JProperties iniFile = new JProperties(res.getString("WinMobi_Eigenschaften"), configFile);
			iniFile.put("mobidaTyp", mobidaTyp);
			// The locale is saved as its language code alone, matching how the constructor
			// rebuilds it.
			iniFile.put("locale", locale.getLanguage());
			iniFile.put("framewidth", width);
			iniFile.put("frameheight", height);
			iniFile.put("framexpos", xpos);
			iniFile.put("frameypos", ypos);
			iniFile.put("framemax", maximized);
			iniFile.put("viewProject", viewProject);
			iniFile.put("viewMessages", viewMessages);
			iniFile.put("viewSeparator", viewSeparator);
			iniFile.put("lizenzDate", lizenzDate.getTime());
			iniFile.put("lizenzDays", lizenzDays);
			iniFile.put("lizenzUser", lizenzUser);
			iniFile.put("lizenzVal", lizenzVal);
			iniFile.store();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(parent, e.getMessage(), res.getString("Fehler_beim_Speichern"), JOptionPane.ERROR_MESSAGE);
		}
	}

}
