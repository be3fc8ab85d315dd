/*
 * Shows a modal-less dialog holding a fixed, read-only text taken from the resource bundle, in a
 * monospaced font, with one button that disposes it.
 */
package de.valnetia.winmobi;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class FrameTextViewer extends JDialog {

  static ResourceBundle res = ResourceBundle
      .getBundle("de.valnetia.winmobi.Res");
  JTextArea textArea = new JTextArea();
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanel1 = new JPanel();
  JButton btnClose = new JButton();

  public FrameTextViewer(Frame frame) {
    super(frame);
    try {
      // A failure while building the layout is only printed, and pack() still runs on whatever was
      // set up.
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    pack();
  }

  /**
   * Same layout as the other constructor but without an owner frame.
   */
  public FrameTextViewer() {
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    pack();
  }

  private void jbInit() throws Exception {
    // Fixing both preferred and minimum size at 500 by 400 makes pack() size the window around
    // that area instead of around the text.
    textArea.setPreferredSize(new Dimension(500, 400));
    textArea.setMinimumSize(new Dimension(500, 400));
    textArea.setText(res.getString("FrameTextViewer_textArea_Text"));
    textArea.setEditable(false);
    textArea.setFont(new java.awt.Font("Monospaced", 0, 12));
    this.getContentPane().setLayout(borderLayout1);
    btnClose.setMnemonic('S');
    btnClose.setText(res.getString("btnClose_Text"));
    btnClose.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnClose_actionPerformed(e);
      }
    });
    this.setTitle(res.getString("FrameTextViewer_Title"));
    this.getContentPane().add(textArea, BorderLayout.CENTER);
    this.getContentPane().add(jPanel1, BorderLayout.SOUTH);
    jPanel1.add(btnClose, null);
  }

  /**
   * Disposes rather than hides, so the dialog's resources are released when it closes.
   */
  void btnClose_actionPerformed(ActionEvent e) {
    dispose();
  }
}
