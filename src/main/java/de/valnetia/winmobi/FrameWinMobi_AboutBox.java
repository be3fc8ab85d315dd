/*
 * Builds the program's modal about dialog. It shows an icon on the left, text lines from the
 * bundle with the license information of the given Configuration in the centre, and an OK button
 * below that disposes the dialog.
 */
package de.valnetia.winmobi;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Info-Dialog: Programmname, Programmierer und Lizenz
 */
public class FrameWinMobi_AboutBox extends JDialog {
  static ResourceBundle res = ResourceBundle.getBundle("de.valnetia.winmobi.Res");
  JLabel imageControl = new JLabel();
  /**
   * Zero rows means one column with as many rows as labels are added.
   */
  JPanel pnlText = new JPanel(new GridLayout(0, 1));
  JPanel pnlOK = new JPanel(new FlowLayout());
  JButton btnOK = new JButton();

  public FrameWinMobi_AboutBox(Frame parent, Configuration config) {
    super(parent, res.getString("FrameAbout_Title"), true);
    // The image is looked up relative to this class's package.
    imageControl.setIcon(new ImageIcon(FrameWinMobi_AboutBox.class.getResource("mobida/mobidaskl.gif")));
    imageControl.setBorder(BorderFactory.createEtchedBorder(Color.white, new Color(142, 142, 142)));
    pnlText.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    pnlText.add(new JLabel(res.getString("FrameAbout_Programm_zum_Erzeugen")));
    pnlText.add(new JLabel(res.getString("FrameAbout_label6_Text")));
    pnlText.add(new JLabel(res.getString("FrameAbout_label3_Text")));
    pnlText.add(new JLabel(res.getString("lblLizenz_Text") + ": " + config.lizenzInfo));
    btnOK.setText(res.getString("btnOK_Text"));
    // OK only disposes the dialog; nothing is returned to the caller.
    btnOK.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });
    // As the default button, OK also answers the Enter key.
    getRootPane().setDefaultButton(btnOK);
    pnlOK.add(btnOK);
    getContentPane().add(imageControl, BorderLayout.WEST);
    getContentPane().add(pnlText, BorderLayout.CENTER);
    getContentPane().add(pnlOK, BorderLayout.SOUTH);
    setResizable(false);
    // pack runs after every component is added, so the fixed, non-resizable size fits all of them.
    pack();
  }
}
