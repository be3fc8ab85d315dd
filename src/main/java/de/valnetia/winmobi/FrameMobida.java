/*
 * Shows a terminal simulator in a scroll pane inside a dialog, with a vertical tool bar to close
 * the dialog, view the simulator's file data and set its memory size. The constructors optionally
 * store a MacroProject and then call jbInit, which takes the simulator from that project or falls
 * back to the PT600 instance and places it in the viewport. start(File) titles the dialog from the
 * simulator's company and type names and runs the given macro file. The spinner writes straight
 * into the simulator's memSize field, so the dialog and the simulator share that value.
 */
package de.valnetia.winmobi;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.klg.jclass.field.DataProperties;
import com.klg.jclass.field.JCInvalidInfo;
import com.klg.jclass.field.JCSpinField;
import com.klg.jclass.field.validate.JCIntegerValidator;
import com.klg.jclass.util.value.JCValueEvent;
import com.klg.jclass.util.value.MutableValueModel;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class FrameMobida extends JDialog {

  static ResourceBundle res = ResourceBundle.getBundle("de.valnetia.winmobi.Res");

  MacroProject macroProject;

  JPanel contentPane = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JScrollPane jScrollPane1 = new JScrollPane();
  public MobidaSimulator mobidaSimulator;
  JToolBar jToolBar1 = new JToolBar();
  JButton btnClose = new JButton();
  JButton btnShowData = new JButton();
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();

  String macroName = new File("macros/beispiel.jmb").getAbsolutePath();
  JLabel lblMemSize = new JLabel();
  JCSpinField editMemSize = new JCSpinField();

  /**
   * The project is assigned before jbInit because jbInit reads it to choose the simulator.
   */
  public FrameMobida(Frame parent, MacroProject macroProject) {
    super(parent);
    this.macroProject = macroProject;

    // Enabling window events lets processWindowEvent receive closing and opening events without a
    // registered listener.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    // If jbInit throws, only the stack trace is printed and the dialog is still packed with
    // whatever components were added before the failure.
    pack();
  }

  /**
   * Here macroProject stays null, so jbInit uses the PT600 instance.
   */
  public FrameMobida(Frame parent) {
    super(parent);
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    pack();
  }

  private void jbInit() throws Exception {
    contentPane = (JPanel) this.getContentPane();
    contentPane.setLayout(borderLayout1);

    // The simulator is taken from macroProject when one is set before jbInit runs; without a
    // project the dialog simulates the PT600, the type a project file without mobidaTyp gets.
    mobidaSimulator = (macroProject != null) ? macroProject.mobidaSimulator : UnitechPT600Simulator.getInstance();

    btnClose.setToolTipText(res.getString("FrameMobida_btnClose_ToolTipText"));
    btnClose.setFocusPainted(false);
    btnClose.setHorizontalAlignment(SwingConstants.LEFT);
    btnClose.setMnemonic('S');
    btnClose.setText(res.getString("btnClose_Text"));
    btnClose.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnClose_actionPerformed(e);
      }
    });
    btnShowData.setFocusPainted(false);
    btnShowData.setHorizontalAlignment(SwingConstants.LEFT);
    btnShowData.setMnemonic('D');
    btnShowData.setText(res.getString("FrameMobida_btnShowData_Text"));
    btnShowData.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnShowData_actionPerformed(e);
      }
    });
    jToolBar1.setLayout(verticalFlowLayout1);
    verticalFlowLayout1.setHgap(1);
    verticalFlowLayout1.setVgap(1);
    jToolBar1.setFloatable(false);
    lblMemSize.setText("Speichergröße");
    // Spinner accepts 0 to 0x7fffffff in steps of 100 and starts at 10000, but the setValue
    // call below immediately replaces that start value with the simulator's current memory size.
    editMemSize.setDataProperties(new DataProperties(new JCIntegerValidator(null, new Integer(0), new Integer(0x7fffffff), null, true, null, new Integer(100), "#,##0.###;-#,##0.###", false, false, false, null,
                                                                            new Integer(0)), new MutableValueModel(Integer.class, new Integer("10000")),
        new JCInvalidInfo(true, 1, new Color(0, 0, 0, 255),
                          new Color(255, 255, 255, 255))));
    // Both callbacks run the same handler, so memSize follows the spinner while it is still
    // spinning, not only after the value is committed.
    editMemSize.addValueListener(new com.klg.jclass.util.value.JCValueListener() {
      public void valueChanged(JCValueEvent e) {
        editMemSize_valueChange(e);
      }

      public void valueChanging(JCValueEvent e) {
        editMemSize_valueChange(e);
      }
    });
    editMemSize.setValue(new Integer(mobidaSimulator.memSize));
    contentPane.add(jScrollPane1, BorderLayout.CENTER);
    contentPane.add(jToolBar1, BorderLayout.WEST);
    jToolBar1.add(btnClose, null);
    jToolBar1.add(btnShowData, null);
    jToolBar1.add(lblMemSize, null);
    jToolBar1.add(editMemSize, null);
    // The simulator is itself the component the scroll pane scrolls.
    jScrollPane1.getViewport().add(mobidaSimulator, null);
  }

  // Dispose the dialog when it is being closed
  protected void processWindowEvent(WindowEvent e) {
    // Closing disposes the dialog, and the event is still passed on to the superclass afterwards.
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      dispose();
    }
    // The keys go to the terminal, not to the tool bar's first button.
    if (e.getID() == WindowEvent.WINDOW_OPENED) mobidaSimulator.requestFocus();
    super.processWindowEvent(e);
  }

  void start(File macroFile) {

    try {
      // For example, company "X", type "Y" and file macros/a.jmb give the title "X - Y (a.jmb)".
      setTitle(mobidaSimulator.companyName + " - " +
               mobidaSimulator.typName + " (" + macroFile.getName() + ")");
      mobidaSimulator.start(macroFile);
    }
    catch (Exception e) {
      // Any exception from the simulator is reported in a message box owned by the parent, with
      // its localized message appended to the error prefix.
      JOptionPane.showMessageDialog(getParent(), res.getString("statusBar_Text_Error") + e.getLocalizedMessage(), res.getString("Fehler"), JOptionPane.ERROR_MESSAGE);
    }
  }

  void btnClose_actionPerformed(ActionEvent e) {
    dispose();
  }

  void btnShowData_actionPerformed(ActionEvent e) {
    // Centres the viewer on this dialog: a 600x400 dialog at (100,50) and a 300x200 viewer give
    // (250,150); a viewer larger than the dialog moves left or up of it.
    FrameTextViewer dlg = new FrameTextViewer( (Frame) getParent());
    Dimension dlgSize = dlg.getPreferredSize();
    Dimension frmSize = getSize();
    Point loc = getLocation();
    dlg.setLocation( (frmSize.width - dlgSize.width) / 2 + loc.x,
                    (frmSize.height - dlgSize.height) / 2 + loc.y);
    dlg.setModal(true);

    // With empty file data the text area keeps its initial text.
    if (mobidaSimulator.getFileData().length() > 0) {
      dlg.textArea.setText(mobidaSimulator.getFileData());
    }
    // Modal, so this call blocks until the viewer closes; focus then returns to the simulator so
    // keystrokes reach it again.
    dlg.show();
    repaint();
    mobidaSimulator.requestFocus();
  }

  void editMemSize_valueChange(JCValueEvent e) {
    // The model holds an Integer, so its string form is plain digits without the display format's
    // separators, which parseInt accepts.
    mobidaSimulator.memSize = Integer.parseInt(editMemSize.getValue().toString());

  }

}
