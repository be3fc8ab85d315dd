/*
 * Swing panel for choosing a macro project. It lists the project subdirectories of a macro
 * directory and shows the selected project's title and comment below the list. setMacroDirectory()
 * fills the list, and each selection change copies the chosen MacroProject's fields into the text
 * controls. A double-click on the list is passed on as a mouse event of the panel itself, so code
 * that listens on the panel can react to it. FocusGrabber and MyCellRenderer are helpers for
 * keyboard focus and for drawing list entries with an icon.
 */
package de.valnetia.winmobi;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;

public class PanelChooseProject extends JPanel {
   static ResourceBundle res = ResourceBundle. getBundle("de.valnetia.winmobi.Res");
   BorderLayout borderLayout1 = new BorderLayout();
   JScrollPane jScrollPane1 = new JScrollPane();
   JList listProject = new JList();
   JTextArea editComment = new JTextArea();
   JLabel lblTitle = new JLabel();
   JTextField editTitle = new JTextField();
   JPanel pnlAllgemein = new JPanel();
   JLabel lblComment = new JLabel();
   JScrollPane pnlComment = new JScrollPane();
   GridBagLayout gridBagLayout1 = new GridBagLayout();
   /**
    * Loaded in jbInit. The list cells use the renderer's own copy of the same image.
    */
   ImageIcon imageProject;

   /**Construct the panel*/
   public PanelChooseProject() {
      // Any exception from jbInit is only printed. The panel then stays partly built, with the
      // remaining setup steps skipped.
      try {
         jbInit();
      }
      catch(Exception ex) {
         ex.printStackTrace();
      }
   }
   /**Component initialization*/
   void jbInit() throws Exception {
      imageProject = new ImageIcon(FrameOpenProject.class.getResource("images/project.gif"));
      setLayout(borderLayout1);
      editComment.setWrapStyleWord(true);
      editComment.setLineWrap(true);
      editComment.setBorder(null);
      lblTitle.setText(res.getString("lblTitle_Text"));
      editTitle.setBorder(BorderFactory.createEtchedBorder());
      pnlAllgemein.setLayout(gridBagLayout1);
      lblComment.setText(res.getString("lblComment_Text"));
      listProject.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
          listProject_valueChanged(e);
        }
      });
      listProject.addMouseListener(new java.awt.event.MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
          listProject_mouseClicked(e);
        }
      });
      // With single selection, getSelectedProject() refers to at most one entry.
      listProject.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);


      pnlAllgemein.setBorder(BorderFactory.createEtchedBorder());
      pnlComment.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
      pnlComment.setBorder(BorderFactory.createEtchedBorder());

      this.add(jScrollPane1, BorderLayout.CENTER);
      this.add(pnlAllgemein, BorderLayout.SOUTH);
      pnlAllgemein.add(editTitle, new GridBagConstraints(1, 0, 1, 1, 1  , 0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 15, 0, 6), 339, 0));
      pnlAllgemein.add(lblTitle, new GridBagConstraints(0, 0, 1, 1, 0, 0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 7, 0, 43), 0, 0));
      pnlAllgemein.add(pnlComment, new GridBagConstraints(1, 1, 1, 1, 1, 0
            ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(6, 15, 0, 6), 338, 86));
      pnlAllgemein.add(lblComment, new GridBagConstraints(0, 1, 1, 1, 0, 0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(7, 7, 0, 0), 0, 0));
      // Without these two viewport adds, the comment area and the list would not appear inside
      // their scroll panes.
      pnlComment.getViewport().add(editComment, null);
      jScrollPane1.getViewport().add(listProject, null);

   }


   public void setEditable(boolean edit) {
      editComment.setEditable(edit);
      editTitle.setEditable(edit);
      // A null background lets the editable text area fall back to its inherited colour. Read-only
      // mode borrows the label background so the area looks like plain text.
      editComment.setBackground(edit ? null : UIManager.getColor("Label.background"));
   }


   public void setMacroDirectory (File macroDirectory) {
      DefaultListModel listModell = new DefaultListModel();
      // listFiles() returns null when the path is not a readable directory. The loop guard then
      // leaves the model empty.
      File[] list = macroDirectory.listFiles();
      for (int i = 0; list != null && i < list.length; i++) {
         if (list[i].isDirectory()) {
            // A subdirectory counts as a project only if it holds a .prj file with its own name.
            // For example, "alpha/alpha.prj" is added, while "beta" without "beta.prj" is skipped.
            File f = new File(list[i],list[i].getName()+ ".prj");
            if (f.exists()) {
               listModell.addElement(new MacroProject(f.getAbsolutePath()));
            }
         }
      }
      listProject.setModel(listModell);
      listProject.setCellRenderer(new MyCellRenderer());
      // Selecting the first entry fires listProject_valueChanged, which fills the title and
      // comment at once. With an empty list, no entry is selected.
      if (listModell.getSize()>0) listProject.setSelectedIndex(0);
   }

   public MacroProject getSelectedProject() {
      return ((MacroProject)listProject.getSelectedValue());
   }

   void listProject_valueChanged(ListSelectionEvent e) {
      MacroProject mp = getSelectedProject();
      // A null value means nothing is selected, for example after a new model is set, so both
      // fields are cleared.
      if (mp==null) {
         editComment.setText("");
         editTitle.setText("");
      }
      else {
         editComment.setText(mp.comment);
         editTitle.setText(mp.title);
      }
   }

   void listProject_mouseClicked(MouseEvent e) {
     // Re-dispatching the event through the panel's processMouseEvent reaches the panel's own
     // mouse listeners. Single clicks are not forwarded.
     if (e.getClickCount()>1) processMouseEvent(e);
   }


   public class FocusGrabber implements Runnable {
      private JComponent component;
      public FocusGrabber (JComponent component) {
         this.component = component;
      }
      public void run() {
         // Tries again every 100 ms until the component reports focus. Exceptions, including an
         // interrupted sleep, are ignored and the loop carries on.
         while (!component.hasFocus()) {
            try {
              component.grabFocus();
              Thread.sleep(100);
            } catch (Exception e) {;}
         }
      }
   }


   class MyCellRenderer extends DefaultListCellRenderer implements ListCellRenderer<Object> {
      ImageIcon imageProject = new ImageIcon(FrameOpenProject.class.getResource("images/project.gif"));

      public Component getListCellRendererComponent(JList list, Object value, int index,
                                                    boolean isSelected, boolean cellHasFocus) {
         // Keeps the default text, colours and selection look, and only adds the project icon.
         JLabel lbl = (JLabel) super.getListCellRendererComponent(list,value,
         index, isSelected, cellHasFocus);
         lbl.setIcon(imageProject);
         return lbl;
      }
   }

}
