/*
 * Modal dialog that lets the user pick a macro project from a read-only PanelChooseProject and
 * reports the outcome as JFileChooser-style approve or cancel codes. The constructor builds and
 * sizes the dialog. The caller then calls showDialog, which centres the dialog over its owner,
 * blocks while it is shown, and returns the code set by the OK, Cancel or Escape handlers. After
 * that, getSelectedProject gives the chosen project.
 */
package de.valnetia.winmobi;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

public class FrameOpenProject extends JDialog {
  static ResourceBundle res = ResourceBundle.getBundle("de.valnetia.winmobi.Res");
  JPanel panel1 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JButton btnOK = new JButton();
  JPanel pnlOKCancel = new JPanel();
  FlowLayout flowLayout1 = new FlowLayout();
  JButton btnCancel = new JButton();
  PanelChooseProject panelChooseProject = new PanelChooseProject();

  /**
   * Both codes reuse JFileChooser's values, so callers can compare the result just as they would a
   * file chooser's return value.
   */
  public static final int CANCEL_OPTION = JFileChooser.CANCEL_OPTION;
  public static final int APPROVE_OPTION = JFileChooser.APPROVE_OPTION;
  /**
   * Starts as cancel, so on a first show any close other than a successful OK yields
   * CANCEL_OPTION; only btnOK_actionPerformed sets approve.
   */
  private int returnValue = CANCEL_OPTION;

  public FrameOpenProject(Frame frame, File macroDirectory)
  {
    super(frame, "", true);
    try {
      jbInit();
      panelChooseProject.setEditable(false);
      // Making OK the default button lets Enter trigger the same selection check as clicking it.
      getRootPane().setDefaultButton(btnOK);
      panelChooseProject.setMacroDirectory(macroDirectory);
      pack();
    }
    catch(Exception ex) {
      // A setup failure is only printed, so the dialog may still appear partly built.
      ex.printStackTrace();
    }
  }

  void jbInit() throws Exception
  {
    panel1.setLayout(borderLayout1);
    btnOK.setMaximumSize(new Dimension(100, 27));
    btnOK.setMinimumSize(new Dimension(100, 27));
    btnOK.setPreferredSize(new Dimension(100, 27));
    btnOK.setMnemonic('O');
    btnOK.setText(res.getString("btnOK_Text"));
    btnOK.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        btnOK_actionPerformed(e);
      }
    });
    pnlOKCancel.setLayout(flowLayout1);
    btnCancel.setPreferredSize(new Dimension(100, 27));
    btnCancel.setMnemonic('S');
    btnCancel.setText(res.getString("btnCancel_Text"));
    btnCancel.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        btnCancel_actionPerformed(e);
      }
    });
    panelChooseProject.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(MouseEvent e)
      {
        panelChooseProject_mouseClicked(e);
      }
    });
    addKeyListener(new java.awt.event.KeyAdapter() {
      public void keyPressed(KeyEvent e)
      {
        this_keyPressed(e);
      }
    });
    setTitle(res.getString("FrameOpenProject_Title"));
    this.getContentPane().add(panel1);
    panel1.add(panelChooseProject, BorderLayout.CENTER);
    panel1.add(pnlOKCancel,  BorderLayout.SOUTH);
    pnlOKCancel.add(btnOK, null);
    pnlOKCancel.add(btnCancel, null);
  }

  public int showDialog() {
    // The constructor only accepts a Frame owner, so this cast matches what was passed to super.
    Frame frame = (Frame)getOwner();

    // Compute the bounds of the dialog.
    Dimension dlgSize = getSize();
    Dimension frmSize = frame.getSize();
    Point loc = frame.getLocation();
    // Centres over the owner: with the frame 800x600 at (100,50) and the dialog 400x300, x =
    // (800-400)/2+100 = 300 and y = (600-300)/2+50 = 200.
    loc.x = (frmSize.width - dlgSize.width) / 2 + loc.x;
    loc.y = (frmSize.height - dlgSize.height) / 2 + loc.y;

    // A dialog larger than the frame near the screen's top or left edge would get a negative
    // origin, so it is pinned at 0.
    if (loc.x < 0) loc.x = 0;
    if (loc.y < 0) loc.y = 0;

    setLocation(loc.x, loc.y);

    // The dialog is modal, so show() blocks until a handler hides it, and the returnValue read
    // next is the final result.
    show();
    return returnValue;
  }

  public MacroProject getSelectedProject() {
    return panelChooseProject.getSelectedProject();
  }

  void btnOK_actionPerformed(ActionEvent e) {
    // With nothing selected, OK does nothing and the dialog stays open.
    if (getSelectedProject() != null) {
      returnValue = APPROVE_OPTION;
      setVisible(false);
    }
  }

  void btnCancel_actionPerformed(ActionEvent e) {
    returnValue = CANCEL_OPTION;
    setVisible(false);
  }

  void panelChooseProject_mouseClicked(MouseEvent e) {
    // Clicks reported from any component other than the panel itself act like OK, still subject to
    // the selection check.
    if (e.getComponent() != panelChooseProject)
      btnOK_actionPerformed(null);
  }

  void this_keyPressed(KeyEvent e) {
    if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
        // Escape hides the dialog without touching returnValue, so showDialog returns whatever
        // value was already stored.
        setVisible(false);
    }
  }
}
