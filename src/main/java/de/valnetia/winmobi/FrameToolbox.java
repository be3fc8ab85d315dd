/*
 * Shows a modal dialog with a tree describing the terminal at the project's address: the root
 * holds its version reply or a fallback text, and the children list its RAM and flash directories
 * with their free sizes. All queries go through a MultiConnection built over the project's serial
 * connection. refreshDirectory() rebuilds the tree on construction and again each time the button
 * is pressed. Nothing is sent once the dialog is closed.
 */
package de.valnetia.winmobi;

import de.valnetia.serial.DataSender;
import de.valnetia.serial.MultiConnection;
import de.valnetia.serial.SerialConnection;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class FrameToolbox extends JDialog {
    
    static ResourceBundle res = ResourceBundle.getBundle("de.valnetia.winmobi.Res");
    JPanel panel1 = new JPanel();
    JTree treeMobida = new JTree();
    JScrollPane jScrollPane1 = new JScrollPane();
    FlowLayout flowLayout1 = new FlowLayout();
    JButton btnRefreshMobida = new JButton();
    DefaultMutableTreeNode treeRoot = new DefaultMutableTreeNode();
    DefaultTreeModel treeModel = new DefaultTreeModel(treeRoot);
    SerialConnection serCon;
    MultiConnection termCon;
    MacroProject macroProject;
    /**
     * Terminal address taken from the project and passed to every query in refreshDirectory().
     */
    char mobidaAddr;
    
    public FrameToolbox(Frame frame, MacroProject mp) {
        super(frame, "", true);
        this.macroProject = mp;
        mobidaAddr = mp.mobidaAddr;
        serCon = mp.serialConnection;
        // Each dialog wraps the project's shared serial connection in a fresh MultiConnection.
        termCon = new MultiConnection(serCon);
        
        try {
            jbInit();
            refreshDirectory();
            pack();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Although declared after the constructor, this field is initialised before the constructor
     * body runs, so jbInit() finds it set.
     */
    BorderLayout borderLayout1 = new BorderLayout();
    
    void jbInit() throws Exception {
        panel1.setLayout(flowLayout1);
        this.getContentPane().setLayout(borderLayout1);
        btnRefreshMobida.setMnemonic('A');
        btnRefreshMobida.setText(res.getString("FrameToolbox_btnRefreshMobida_Text"));
        btnRefreshMobida.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnRefreshMobida_actionPerformed(e);
            }
        });
        this.addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                this_windowClosing(e);
            }
        });
        treeMobida.setAutoscrolls(true);
        treeMobida.setMinimumSize(new Dimension(200, 140));
        treeMobida.setCellRenderer(null);
        treeMobida.setModel(treeModel);
        this.setTitle(res.getString("FrameToolbox_Title"));
        jScrollPane1.setPreferredSize(new Dimension(300, 403));
        this.getContentPane().add(panel1, BorderLayout.SOUTH);
        panel1.add(btnRefreshMobida, null);
        this.getContentPane().add(jScrollPane1, BorderLayout.CENTER);
        jScrollPane1.getViewport().add(treeMobida, null);
    }
    
    void refreshDirectory() {
        // The result code picks the root label: SEND_OK uses the terminal's reply, SEND_EXCEPTION
        // and any other code each use their own resource text.
        int result = termCon.getTermVersion(mobidaAddr);
        
        // SEND_OK: terminal answered, SEND_EXCEPTION: unknown terminal
        String ver;
        if (result == DataSender.SEND_OK)
            ver = termCon.getReceived();
        else if (result == DataSender.SEND_EXCEPTION)
            ver = res.getString("FrameToolbox_unbekanntes_Terminal");
        else
            ver = res.getString("FrameToolbox_kein_Terminal");
        
        // Clearing the old children first keeps repeated refreshes from stacking duplicate RAM and
        // FLASH nodes.
        treeRoot.removeAllChildren();
        treeRoot.setUserObject(ver);
        
        // Display the directory if possible
        if ((result == DataSender.SEND_OK) || (result == DataSender.SEND_EXCEPTION)) {
            Vector directory = new Vector();
            
            // RAM Directory
            result = termCon.getFileDirectory(mobidaAddr, directory);
            
            if (result == DataSender.SEND_OK) {
                MultiConnection.RamSize ramSize = new MultiConnection.RamSize();
                // The node label joins "RAM " with the text of the size object filled here.
                termCon.getFreeRam(mobidaAddr, ramSize);
                DefaultMutableTreeNode t = new DefaultMutableTreeNode("RAM " + ramSize.toString());
                for (int i = 0; i < directory.size(); i++) {
                    t.add(new DefaultMutableTreeNode(directory.get(i)));
                }
                
                // A node with no entries is a leaf; the placeholder child gives it something to
                // show when expanded.
                if (t.isLeaf())
                    t.add(new DefaultMutableTreeNode(res.getString("FrameToolbox__leer_")));
                
                treeRoot.add(t);
            }
            
            // Flash Directory
            result = termCon.getFlashDirectory(mobidaAddr, directory);
            
            // The flash node is added only when its own query succeeds, so the tree may hold both,
            // one or neither directory node.
            if (result == DataSender.SEND_OK) {
                MultiConnection.FlashSize flashSize = new MultiConnection.FlashSize();
                termCon.getFreeFlash(mobidaAddr, flashSize);
                DefaultMutableTreeNode t = new DefaultMutableTreeNode("FLASH " + flashSize.toString());
                for (int i = 0; i < directory.size(); i++) {
                    t.add(new DefaultMutableTreeNode(directory.get(i)));
                }
                
                if (t.isLeaf())
                    t.add(new DefaultMutableTreeNode(res.getString("FrameToolbox_leer")));
                
                treeRoot.add(t);
            }
        }
        
        // reload() tells the tree the structure changed after children were removed and added
        // outside the model.
        treeModel.reload();
        // Row 0 is the root; once it is expanded, row 1 is RAM and row 2 is FLASH. Row 2 is
        // expanded before row 1 because expanding RAM first would push FLASH down: with three RAM
        // entries it would move to row 5. When a row does not exist, expandRow() has no effect.
        treeMobida.expandRow(0);
        treeMobida.expandRow(2);
        treeMobida.expandRow(1);
        
        this.repaint();
        
    }
    
    
    void btnRefreshMobida_actionPerformed(ActionEvent e) {
        refreshDirectory();
    }
    
    /**
     * Does nothing, so closing the window follows the dialog's default close operation.
     */
    void this_windowClosing(WindowEvent e) {
    }
}
