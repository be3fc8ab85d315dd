/*
 * Shows a modal progress window for one transfer and receives its progress through the
 * TransferListener callbacks. Subclasses call startTransfer with a label text and a size, and
 * supply isTransferring and abort. The single button uses those two methods to choose between
 * cancelling a running transfer and closing the window. After transferFinished the button reads
 * Close, so a click disposes the dialog once isTransferring returns false.
 */
package de.valnetia.serial;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

public abstract class TransferDialog extends JDialog implements TransferListener
{

  static ResourceBundle res = ResourceBundle.getBundle("de.valnetia.serial.Res");

  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanel1 = new JPanel();
  JLabel lblFile = new JLabel();
  JButton btnCancel = new JButton();
  JPanel jPanel2 = new JPanel();
  JLabel lblBytes = new JLabel();
  JProgressBar progressBar = new JProgressBar();
  BorderLayout borderLayout2 = new BorderLayout();

  /**
   * Errors from jbInit are only printed, and the dialog is still created, possibly incomplete.
   */
  public TransferDialog(Frame frame, String title, boolean modal)
  {
    super(frame, title, modal);
    try
    {
      jbInit();
      pack();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * The empty title is replaced by the bundle text in jbInit anyway.
   */
  public TransferDialog(Frame frame)
  {
    this(frame, "", true);
  }


  /**
   * Puts the file text on top, the byte count above the progress bar in the bordered centre, and
   * the button at the bottom. The title and modality set here override the constructor arguments.
   */
  void jbInit() throws Exception
  {
    this.getContentPane().setLayout(borderLayout1);
    // Placeholder only; startTransfer replaces it.
    lblFile.setText("Übertrage TEST.EXE an Terminal");
    // 'A' matches the German label Abbrechen and stays the same in other locales.
    btnCancel.setMnemonic('A');
    btnCancel.setText(res.getString("btnCancel_Text"));
    btnCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnCancel_actionPerformed(e);
      }
    });
    this.setResizable(false);
    this.setModal(true);
    this.setTitle(res.getString("TransferDialog_Title"));
    // Style 1 is Font.BOLD.
    lblBytes.setFont(new Font("Dialog", 1, 14));
    lblBytes.setMaximumSize(new Dimension(250, 100));
    lblBytes.setMinimumSize(new Dimension(250, 100));
    lblBytes.setPreferredSize(new Dimension(250, 100));
    lblBytes.setHorizontalAlignment(SwingConstants.CENTER);
    lblBytes.setHorizontalTextPosition(SwingConstants.LEADING);
    lblBytes.setText("");
    jPanel2.setLayout(borderLayout2);
    progressBar.setStringPainted(true);
    this.getContentPane().add(jPanel1,  BorderLayout.SOUTH);
    jPanel1.add(btnCancel, null);
    this.getContentPane().add(jPanel2,  BorderLayout.CENTER);
    jPanel2.add(lblBytes,  BorderLayout.CENTER);
    jPanel2.add(progressBar,  BorderLayout.SOUTH);
    jPanel2.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142)),BorderFactory.createEmptyBorder(10, 10, 10, 10)));
    this.getContentPane().add(lblFile, BorderLayout.NORTH);
  }

  /**
   * Example: fileSize 2048 sets the maximum to 2048, so bytesTransfered(1024) fills half the bar;
   * with 0 the bar stays hidden and only the count text changes.
   */
  protected void startTransfer(String fileText, int fileSize)
  {
    // progress bar only for a known size
    progressBar.setVisible( fileSize != 0 );
    if ( progressBar.isVisible() )
      progressBar.setMaximum(fileSize);
    lblFile.setText(fileText);
  }

  abstract boolean isTransferring();

  abstract void abort();

  /**
   * The same button serves as Cancel and Close: while a transfer runs it only calls abort and
   * leaves the dialog open.
   */
  void btnCancel_actionPerformed(ActionEvent e)
  {
    if ( isTransferring() )
      abort();
    else
      dispose();
  }

  public void bytesTransfered ( int bytes )
  {
    // The bar's model clamps values above the maximum, so a count beyond the announced size shows
    // a full bar.
    if ( progressBar.isVisible() )
      progressBar.setValue( bytes );
    // MessageFormat groups digits by the default locale, so 12345 shows as "12,345 Bytes
    // transfered" in English.
    lblBytes.setText(MessageFormat.format(res.getString("TransferDialog_Bytes_transfered"), new Object[]{new Integer(bytes)}));
  }

  /**
   * A retry changes nothing in this dialog.
   */
  public void retryTransfer() {}

  /**
   * A positive result is appended in parentheses, so ("Transfer fehlerhaft", 3) shows "Transfer
   * fehlerhaft (3)"; zero or a negative result shows the message alone. The button then turns into
   * Close with mnemonic S.
   */
  public void transferFinished ( int result, String message )
  {
    if ( result > 0 )
      lblFile.setText ( message + " (" + result + ")" );
    else
      lblFile.setText( message );
    btnCancel.setText(res.getString("TransferDialog_btnCancel_Text"));
    btnCancel.setMnemonic('S');
    this.repaint();
  }
}
