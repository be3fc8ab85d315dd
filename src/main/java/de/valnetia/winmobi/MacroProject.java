package de.valnetia.winmobi;

import de.valnetia.serial.DataSenderDialog;
import de.valnetia.serial.MultiConnection;
import de.valnetia.serial.MultiTransferDialog;
import de.valnetia.serial.SerialConnection;
import de.valnetia.serial.SerialParameters;
import de.valnetia.util.JProperties;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;

/**
 * Klasse für ein Makropojekt.
 */
public class MacroProject {
	static ResourceBundle res = ResourceBundle.getBundle("de.valnetia.winmobi.Res");

	public static final int UPLOADPROG = 1;
	public static final int UPLOADDATA = 2;
	public static final int DOWNLOADDATA = 3;

	public static final String PT600 = "Unitech PT600";
	public static final String PT630 = "Unitech PT630";
	public static final String DPB5xxx = "Densei DPB5xxx";
	public static final String PHLxxxx = "Opticon PHLxxxx";

	private static final String DEFAULTFILE = "templates/new/new.prj";

	String title;
	String comment;
	String author;

	String mobidaTyp;
	String comport;

	int progBaudrate;
	int datadownBaudrate;
	int dataupBaudrate;

	// Baudrates für diverse Mobidas
	// 0: PT600
	// 1: DPB5xxx
	// 2: PHL1600
	// 3: PT630
	int[] progBaudrateMobi = { 38400, 19200, 19200, 38400 };
	/**
	 * All four baud-rate tables and the engine name tables share one index per device type,
	 * matching typToIndex: 0 PT600, 1 DPB5xxx, 2 PHLxxxx, 3 PT630.
	 */
	int[] datadownBaudrateMobi = { 9600, 9600, 9600, 9600 };
	int[] dataupBaudrateMobi = { 9600, 2400, 9600, 9600 };

	/**
	 * PT600 and PT630 default to the same engine file, so both types patch the same executable
	 * unless the project file overrides one of the names.
	 */
	String[] macroEngineName = { "PT600MAC.EXE", "DPBMAC.MOT", "PHLMAC1.S2", "PT600MAC.EXE" };
	String[] macroEnginePatBegin = { "PT600", "DPB", "PHL", "PT600" }; // für die Auswahl der Engines zu jeder Mobida
	String[] macroEnginePatEnd = { ".EXE", ".MOT", ".S2", ".EXE" }; // für die Auswahl der Engines zu jeder Mobida

	char mobidaAddr;

	MobidaSimulator mobidaSimulator;

	// Dateinamen
	String projectFilename;

	String macroFileRoot;

	File macroProjectFile;
	File macroSourceFile;
	File macroBinaryFile;
	File macroLogFile;
	File macroEngineFile;
	File macroExeFile;

	boolean changed = false;

	SerialConnection serialConnection;

	MacroWizardDef macroWizardDef;

	/**
	 * Standard-Konstruktor. Erzeugt ein Projekt, für das noch kein
	 * Projektname vergeben ist.
	 */
	public MacroProject() {
		projectFilename = "";
		macroProjectFile = null;
	}

	/**
	 * Projekt-Konstruktor. Erzeugt ein Projekt, das aus der übergebenen
	 * Projektdatei geladen wird.
	 * 
	 * @param projectFilename
	 *            Projektdatei.
	 */
	public MacroProject(String projectFilename) {
		setProjectFilename(projectFilename);
		load();
		// This runs after load() because load only reads the type string; the type is what picks
		// the simulator, engine file and active baud rates. The loaded per-type tables must
		// already be in place so the active rates come from them.
		setMobidaTyp(mobidaTyp);
	}

	/**
	 * Liefert eine Textrepräsentation des Makroprojektes zurück. Diese besteht
	 * aus Makroprojektname (Makroprojektnamendatei).
	 * 
	 * @return String
	 */
	public String toString() {
		return title + " (" + macroProjectFile.getName() + ")";
	}

	/**
	 * Setzt den Projektdateinamen.
	 * 
	 * @param projectFilename
	 *            Projektdateiname.
	 */
	public void setProjectFilename(String projectFilename) {
		this.projectFilename = projectFilename;
		macroProjectFile = new File(new File(projectFilename).getAbsolutePath());
	}

	/**
	 * Wandelt den Index in der ComboBox in eine mobidaTyp-Bezeichnung um.
	 * 
	 * @param index
	 *            Index in ComboBox.
	 * @return String Bezeichnung des MobidaTyps.
	 */
	public String indexToTyp(int index) {
		if (index == 1) {
			return DPB5xxx;
		} else if (index == 2) {
			return PHLxxxx;
		} else if (index == 3) {
			return PT630;
		} else {
			return PT600;
		}
	}

	/**
	 * Wandelt die Mobida-Typbezeichnung in den Index um.
	 * 
	 * @param mobidaTyp
	 *            Mobida-Typbezeichnung.
	 * @return int Index in ComboBox.
	 */
	public int typToIndex(String mobidaTyp) {
		if (mobidaTyp.equals(DPB5xxx)) {
			return 1;
		} else if (mobidaTyp.equals(PHLxxxx)) {
			return 2;
		} else if (mobidaTyp.equals(PT630)) {
			return 3;
		} else {
			return 0;
		}
	}

	/**
	 * Liefert den Index in der ComboBox für den Mobida-Typen.
	 * 
	 * @return int
	 */
	public int getMobiIndex() {
		return typToIndex(mobidaTyp);
	}

	/**
	 * Setzt den Mobida-typ.
	 * 
	 * @param mobidaTyp
	 *            Mobida-Typ.
	 */
	public void setMobidaTyp(String mobidaTyp) {
		this.mobidaTyp = mobidaTyp;

		// Any type string that matches none of the known names falls through to the PHL branch,
		// while typToIndex maps unknown names to index 0 (PT600). The two methods therefore
		// disagree for unknown input.
		if (mobidaTyp.equals(PT600)) {
			mobidaSimulator = UnitechPT600Simulator.getInstance();
			macroEngineFile = new File(new File("engines/" + macroEngineName[0]).getAbsolutePath());
			progBaudrate = progBaudrateMobi[0];
			datadownBaudrate = datadownBaudrateMobi[0];
			dataupBaudrate = dataupBaudrateMobi[0];
		} else if (mobidaTyp.equals(PT630)) {
			mobidaSimulator = UnitechPT630Simulator.getInstance();
			macroEngineFile = new File(new File("engines/" + macroEngineName[3]).getAbsolutePath());
			progBaudrate = progBaudrateMobi[3];
			datadownBaudrate = datadownBaudrateMobi[3];
			dataupBaudrate = dataupBaudrateMobi[3];
		} else if (mobidaTyp.equals(DPB5xxx)) {
			mobidaSimulator = DenseiDPB5xxxSimulator.getInstance();
			macroEngineFile = new File(new File("engines/" + macroEngineName[1]).getAbsolutePath());
			progBaudrate = progBaudrateMobi[1];
			datadownBaudrate = datadownBaudrateMobi[1];
			dataupBaudrate = dataupBaudrateMobi[1];
		} else {
			mobidaSimulator = OpticonPHL1600Simulator.getInstance();
			macroEngineFile = new File(new File("engines/" + macroEngineName[2]).getAbsolutePath());
			progBaudrate = progBaudrateMobi[2];
			datadownBaudrate = datadownBaudrateMobi[2];
			dataupBaudrate = dataupBaudrateMobi[2];
		}

		// setFiles reads macroEngineFile, so it must run after the engine file is chosen above.
		setFiles();
	}

	/**
	 * Setzt die Dateinamen.
	 */
	private void setFiles() {
		macroProjectFile = new File(new File(projectFilename).getAbsolutePath());
		macroFileRoot = macroProjectFile.getName();
		// The name must contain a dot, otherwise lastIndexOf returns -1 and substring throws. For
		// example, "demo.prj" gives the root "demo", which yields demo.jmc, demo.jmb and demo.log
		// beside the project file.
		macroFileRoot = macroFileRoot.substring(0, macroFileRoot.lastIndexOf("."));
		String macroPath = macroProjectFile.getParent() + File.separator + macroFileRoot;
		macroSourceFile = new File(macroPath + ".jmc");
		macroBinaryFile = new File(macroPath + ".jmb");
		macroLogFile = new File(macroPath + ".log");
		// The executable keeps the engine's file name but lives in the project directory. Its
		// timestamp is compared with the engine file's in isPatched.
		macroExeFile = new File(macroProjectFile.getParent() + File.separator + macroEngineFile.getName());
	}

	/**
	 * Prüft, ob das Makroprojekt kompiliert ist. Als kompiliert gilt das
	 * Makroprojekt, wenn die binäre Datei nicht älter als die Quelldatei ist.
	 * 
	 * @return boolean true, wenn Makroprojekt kompiliert ist.
	 */
	public boolean isCompiled() {
		// lastModified returns 0 for a missing file. If both files are missing, this counts as
		// compiled; if only the binary is missing, it does not.
		return macroBinaryFile.lastModified() >= macroSourceFile.lastModified();
	}

	/**
	 * Prüft, ob das Makroprojekt gepatcht ist. Als gepatcht gilt das
	 * Makroprojekt, wenn es kompiliert ist und die ausführbare Datei weder
	 * älter als die Engine noch älter als die binäre Datei ist.
	 * 
	 * @return boolean true, wenn Makroprojekt gepatcht ist.
	 */
	public boolean isPatched() {
		return isCompiled() && macroExeFile.lastModified() >= macroEngineFile.lastModified() && macroExeFile.lastModified() >= macroBinaryFile.lastModified();
	}

	/**
	 * Löscht das Makroprojekt. Dabei wird das komplette Verzeichnis gelöscht.
	 * ACHTUNG! Dateien, die nicht durch das Makroprojekt erzeugt wurden, werden
	 * mit gelöscht.
	 * 
	 * @return boolean true, wenn das Makroprojekt erfolgreich gelöscht wurde.
	 */
	public boolean erase() {
		try {
			// listFiles returns null if the parent is not a readable directory, and the resulting
			// NullPointerException is caught below and reported as false. The results of
			// individual deletes are ignored, so true does not prove the directory is gone.
			File[] files = macroProjectFile.getParentFile().listFiles();
			for (int i = 0; i < files.length; i++) {
				files[i].delete();
			}
			macroProjectFile.getParentFile().delete();
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Lädt einen Makroprojektdatei.
	 * 
	 * @param projectFilename
	 *            Projektdateiname.
	 */
	public void load(String projectFilename) {
		setProjectFilename(projectFilename);
		load();
		setMobidaTyp(mobidaTyp);
	}

	/**
	 * Lädt eine Makroprojektdatei.
	 */
	public void load() {
		try {
			// A project file that cannot be read ends the load with its message, so callers do not go
			// on to setMobidaTyp with the previous or no values; FrameWinMobi shows it in the status bar.
			JProperties iniFile = new JProperties("Makroprojektdatei", macroProjectFile);

			title = iniFile.get("title", "");
			comment = iniFile.get("comment", "");
			author = iniFile.get("author", "");
			mobidaTyp = iniFile.get("mobidaTyp", PT600);
			mobidaAddr = iniFile.get("mobidaAddr", 'A');
			comport = iniFile.get("comport", "COM1");

			// Each default here repeats the matching array initialiser. If one side changes, the
			// other must change with it, or reloading will reset values differently from a fresh
			// object.
			datadownBaudrateMobi[0] = iniFile.get("datadownBaudrate0", 9600);
			dataupBaudrateMobi[0] = iniFile.get("dataupBaudrate0", 9600);
			progBaudrateMobi[0] = iniFile.get("progBaudrate0", 38400);
			macroEngineName[0] = iniFile.get("macroEngine0", macroEngineName[0]);

			datadownBaudrateMobi[1] = iniFile.get("datadownBaudrate1", 9600);
			dataupBaudrateMobi[1] = iniFile.get("dataupBaudrate1", 2400);
			progBaudrateMobi[1] = iniFile.get("progBaudrate1", 19200);
			macroEngineName[1] = iniFile.get("macroEngine1", macroEngineName[1]);

			datadownBaudrateMobi[2] = iniFile.get("datadownBaudrate2", 9600);
			dataupBaudrateMobi[2] = iniFile.get("dataupBaudrate2", 9600);
			progBaudrateMobi[2] = iniFile.get("progBaudrate2", 19200);
			macroEngineName[2] = iniFile.get("macroEngine2", macroEngineName[2]);

			datadownBaudrateMobi[3] = iniFile.get("datadownBaudrate3", 9600);
			dataupBaudrateMobi[3] = iniFile.get("dataupBaudrate3", 9600);
			progBaudrateMobi[3] = iniFile.get("progBaudrate3", 38400);
			macroEngineName[3] = iniFile.get("macroEngine3", macroEngineName[3]);

			changed = false;

			// The wizard definitions are read from the same property file, using keys FreiText<n>
			// and FreiVar<n>.
			macroWizardDef = new MacroWizardDef(iniFile, this);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex.getMessage(), ex);
		}
	}

	/**
	 * Speichert das Makroprojekt ab.
	 */
	public void save() {
		try {
			macroProjectFile.getParentFile().mkdirs();

	    JProperties iniFile = new JProperties();
			
			iniFile.put("title", title);
			iniFile.put("comment", comment);
			iniFile.put("author", author);
			iniFile.put("mobidaTyp", mobidaTyp);
			iniFile.put("mobidaAddr", mobidaAddr);
			iniFile.put("comport", comport);

			iniFile.put("datadownBaudrate0", datadownBaudrateMobi[0]);
			iniFile.put("dataupBaudrate0", dataupBaudrateMobi[0]);
			iniFile.put("progBaudrate0", progBaudrateMobi[0]);
			iniFile.put("macroEngine0", macroEngineName[0]);

			iniFile.put("datadownBaudrate1", datadownBaudrateMobi[1]);
			iniFile.put("dataupBaudrate1", dataupBaudrateMobi[1]);
			iniFile.put("progBaudrate1", progBaudrateMobi[1]);
			iniFile.put("macroEngine1", macroEngineName[1]);

			iniFile.put("datadownBaudrate2", datadownBaudrateMobi[2]);
			iniFile.put("dataupBaudrate2", dataupBaudrateMobi[2]);
			iniFile.put("progBaudrate2", progBaudrateMobi[2]);
			iniFile.put("macroEngine2", macroEngineName[2]);

			iniFile.put("datadownBaudrate3", datadownBaudrateMobi[3]);
			iniFile.put("dataupBaudrate3", dataupBaudrateMobi[3]);
			iniFile.put("progBaudrate3", progBaudrateMobi[3]);
			iniFile.put("macroEngine3", macroEngineName[3]);

			// The wizard entries are written back as MacroWizardDef reads them, with the rows they
			// hold now; the description is quoted, since StringParser ends a bare token at a blank.
			for (int i = 0; macroWizardDef != null && i < macroWizardDef.textList.size(); i++) {
				MacroWizardText text = (MacroWizardText) macroWizardDef.textList.get(i);
				String iniLine = quote(text.description) + "," + text.maxLength;
				for (int j = 0; j < text.getPosSize(); j++)
					iniLine += "," + text.getRow(j) + "," + text.getPos(j);
				iniFile.put("FreiText" + i, iniLine);
			}
			for (int i = 0; macroWizardDef != null && i < macroWizardDef.varList.size(); i++) {
				MacroWizardVar var = (MacroWizardVar) macroWizardDef.varList.get(i);
				iniFile.put("FreiVar" + i, quote(var.description) + "," + var.recName + "," + var.varName + "," + var.maxLength);
			}
			
			iniFile.store("Makroprojektdatei", macroProjectFile);

			changed = false;
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	private static String quote(String text) {
		return text.indexOf('"') < 0 ? '"' + text + '"' : '\'' + text + '\'';
	}

	/**
	 * Speichert das Makroprojekt unter dem übergebenen Namen ab.
	 * 
	 * @param newFilename
	 *            Neuer Projektdateiname.
	 */
	public void save(String newFilename) {
		// Only the file names are rebased; macroEngineFile stays unchanged, so the executable is
		// placed in the new directory under the same engine name.
		projectFilename = newFilename;
		setFiles();
		save();
	}

	/**
	 * Speichert das Projekt als Standardfile ab.
	 */
	public void saveAsDefault() {
		// The current name, file and changed flag are saved and restored so that the default
		// template is written without redirecting this project to it or counting it as saved.
		// setFiles is not called, so the derived files keep pointing at the real project.
		String curFilename = projectFilename;
		File curFile = macroProjectFile;
		boolean curChanged = changed;
		projectFilename = DEFAULTFILE;
		macroProjectFile = new File(new File(DEFAULTFILE).getAbsolutePath());
		save();
		projectFilename = curFilename;
		macroProjectFile = curFile;
		changed = curChanged;
	}

	/**
	 * Lädt einen Text aus einer Datei.
	 * 
	 * @param file
	 *            Datei.
	 * @return String Dateiinhalt.
	 * @exception IOException
	 *                Ein-/Ausgabefehler.
	 */
	private String loadFile(File file) throws IOException {
		BufferedReader in = new BufferedReader(new FileReader(file));
		// The file length is only a capacity hint; line endings are normalised to '\n'.
		StringBuffer buffer = new StringBuffer((int) file.length());
		String line;
		while ((line = in.readLine()) != null) {
			buffer.append(line);
			buffer.append('\n');
		}
		in.close();

		return buffer.toString();
	}

	/**
	 * Lädt die Makroquelldatei.
	 * 
	 * @return String Textquelltext.
	 * @exception IOException
	 *                Ein-/Ausgabefehler.
	 */
	public String loadMacroSource() throws IOException {
		return loadFile(macroSourceFile);
	}

	/**
	 * Lädt die Makrofehlerlogdatei.
	 * 
	 * @return String Textquelltext.
	 * @exception IOException
	 *                Ein-/Ausgabefehler.
	 */
	public String loadMacroLog() throws IOException {
		return loadFile(macroLogFile);
	}

	/**
	 * Speichert einen Text in eine Datei.
	 * 
	 * @param file
	 *            Datei.
	 * @param text
	 *            Text.
	 * @exception IOException
	 *                Ein-/Ausgabefehler.
	 */
	private void saveFile(File file, String text) throws IOException {
		// Writing line by line turns '\n' into the platform line separator, and a final newline is
		// always added.
		BufferedReader in = new BufferedReader(new StringReader(text));
		BufferedWriter out = new BufferedWriter(new FileWriter(file));

		String line;
		while ((line = in.readLine()) != null) {
			out.write(line);
			out.newLine();
		}
		out.close();
	}

	/**
	 * Speichert einen Makroquelltext in eine Datei.
	 * 
	 * @param text
	 *            Text.
	 * @exception IOException
	 *                Ein-/Ausgabefehler.
	 */
	public void saveMacroSource(String text) throws IOException {
		saveFile(macroSourceFile, text);
	}

	/**
	 * Öffnet eine serielle Verbindung zum konfigurierten Comport.
	 * 
	 * @param connectionTyp
	 *            Art der Verbindug (UPLOADPROG, UPLOADDATA, DOWNLOADDATA).
	 * @return boolean true, wenn die serielle Verbindung erfolgreich
	 *         aufgebaut werden konnte.
	 */
	boolean openSerialConnection(int connectionTyp) {
		String message = MessageFormat.format(res.getString("Konnte_Comport"), comport);

		try { // Verbindungsparrameter einstellen und Verbindung
					// öffnen.
			int baudrate;
			if (connectionTyp == UPLOADPROG) {
				baudrate = progBaudrate;
			} else if (connectionTyp == UPLOADDATA) {
				baudrate = dataupBaudrate;
			} else if (connectionTyp == DOWNLOADDATA) {
				baudrate = datadownBaudrate;
			} else {
				throw new Exception(res.getString("Ungueltiger"));
			}
			serialConnection = new SerialConnection(new SerialParameters(comport, baudrate));
			serialConnection.openConnection();
		} catch (Exception ex) {
			message += "\n(" + ex.getLocalizedMessage() + ")";
		}

		// If the constructor or openConnection throws, serialConnection can still hold a previous
		// or unopened object. The isOpen check decides whether the error dialog is shown.
		if (serialConnection == null || !serialConnection.isOpen()) {
			JOptionPane.showMessageDialog(null, message, res.getString("Fehler"), JOptionPane.ERROR_MESSAGE);
		}

		return serialConnection != null && serialConnection.isOpen();
	}

	/**
	 * Schließt die serielle Verbindung.
	 */
	void closeSerialConnection() {
		if (serialConnection != null) {
			serialConnection.closeConnection();
			serialConnection = null;
		}
	}

	/**
	 * Führt bei der Mobida eine Programmübertragung durch.
	 * 
	 * @param frame
	 *            Frame.
	 */
	public void doSendProg(Frame frame) {
		try { // Verbindung öffnen.
			if (openSerialConnection(UPLOADPROG)) {
				if (mobidaTyp.equals(PT600) || mobidaTyp.equals(PT630)) {
					MultiConnection multiConnection = new MultiConnection(serialConnection);
					MultiTransferDialog dlg = new MultiTransferDialog(frame, multiConnection);
					Dimension dlgSize = dlg.getPreferredSize();
					Dimension frmSize = frame.getSize();
					Point loc = frame.getLocation();
					// This centres the dialog on the frame. For example, a 400 pixel wide frame at
					// x=100 with a 200 pixel dialog places the dialog at x=200.
					dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
					dlg.download(mobidaAddr, macroExeFile, macroExeFile.getName(), true);
					dlg.show();
				} else if (mobidaTyp.equals(DPB5xxx)) {
					new DataSenderDialog(frame, serialConnection).send(macroExeFile, 0);
				} else if (mobidaTyp.equals(PHLxxxx)) {
					JOptionPane.showMessageDialog(frame, MessageFormat.format(res.getString("Programmuebertragung"), macroExeFile.getAbsolutePath()), res.getString("Hinweis"), JOptionPane.INFORMATION_MESSAGE);
				}
				// The connection is closed here on the normal path, and in the catch below when the
				// dialog or the sender throws after opening.
				closeSerialConnection();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			closeSerialConnection();
		}
	}

	/**
	 * Globale Sammelfunktion für die jeweilige Toolbox der Mobida. Für PT600
	 * und PT630 wird die Toolbox geöffnet, für DPB5xxx und PHL wird ein
	 * Hinweis angezeigt, dass keine Toolbox verfügbar ist.
	 * 
	 * @param frame
	 *            Frame.
	 */
	public void doToolbox(Frame frame) {
		try { // Verbindung öffnen.
			// The connection is opened even for types that have no toolbox and only get a notice.
			// FrameToolbox uses this project while the connection is open.
			if (openSerialConnection(UPLOADPROG)) {
				if (mobidaTyp.equals(PT600) || mobidaTyp.equals(PT630)) {
					FrameToolbox dlg = new FrameToolbox(frame, this);
					Dimension dlgSize = dlg.getPreferredSize();
					Dimension frmSize = frame.getSize();
					Point loc = frame.getLocation();
					dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
					dlg.show();
				} else if (mobidaTyp.equals(DPB5xxx)) {
					JOptionPane.showMessageDialog(frame, res.getString("Keine_Toolbox_verf"), res.getString("Hinweis"), JOptionPane.INFORMATION_MESSAGE);
				} else if (mobidaTyp.equals(PHLxxxx)) {
					JOptionPane.showMessageDialog(frame, res.getString("Keine_Toolbox_verf"), res.getString("Hinweis"), JOptionPane.INFORMATION_MESSAGE);
				}
				closeSerialConnection();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			closeSerialConnection();
		}
	}

	class EngineFilenameFilter implements FilenameFilter {
		String begin;
		String end;

		public EngineFilenameFilter(String begin, String end) {
			this.begin = begin;
			this.end = end;
		}

		/**
		 * Filter, nach dem die Dateien dargestellt werden. Es werden nur
		 * Dateien angezeigt, die mit dem Anfangsmuster beginnen und mit dem
		 * Endmuster enden.
		 * 
		 * @see java.io.File
		 * @param dir
		 *            Verzeichnis.
		 * @param name
		 *            Dateiname.
		 * @return boolean true, wenn Dateiname akzeptiert wurde.
		 */
		public boolean accept(File dir, String name) {
			return name.startsWith(begin) && name.endsWith(end);
		}
	}

	/**
	 * Liefert das ComboBox-Modell für die Basisbibliotheken für einen Mobida
	 * Typ.
	 * 
	 * @return DefaultComboBoxModel.
	 */
	public DefaultComboBoxModel getEngineModell(int mobiIndex) {
		DefaultComboBoxModel engineModel = new DefaultComboBoxModel();

		File engineDir = new File(new File("engines").getAbsolutePath());
		// list returns null if the engines directory is missing, and Arrays.sort then throws.
		// mobiIndex must be between 0 and 3.
		String[] files = engineDir.list(new EngineFilenameFilter(macroEnginePatBegin[mobiIndex], macroEnginePatEnd[mobiIndex]));

		Arrays.sort(files);

		for (int i = 0; i < files.length; i++) {
			engineModel.addElement(files[i]);
		}

		return engineModel;
	}

}
