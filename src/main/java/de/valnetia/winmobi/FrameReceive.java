/*
 * Shows a modal dialog that saves lines arriving on a serial connection to a file and lists them
 * on screen as they come. The constructor builds the layout, opens the output file, starts a
 * DataReceiver with this dialog as its listener, and then starts a thread running run().
 * lineReceived() appends each line to the list model and raises the elementAdded flag. run() polls
 * that flag and scrolls to the newest entry for as long as the receiver reports it is receiving.
 * received() closes the file and relabels the button, which aborts while receiving and closes the
 * dialog afterwards.
 */
package de.valnetia.winmobi;

import de.valnetia.serial.DataReceiver;
import de.valnetia.serial.DataReceiverListener;
import de.valnetia.serial.SerialConnection;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

public class FrameReceive extends JDialog implements DataReceiverListener, Runnable {
    
    static ResourceBundle res = ResourceBundle.getBundle("de.valnetia.winmobi.Res");
    JPanel jPanel1 = new JPanel();
    JScrollPane jScrollPane1 = new JScrollPane();
    JList listData = new JList();
    JButton btnCancel = new JButton();
    BorderLayout borderLayout1 = new BorderLayout();
    DataReceiver receiver;
    PrintWriter output;
    DefaultListModel listModel = new DefaultListModel();
    JLabel lblStatus = new JLabel();
    /**
     * Set by lineReceived() and cleared by run(); volatile so a write made on the thread calling
     * lineReceived() is seen by the updater thread.
     */
    volatile boolean elementAdded;
    Thread listUpdater;
    
    public FrameReceive(Frame frame, SerialConnection sc, File f) {
        super(frame, "", true);
        try {
            jbInit();
            pack();
            jScrollPane1.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
            jScrollPane1.getViewport().setAutoscrolls(false);
            
            receiver = new DataReceiver(sc);
            // The writer opened here is closed in received(), or below when receiving cannot start.
            output = new PrintWriter(new FileWriter(f));
            // Receiving starts before the list model is attached. An exception in this block shows
            // in the status line, and the button then closes the dialog.
            receiver.receive(output, 0, 500, this);
            listData.setModel(listModel);
            // The updater thread exits on its own once receiver.isReceiving() turns false, so
            // nothing has to stop it.
            listUpdater = new Thread(this);
            listUpdater.start();
            
            
        } catch (Exception ex) {
            ex.printStackTrace();
            if (output != null)
                output.close();
            lblStatus.setText(res.getString("statusBar_Text_Error") + ex.getLocalizedMessage());
            // The same label key is used in received(), so after a failure the button reads as it
            // does after a normal end.
            btnCancel.setText(res.getString("FrameReceive_btnCancel_Text"));
        }
    }
    
    void jbInit() throws Exception {
        this.getContentPane().setLayout(borderLayout1);
        btnCancel.setText(res.getString("btnCancel_Text"));
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnCancel_actionPerformed(e);
            }
        });
        lblStatus.setText(res.getString("FrameReceive_lblStatus_Text"));
        this.setTitle(res.getString("FrameReceive_Title"));
        listData.setFont(new java.awt.Font("Monospaced", 0, 12));
        this.getContentPane().add(jPanel1, BorderLayout.SOUTH);
        jPanel1.add(btnCancel, null);
        this.getContentPane().add(jScrollPane1, BorderLayout.CENTER);
        this.getContentPane().add(lblStatus, BorderLayout.NORTH);
        jScrollPane1.getViewport().add(listData, null);
    }
    
    void btnCancel_actionPerformed(ActionEvent e) {
        // The first press while data is still arriving only calls abort(); once receiving has
        // stopped, a press disposes the dialog.
        if (receiver.isReceiving()) {
            receiver.abort();
        } else
            dispose();
    }
    
    /**
     * Listener callback for each line; linesReceived is the running count, so after the twelfth
     * line the status shows "12" followed by the resource text.
     */
    public void lineReceived(String str, int linesReceived) {
        listModel.addElement(str);
        elementAdded = true;
        lblStatus.setText(linesReceived + res.getString("FrameReceive_lblStatus_Text1"));
    }
    
    /**
     * Called when receiving has stopped
     */
    public void received(int resultCode, String message) {
        lblStatus.setText(message);
        // Closes the writer opened in the constructor.
        output.close();
        btnCancel.setText(res.getString("FrameReceive_btnCancel_Text"));
        this.repaint();
    }
    
    public void run() {
        // The flag is cleared before scrolling, so a line that arrives during the scroll sets it
        // again and is caught on the next pass.
        while (receiver.isReceiving()) {
            if (elementAdded) {
                elementAdded = false;
                listData.ensureIndexIsVisible(listModel.getSize() - 1);
            }
        }
        // One last scroll after receiving ends, so a line added after the final check in the loop
        // is still brought into view.
        listData.ensureIndexIsVisible(listModel.getSize() - 1);
    }
}
