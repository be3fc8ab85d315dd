/*
 * Modal dialog that edits a MacroProject's general text fields and its terminal settings, then
 * saves the project on OK. The constructor fills the widgets from the project and clones its
 * per-terminal arrays of baud rates and engine names, so edits stay local until OK. mobiIndex
 * picks the slot belonging to the selected terminal type. Changing the terminal type stores the
 * current combo values into the old slot and loads the new one. btnOK_actionPerformed writes the
 * fields and array copies back, calls setMobidaTyp and save, then disposes the dialog; Cancel
 * disposes without touching the project.
 */
package de.valnetia.winmobi;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.comm.CommPortIdentifier;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.border.TitledBorder;

public class FrameProperties extends JDialog {
  static ResourceBundle res = ResourceBundle.getBundle("de.valnetia.winmobi.Res");
  JPanel pnlBottom = new JPanel();
  JTabbedPane tabProperties = new JTabbedPane();
  JButton btnOK = new JButton();
  JButton btnCancel = new JButton();
  JPanel pnlTerminal = new JPanel();
  JComboBox editTermTyp = new JComboBox();
  JLabel lblTermTyp = new JLabel();
  JComboBox editDataupBaudrate = new JComboBox();
  JComboBox editComport = new JComboBox();
  JLabel lblDataBaudrate = new JLabel();
  JLabel lblComport = new JLabel();
  JPanel jPanel1 = new JPanel();
  GridBagLayout gridBagLayout3 = new GridBagLayout();
  GridLayout gridLayout1 = new GridLayout();
  JLabel lblProgBaudrate = new JLabel();
  JComboBox editProgBaudrate = new JComboBox();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  MacroProject macroProject;
  JLabel lblDataBaudrate1 = new JLabel();
  JComboBox editDatadownBaudrate = new JComboBox();
  JPanel pnlAllgemein = new JPanel();
  JLabel lblComment = new JLabel();
  JTextPane editComment = new JTextPane();
  XYLayout xYLayout1 = new XYLayout();
  TitledBorder titledBorder1;
  JLabel lblTitle = new JLabel();
  JTextField editTitle = new JTextField();
  JLabel lblAuthor = new JLabel();
  JTextField editAuthor = new JTextField();

  /**
   * Working copies of the project's per-terminal arrays, indexed by mobiIndex. They stay null
   * until the constructor clones them, and editTermTyp_actionPerformed relies on that to skip
   * events fired during setup.
   */
  int[] progBaudrateMobi;
  int[] datadownBaudrateMobi;
  int[] dataupBaudrateMobi;
  String[] macroEngineName;
  /**
   * Slot of the currently selected terminal type in the four arrays above. It is read from the
   * project at start and recomputed by typToIndex whenever the type combo changes.
   */
  int mobiIndex;
  JLabel lblEngine = new JLabel();
  JComboBox editEngine = new JComboBox();

  public FrameProperties(Frame frame, MacroProject macroProject) {
    super(frame, "", true);
    this.macroProject = macroProject;
    try {
      jbInit();
      editTitle.setText(macroProject.title);
      editComment.setText(macroProject.comment);
      editAuthor.setText(macroProject.author);
      // Terminaltyp, Comport
      editTermTyp.setModel(new DefaultComboBoxModel(new String[] { "Unitech PT600", "Densei DPB5xxx", "Opticon PHLxxxx","Unitech PT630" }));
      DefaultComboBoxModel comportModel = new DefaultComboBoxModel();
      // Only serial ports reported by javax.comm are offered; if none exist, the port combo stays
      // empty.
      Enumeration ports = CommPortIdentifier.getPortIdentifiers();
      while (ports.hasMoreElements()) {
        CommPortIdentifier portId = (CommPortIdentifier)ports.nextElement();
        if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL)
          comportModel.addElement(portId.getName());
      }
      editComport.setModel(comportModel);
      // Baudraten
      editDataupBaudrate.setModel(new DefaultComboBoxModel(new String[] { "1200", "2400", "4800", "9600","14400","19200", "38400", "57600" }));
      editDatadownBaudrate.setModel(new DefaultComboBoxModel(new String[] { "1200", "2400", "4800", "9600","14400","19200", "38400", "57600" }));
      editProgBaudrate.setModel(new DefaultComboBoxModel(new String[] { "1200", "2400", "4800", "9600","14400","19200", "38400", "57600" }));
      // Setting the type fires editTermTyp_actionPerformed, which returns at once because the
      // arrays are cloned only in the following lines.
      editTermTyp.setSelectedItem(macroProject.mobidaTyp);
      editComport.setSelectedItem(macroProject.comport);
      // Cloning keeps dialog edits off the project's own arrays, so Cancel leaves them as they
      // were.
      this.datadownBaudrateMobi = (int[])macroProject.datadownBaudrateMobi.clone();
      this.dataupBaudrateMobi   = (int[])macroProject.dataupBaudrateMobi.clone();
      this.progBaudrateMobi     = (int[])macroProject.progBaudrateMobi.clone();
      this.macroEngineName      = (String[])macroProject.macroEngineName.clone();
      this.mobiIndex            = macroProject.getMobiIndex();
      // The engine list depends on the terminal slot, so its model is built for mobiIndex before
      // the saved engine name is selected.
      editEngine.setModel(macroProject.getEngineModell(mobiIndex));
      editEngine.setSelectedItem(macroEngineName[mobiIndex]);
      // Appending an empty string turns the int into the matching item. A rate missing from the
      // list, such as 115200, leaves the combo on 1200: a non-editable JComboBox ignores unknown
      // items, and DefaultComboBoxModel starts on its first element.
      editDataupBaudrate.setSelectedItem(macroProject.dataupBaudrate + "");
      editDatadownBaudrate.setSelectedItem(macroProject.datadownBaudrate + "");
      editProgBaudrate.setSelectedItem(macroProject.progBaudrate + "");
      pack();
    }
    catch(Exception ex) {
      // Setup failures are only printed, so the dialog may open with some widgets unfilled.
      ex.printStackTrace();
    }
  }

  void jbInit() throws Exception
  {
    titledBorder1 = new TitledBorder("");
    pnlBottom.setLayout(gridLayout1);
    this.getContentPane().setLayout(gridBagLayout3);
    btnOK.setText(res.getString("btnOK_Text"));
    btnOK.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        btnOK_actionPerformed(e);
      }
    });
    btnCancel.setText(res.getString("btnCancel_Text"));
    btnCancel.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        btnCancel_actionPerformed(e);
      }
    });
    lblTermTyp.setLabelFor(editTermTyp);
    lblTermTyp.setText(res.getString("FrameProperties_lblTermTyp_Text"));
    pnlTerminal.setLayout(gridBagLayout1);
    lblDataBaudrate.setText(res.getString("FrameProperties_lblDataBaudrate_Text"));
    lblComport.setText(res.getString("FrameProperties_lblComport_Text"));
    gridLayout1.setColumns(2);
    gridLayout1.setHgap(10);
    gridLayout1.setVgap(5);
    this.setTitle(res.getString("FrameProperties_Title"));
    lblProgBaudrate.setText(res.getString("FrameProperties_lblProgBaudrate_Text"));
    lblDataBaudrate1.setText(res.getString("FrameProperties_lblDataBaudrate1_Text"));
    lblComment.setText(res.getString("FrameProperties_lblComment_Text1"));
    editComment.setBorder(BorderFactory.createEtchedBorder());
    pnlAllgemein.setLayout(xYLayout1);
    lblTitle.setText(res.getString("FrameProperties_lblTitle_Text1"));
    editTitle.setBorder(BorderFactory.createEtchedBorder());
    lblAuthor.setText(res.getString("FrameProperties_lblAuthor_Text"));
    editAuthor.setBorder(BorderFactory.createEtchedBorder());
    // Registered before any model is set, so the constructor's later setModel and setSelectedItem
    // calls on the type combo also reach this listener.
    editTermTyp.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        editTermTyp_actionPerformed(e);
      }
    });
    lblEngine.setText(res.getString("FrameProperties_lblEngine_Text"));
    // Row 1 with zero weights keeps the button strip at its natural height, and an ipadx of 60
    // widens it.
    this.getContentPane().add(pnlBottom, new GridBagConstraints(0, 1, 1, 1, 0.0,0.0 ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(4, 0, 4, 0), 60, 0));
    pnlBottom.add(btnOK, null);
    pnlBottom.add(btnCancel, null);
    // Row 0 with weights 1.0 gives the tab pane all extra space when the dialog is resized.
    this.getContentPane().add(tabProperties, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 39, 25));
    tabProperties.add(pnlAllgemein, res.getString("FrameProperties_Allgemein"));
    pnlAllgemein.add(editTitle, new XYConstraints(95, 6, 343, -1));
    pnlAllgemein.add(lblTitle, new XYConstraints(7, 7, -1, -1));
    pnlAllgemein.add(editAuthor, new XYConstraints(95, 193, 343, -1));
    pnlAllgemein.add(lblAuthor, new XYConstraints(7, 194, -1, -1));
    pnlAllgemein.add(editComment, new XYConstraints(95, 33, 343, 154));
    pnlAllgemein.add(lblComment, new XYConstraints(7, 34, -1, -1));
    tabProperties.add(pnlTerminal, res.getString("Terminal"));
    pnlTerminal.add(lblComport, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 4, 0, 89), 0, 0));
    pnlTerminal.add(lblTermTyp, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
    GridBagConstraints.WEST, GridBagConstraints.NONE,
    new Insets(0, 4, 0, 139), 0, 0));
    pnlTerminal.add(lblDataBaudrate, new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0,
    GridBagConstraints.WEST, GridBagConstraints.NONE,
    new Insets(3, 4, 0, 28), 0, 0));
    // jPanel1 is an empty filler placed past the last row and column with weights 1.0. It takes
    // the leftover space, so the labels and combos stay packed at the top left.
    pnlTerminal.add(jPanel1, new GridBagConstraints(3, 7, 1, 1, 1.0, 1.0,
    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
    new Insets(0, 0, 0, 0), 75, 95));
    pnlTerminal.add(lblProgBaudrate, new GridBagConstraints(0, 6, 2, 1, 0.0, 0.0,
    GridBagConstraints.WEST, GridBagConstraints.NONE,
    new Insets(3, 4, 0, 28), 0, 0));
    pnlTerminal.add(editTermTyp, new GridBagConstraints(2, 0, 1, 2, 1.0, 0.0,
    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
    new Insets(3, 8, 0, 0), 15, 0));
    // A negative ipadx makes the baud rate and port combos 36 pixels narrower than their natural
    // width.
    pnlTerminal.add(editProgBaudrate, new GridBagConstraints(2, 6, 1, 1, 0.0, 0.0,
    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
    new Insets(3, 8, 0, 51), -36, 0));
    pnlTerminal.add(editDataupBaudrate, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0,
    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
    new Insets(3, 8, 0, 51), -36, 0));
    pnlTerminal.add(editComport, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0,
    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
    new Insets(3, 8, 0, 51), -36, 0));
    pnlTerminal.add(lblDataBaudrate1, new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0,
    GridBagConstraints.WEST, GridBagConstraints.NONE,
    new Insets(3, 4, 0, 28), 0, 0));
    pnlTerminal.add(editDatadownBaudrate, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0,
    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
    new Insets(3, 8, 0, 51), -36, 0));
    pnlTerminal.add(lblEngine, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0,
    GridBagConstraints.WEST, GridBagConstraints.NONE,
    new Insets(0, 4, 0, 0), 0, 0));
    pnlTerminal.add(editEngine, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 8, 0, 0), 0, 0));
    tabProperties.setSelectedComponent(pnlAllgemein);
  }

  void btnOK_actionPerformed(ActionEvent e) {
    try {
      // changed is set only when the terminal type differs from the stored one; the other edits in
      // this method do not set it.
      if (!editTermTyp.getSelectedItem().toString().equals(macroProject.mobidaTyp))
        macroProject.changed = true;
      macroProject.title = editTitle.getText();
      macroProject.comment = editComment.getText();
      macroProject.author = editAuthor.getText();
      macroProject.comport = editComport.getSelectedItem().toString();
      macroProject.dataupBaudrate = Integer.parseInt(editDataupBaudrate.getSelectedItem().toString());
      macroProject.datadownBaudrate = Integer.parseInt(editDatadownBaudrate.getSelectedItem().toString());
      macroProject.progBaudrate = Integer.parseInt(editProgBaudrate.getSelectedItem().toString());
      // The chosen rates also go into the current terminal's slot, so the per-type arrays agree
      // with the project's active rates.
      dataupBaudrateMobi[mobiIndex] = Integer.parseInt(editDataupBaudrate.getSelectedItem().toString());
      datadownBaudrateMobi[mobiIndex] = Integer.parseInt(editDatadownBaudrate.getSelectedItem().toString());
      progBaudrateMobi[mobiIndex] = Integer.parseInt(editProgBaudrate.getSelectedItem().toString());
      // Fresh clones are handed over, so after OK the project and this dialog never share an
      // array.
      macroProject.datadownBaudrateMobi = (int[])datadownBaudrateMobi.clone();
      macroProject.dataupBaudrateMobi   = (int[])dataupBaudrateMobi.clone();
      macroProject.progBaudrateMobi     = (int[])progBaudrateMobi.clone();
      macroEngineName[mobiIndex] = editEngine.getSelectedItem().toString();
      macroProject.macroEngineName      = (String[])macroEngineName.clone();
      // setMobidaTyp runs after every array has been written back, and save then persists the
      // project. dispose is reached only if all of these steps succeed.
      macroProject.setMobidaTyp(editTermTyp.getSelectedItem().toString());
      macroProject.save();
      dispose();
    }
    catch (Throwable thrown) {
      // Any failure, checked or not, passes unchanged to the event dispatcher and the dialog stays
      // open. The leading throw only tells the compiler the block ends here.
      throw sneakyThrow(thrown);
    }
  }

  void btnCancel_actionPerformed(ActionEvent e) {
   // Nothing has been written to the project, because edits live only in the widgets and the
   // cloned arrays.
   this.dispose();
  }

  void editTermTyp_actionPerformed(ActionEvent e) {
    // The arrays are null until the constructor clones them, so events fired while the type combo
    // is being filled are ignored.
    if (dataupBaudrateMobi == null) return;
    // Current combo values are saved under the old mobiIndex before it changes. Switching from the
    // first type to another and back therefore restores the rates and engine entered for the first
    // type.
    dataupBaudrateMobi[mobiIndex] = Integer.parseInt(editDataupBaudrate.getSelectedItem().toString());
    datadownBaudrateMobi[mobiIndex] = Integer.parseInt(editDatadownBaudrate.getSelectedItem().toString());
    progBaudrateMobi[mobiIndex] = Integer.parseInt(editProgBaudrate.getSelectedItem().toString());
    macroEngineName[mobiIndex] = editEngine.getSelectedItem().toString();
    // typToIndex maps the type name to its slot, which then indexes all four arrays.
    mobiIndex = macroProject.typToIndex(editTermTyp.getSelectedItem().toString());
    editDataupBaudrate.setSelectedItem(dataupBaudrateMobi[mobiIndex] + "");
    editDatadownBaudrate.setSelectedItem(datadownBaudrateMobi[mobiIndex] + "");
    editProgBaudrate.setSelectedItem(progBaudrateMobi[mobiIndex] + "");
    // The engine model is replaced before selecting, so the saved name is matched against that
    // terminal's own engines.
    editEngine.setModel(macroProject.getEngineModell(mobiIndex));
    editEngine.setSelectedItem(macroEngineName[mobiIndex]);
  }

  // Rethrows any throwable, including checked exceptions, without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased, so it never fails at runtime and the original
    // throwable propagates unchanged.
    throw (T) thrown;
  }
}
