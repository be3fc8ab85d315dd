/*
 * A modal dialog for editing the data records, and the items inside them, that a MacroParser has
 * parsed from a macro text, and for writing the result back into the text area. Init builds a tree
 * from the parser and remembers the line span the records filled when the dialog opened. Each
 * button changes the parser's record list through its insert, delete, move or rename methods, then
 * rebuilds the tree and reselects the affected entry. On OK, references in the text are rewritten
 * with the current record and item names, then the remembered line span is replaced with code
 * regenerated from every record. When a wizard definition is given, new entries always get data
 * type 67 and only items of that type can be deleted.
 */
package de.valnetia.winmobi;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

public class FrameEditRecords extends JDialog {
  static ResourceBundle res = ResourceBundle.getBundle("de.valnetia.winmobi.Res");


  JPanel panel1 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  /**
   * Invisible root of the tree; buildRecordTree fills it with record nodes whose children are item
   * nodes, each holding the parser's own objects as user objects.
   */
  DefaultMutableTreeNode treeRoot = new DefaultMutableTreeNode();
  DefaultTreeModel treeModel = new DefaultTreeModel(treeRoot) ;
  JScrollPane jScrollPane1 = new JScrollPane();
  JTree treeRecords = new JTree();
  JPanel pnlButtons = new JPanel();
  JButton btnCancel = new JButton();
  JButton btnEdit = new JButton();
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  JButton btnDelete = new JButton();
  JButton btnNew = new JButton();
  JButton btnUp = new JButton();
  JButton btnDown = new JButton();
  JPanel pnlOKCancel = new JPanel();
  JButton btnOK = new JButton();
  FlowLayout flowLayout1 = new FlowLayout();
  /**
   * Editor whose text is modified in place when OK is pressed.
   */
  JTextArea text;
  MacroParser macroParser;
  int firstLine = 1;
  int lastLine = 0;
  /**
   * Null when the dialog is opened without a wizard definition; a non-null value switches on the
   * wizard restrictions in updateButtons and btnNew_actionPerformed.
   */
  MacroWizardDef wizardDef;


  /**
   * Takes the text area from the wizard definition and keeps the definition, which turns on the
   * wizard restrictions.
   */
  public FrameEditRecords(Frame frame, MacroParser macroParser, MacroWizardDef wizardDef) {
    super(frame, "", true);
    this.macroParser = macroParser;
    this.text = wizardDef.text;
    this.wizardDef = wizardDef;
    Init();
  }
  /**
   * Opens without a wizard definition, so wizardDef stays null and every data type can be created
   * and deleted.
   */
  public FrameEditRecords(Frame frame, MacroParser macroParser, JTextArea text) {
    super(frame, "", true);
    this.macroParser = macroParser;
    this.text = text;
    Init();
  }

  private void Init() {
    try  {
      jbInit();
      updateRecords();
      // The span is read before any edit, so OK replaces the lines the records held at open even
      // after records were added, moved or deleted.
      if (this.macroParser.recordCount > 0) {
        firstLine = this.macroParser.dataRecord[0].firstLine;
        lastLine = this.macroParser.dataRecord[this.macroParser.recordCount-1].lastLine;
      }
      // Selecting the first row fires the selection listener, which sets the button states for it.
      if (treeRecords.getRowCount() > 0) {
        treeRecords.setSelectionRow(0);
      }
      pack();
     }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }
  /**
   * Builds the layout: tree in the centre, edit buttons on the right, OK and Cancel below.
   */
  void jbInit() throws Exception {
    panel1.setLayout(borderLayout1);
    this.setTitle(res.getString("FrameEditRecords_Title"));
    btnCancel.setPreferredSize(new Dimension(100, 27));
    btnCancel.setMnemonic('0');
    btnCancel.setText(res.getString("btnCancel_Text"));
    btnCancel.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnCancel_actionPerformed(e);
      }
    });
    treeRecords.setAutoscrolls(true);
    treeRecords.setMinimumSize(new Dimension(240, 0));
    treeRecords.setModel(treeModel);
    treeRecords.setRootVisible(false);
    treeRecords.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent e) {
        treeRecords_valueChanged(e);
      }
    });
    treeRecords.addKeyListener(new java.awt.event.KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        this_keyPressed(e);
      }
    });
    treeRecords.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        treeRecords_mouseClicked(e);
      }
    });
    // Expansion is allowed; collapse is vetoed by treeRecords_treeWillCollapse.
    treeRecords.addTreeWillExpandListener(new javax.swing.event.TreeWillExpandListener() {
      public void treeWillExpand(TreeExpansionEvent e) {
      }
      public void treeWillCollapse(TreeExpansionEvent e) throws ExpandVetoException {
        treeRecords_treeWillCollapse(e);
      }
    });
    btnEdit.setMnemonic('B');
    btnEdit.setText(res.getString("FrameEditRecords_btnEdit_Text"));
    btnEdit.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnEdit_actionPerformed(e);
      }
    });
    pnlButtons.setLayout(verticalFlowLayout1);
    btnDelete.setMnemonic('E');
    btnDelete.setText(res.getString("FrameEditRecords_btnDelete_Text"));
    btnDelete.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnDelete_actionPerformed(e);
      }
    });
    btnNew.setMnemonic('H');
    btnNew.setText(res.getString("FrameEditRecords_btnNew_Text"));
    btnNew.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnNew_actionPerformed(e);
      }
    });
    btnUp.setMnemonic('U');
    btnUp.setText(res.getString("FrameEditRecords_btnUp_Text"));
    btnUp.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnUp_actionPerformed(e);
      }
    });
    btnDown.setMnemonic('A');
    btnDown.setText(res.getString("FrameEditRecords_btnDown_Text"));
    btnDown.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnDown_actionPerformed(e);
      }
    });
    btnOK.setMaximumSize(new Dimension(100, 27));
    btnOK.setMinimumSize(new Dimension(100, 27));
    btnOK.setPreferredSize(new Dimension(100, 27));
    btnOK.setText(res.getString("btnOK_Text"));
    btnOK.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnOK_actionPerformed(e);
      }
    });
    pnlOKCancel.setLayout(flowLayout1);
    // Escape on either the tree or the dialog closes it without writing anything back.
    this.addKeyListener(new java.awt.event.KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        this_keyPressed(e);
      }
    });
    jScrollPane1.setMinimumSize(new Dimension(240, 240));
    this.getContentPane().add(panel1);
    panel1.add(jScrollPane1, BorderLayout.CENTER);
    panel1.add(pnlButtons, BorderLayout.EAST);
    pnlButtons.add(btnEdit, null);
    pnlButtons.add(btnNew, null);
    pnlButtons.add(btnDelete, null);
    pnlButtons.add(btnUp, null);
    pnlButtons.add(btnDown, null);
    panel1.add(pnlOKCancel, BorderLayout.SOUTH);
    pnlOKCancel.add(btnOK, null);
    pnlOKCancel.add(btnCancel, null);
    jScrollPane1.getViewport().add(treeRecords, null);
    // Enter anywhere in the dialog triggers OK.
    this.getRootPane().setDefaultButton(this.btnOK);
  }

  /**
   * Sets button states from the selection: i is the item index or -1 when a record or nothing is
   * selected, r is the record index or -1 when nothing is selected.
   */
  void updateButtons() {
    int i = getSelItemNr();
    int r = getSelRecordNr();
    btnEdit.setEnabled(r >= 0);
    // Delete is on whenever something is selected, and also when more than one record exists.
    btnDelete.setEnabled((this.macroParser.recordCount > 1) || (i < 0 && r >= 0) ||  (i >= 0));
    // Up needs a record that is not the first, or an item that is not the first in its record.
    btnUp.setEnabled((i < 0 && r > 0) || (i > 0));
    // Down needs a record that is not the last, or an item that is not the last in its record;
    // when i is -1 the second part is never evaluated against a missing record.
    btnDown.setEnabled((i < 0 && r >= 0 && r < this.macroParser.recordCount - 1) || (i >= 0 && i < this.macroParser.dataRecord[r].count - 1));
    // In wizard mode only items of data type 67 can be deleted; records and other items cannot.
    if ((this.wizardDef != null) && (i < 0 || this.macroParser.dataRecord[r].item[i].dataTyp != 67)) {
      btnDelete.setEnabled(false);
    }
  }

  /**
   * Rebuilds the whole tree from the parser, so it must be called after every change to the
   * parser's records.
   */
  void updateRecords() {
    this.macroParser.buildRecordTree(treeRoot);
    treeModel.reload(treeRoot);
    treeRecords.expandPath(new TreePath(treeRoot));
    // getRowCount is read again on each pass, so the rows revealed by expanding a node are
    // expanded as well, leaving every node open.
    for (int i = 0; i < treeRecords.getRowCount(); i++) {
      treeRecords.expandRow(i);
    }
    treeRecords.requestFocus();
    this.pack();
    updateButtons();
  }

  /**
   * Rebuilds the tree and selects the row whose user object is the given record or item; the match
   * is by identity, so the object must be the parser's own instance.
   */
  void updateRecords(Object itemRec) {
    updateRecords();
    for (int i = 0; i < treeRecords.getRowCount(); i++) {
      if (((DefaultMutableTreeNode)treeRecords.getPathForRow(i).getLastPathComponent()).getUserObject() == itemRec) {
        treeRecords.setSelectionRow(i);
        treeRecords.scrollRowToVisible(i);
        break;
      }
    }
  }

  void btnCancel_actionPerformed(ActionEvent e) {
    this.dispose();
  }

  // The tree always stays fully expanded.
  void treeRecords_treeWillCollapse(TreeExpansionEvent e) throws ExpandVetoException {
    throw new ExpandVetoException(e);
  }

  /**
   * Opens the item or record editor for the selected node and then tells the parser about a
   * changed name.
   */
  void btnEdit_actionPerformed(ActionEvent e) {
    FrameEditRecItem dlg = null;
    if (treeRecords.getSelectionRows().length > 0) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)treeRecords.getSelectionPath().getLastPathComponent();
      if (node.getUserObject() instanceof MacroParser.DataItem) {
        MacroParser.DataItem item = (MacroParser.DataItem)node.getUserObject();
        String oldBez = item.itemBez;
        dlg = new FrameEditRecItem((Frame)this.getOwner(), this.macroParser, item, this.wizardDef);
        Dimension dlgSize = dlg.getPreferredSize();
        Dimension frmSize = this.getSize();
        Point loc = this.getLocation();
        // Centres the editor over this dialog: with this dialog 400 wide at x 100 and an editor
        // 200 wide, x becomes (400-200)/2+100 = 200.
        dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
        dlg.show();
        // The name is compared with the one before editing, ignoring case; only a real change
        // leads to a rename, and items of type 67 are never renamed.
        if (item.dataTyp != 67 && !oldBez.equalsIgnoreCase(item.itemBez)) {
          this.macroParser.renameItem(item,oldBez);
        }
      }
      if (node.getUserObject() instanceof MacroParser.DataRecord) {
        MacroParser.DataRecord rec = (MacroParser.DataRecord)node.getUserObject();
        String oldBez = rec.recordBez;
        dlg = new FrameEditRecItem((Frame)this.getOwner(), this.macroParser, rec, this.wizardDef);
        Dimension dlgSize = dlg.getPreferredSize();
        Dimension frmSize = this.getSize();
        Point loc = this.getLocation();
        dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
        dlg.show();
        if (!oldBez.equalsIgnoreCase(rec.recordBez)) {
          this.macroParser.renameRecord(rec,oldBez);
        }
      }
      // Reloads only the edited node so its new label shows without rebuilding the tree.
      treeModel.reload(node);
    }
  }

  void treeRecords_mouseClicked(MouseEvent e) {
    // A double click opens the editor only when it lands on the row that is already selected.
    if (e.getClickCount() == 2 && treeRecords.getSelectionPath().equals(treeRecords.getPathForLocation(e.getX(), e.getY()))) {
      btnEdit_actionPerformed(null);
    }
  }

  /**
   * Any failure, such as having no selection, returns -1.
   */
  int getSelItemNr() {
    try {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)treeRecords.getSelectionPath().getLastPathComponent();
      return (node.getUserObject() instanceof MacroParser.DataItem) ? ((MacroParser.DataItem)node.getUserObject()).itemNr : -1;
    } catch (Exception e) {
      return -1;
    }
  }
  int getSelRecordNr() {
    try {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)treeRecords.getSelectionPath().
                                                   getLastPathComponent();
      // A user object that is neither an item nor a record fails the cast, and the method then
      // returns -1.
      return (node.getUserObject() instanceof MacroParser.DataItem) ?
             ((MacroParser.DataItem)node.getUserObject()).recordNr :
             ((MacroParser.DataRecord)node.getUserObject()).recordNr;
    } catch (Exception e) {
      return -1;
    }
  }

  /**
   * Asks for a data type (always 67 in wizard mode); only non-negative values go on, 0 creates a
   * record and any other value creates an item of that type.
   */
  void btnNew_actionPerformed(ActionEvent e) {
    FrameEditRecItem dlg = null;
    byte typ = (this.wizardDef == null) ? FrameItemTyp.getTyp((Frame)this.getOwner()) : (byte) 67;
    if (typ >= 0) {
      if (typ == 0) {
        if (this.macroParser.recordCount == MacroParser.MAXDATARECS) {
          JOptionPane.showMessageDialog(this,
            res.getString("FrameEditRecords_Nur_maximal") + MacroParser.MAXDATARECS +
            res.getString("FrameEditRecords_Datensaetze_sind"), res.getString("Fehler"),
            JOptionPane.ERROR_MESSAGE);
        }
        else {
          MacroParser.DataRecord rec = new MacroParser.DataRecord();
          // The new record goes right after the selected record or after the record of the
          // selected item; with nothing selected this is -1 + 1, so the record goes first.
          rec.recordNr = getSelRecordNr() + 1;
          rec.recordBez = "";
          if (rec.recordNr > 0) {
            rec.firstLine = this.macroParser.dataRecord[rec.recordNr-1].lastLine + 1;
            rec.lastLine = rec.firstLine - 1;
          }
          else {
            rec.firstLine = 1;
            rec.lastLine = 0;
          }
          dlg = new FrameEditRecItem((Frame)this.getOwner(), this.macroParser, rec, this.wizardDef);
          Dimension dlgSize = dlg.getPreferredSize();
          Dimension frmSize = this.getSize();
          Point loc = this.getLocation();
          dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
          dlg.show();
          // The record is added only if the editor left it a name; otherwise the new record is
          // dropped.
          if (rec.recordBez.length() > 0) {
            this.macroParser.insertRecord(rec);
            updateRecords(rec);
          }
        }
      }
      else {
        // At most 20 items are allowed per record. The new item goes after the selected item, or
        // at position 0 when a record is selected. Without a selected record it has no place.
        if (getSelRecordNr() < 0) {
          // No record is selected, so the item has nowhere to go.
          Toolkit.getDefaultToolkit().beep();
        }
        else if (this.macroParser.dataRecord[getSelRecordNr()].count == MacroParser.MAXDATAITEMS) {
          JOptionPane.showMessageDialog(this,
            res.getString("FrameEditRecords_Nur_maximal") + MacroParser.MAXDATAITEMS +
            res.getString("FrameEditRecords_Felder_sind_erlaubt_"),
            res.getString("Fehler"), JOptionPane.ERROR_MESSAGE);
        }
        else {
          MacroParser.DataItem item = new MacroParser.DataItem();
          item.recordNr = getSelRecordNr();
          // The new item index is the selected item's index plus one, or 0 when a record itself is
          // selected, since getSelItemNr then returns -1.
          item.itemNr = getSelItemNr() + 1;
          item.itemBez = "";
          item.dataTyp = typ;
          dlg = new FrameEditRecItem((Frame)this.getOwner(), this.macroParser, item, this.wizardDef);
          Dimension dlgSize = dlg.getPreferredSize();
          Dimension frmSize = this.getSize();
          Point loc = this.getLocation();
          dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
          dlg.show();
          // The item is added only if it got a name or a data string in the editor.
          if (item.itemBez.length() > 0 || item.dataStr.length() > 0) {
            this.macroParser.insertItem(item);
            updateRecords(item);
          }
        }
      }
    }
  }
  /**
   * Shifts recorded on one line: each entry holds a column and how many characters a replacement
   * there added (positive) or removed (negative).
   */
  static class LineOffset {
    int pos[] = new int[10];
    int offset[] = new int[10];
    int count = 0;
    void add(int pos, int offset) {
      this.pos[count] = pos;
      this.offset[count] = offset;
      count++;
    }
    /**
     * Sums the shifts of every entry at a column strictly to the left of pos, so a replacement
     * never counts its own shift.
     */
    int getOffset(int pos) {
      int off = 0;
      for (int i = 0; i < count; i++) {
        if (this.pos[i] < pos) {
          off += offset[i];
        }
      }
      return off;
    }
  }
  // Per line, the column shifts caused by replacements already made in the text.
  static class LineOffsets extends TreeMap {
    /**
     * Records the shift of a replacement at pos and returns the shift already caused at that
     * column. Example on one line: a replacement at column 3 that grows 4 to 7 characters returns
     * 0; a later one at column 10 returns 3.
     */
    int getOffset(int line, int pos, int offset) {
      LineOffset l = (LineOffset)this.get(new Integer(line));
      if (l == null) {
        l = new LineOffset();
      }
      l.add(pos,offset);
      this.put(new Integer(line), l);
      return l.getOffset(pos);
    }
  }
  /**
   * Filled while OK rewrites references, so later replacements on the same line land on the
   * shifted text; the dialog is disposed right after.
   */
  LineOffsets lineOffsets = new LineOffsets();

  /**
   * Rewrites every reference to an item with its current name; only the new record and item names
   * are used, uppercased and joined with a dot, for the lookup.
   */
  void renameItemRefs(String recName, String name, String newRecName, String newName) {
    MacroParser.Variable v = this.macroParser.variableList.getVar(newRecName.toUpperCase() + '.' + newName.toUpperCase());
    if (v != null) {
      // An ambiguous item name is written qualified with its record name.
      if (v.isAmbiguous) {
        newName = newRecName + '.' + newName;
      }
      for (int i = 0; i < v.refs.size(); i++) {
        MacroParser.Ref r = (MacroParser.Ref)v.refs.get(i);
        try {
          // The offset is taken before the replacement, so it covers only the earlier replacements
          // on this line to the left.
          int offset = this.lineOffsets.getOffset(r.lineNr, r.colStartNr, newName.length() - r.colLength);
          // Reference lines are 1-based, while getLineStartOffset counts from 0.
          int start = this.text.getLineStartOffset(r.lineNr-1) + r.colStartNr + offset; // Wert aus Programmcode
          this.text.replaceRange(newName, start, start + r.colLength);
        } catch (Exception e) {}
      }
    }
  }

  /**
   * Same rewrite as renameItemRefs for record names, looked up by the uppercased new name in the
   * record list.
   */
  void renameRecordRefs(String recname, String newName) {
    MacroParser.Variable v = (MacroParser.Variable)this.macroParser.recordList.get(newName.toUpperCase());
    if (v != null) {
      for (int i = 0; i < v.refs.size(); i++) {
        MacroParser.Ref r = (MacroParser.Ref)v.refs.get(i);
        try {
          int offset = this.lineOffsets.getOffset(r.lineNr, r.colStartNr, newName.length() - r.colLength);
          int start = this.text.getLineStartOffset(r.lineNr-1) + r.colStartNr + offset; // Wert aus Programmcode
          this.text.replaceRange(newName, start, start + r.colLength);
        } catch (Exception e) {}
      }
    }
  }

  /**
   * Rewrites references first and then replaces the records' lines; the references keep the
   * positions of the text as opened, which removing lines would shift.
   */
  void btnOK_actionPerformed(ActionEvent e) {
    // Turns the 1-based firstLine and lastLine into the 0-based line indexes of the text area.
    int lineOffset = 1;
    StringBuffer lines = new StringBuffer();
    try {
      for(int r=0; r<this.macroParser.recordCount; r++) {
        MacroParser.DataRecord rec = this.macroParser.dataRecord[r];
        // A record with no original name gets its current one, so references are then rewritten
        // with the same name.
        if (rec.orgBez == null) {
          rec.orgBez = rec.recordBez;
        }
        if (rec.orgBez != null) {
          renameRecordRefs(rec.orgBez, rec.recordBez);
        }
        for (int i = 0; i < rec.count; i++) {
          MacroParser.DataItem item = rec.item[i];
          if (rec.orgBez == null) {
            rec.orgBez = rec.recordBez;
          }
          if (item.orgBez == null) {
             item.orgBez = item.itemBez;
          }
          // Items of data type 67 have no references rewritten.
          if (item.dataTyp != 67 && item.orgBez != null) {
            renameItemRefs(rec.orgBez, item.orgBez, rec.recordBez, item.itemBez);
          }
        }
      }

      // Removes everything from the start of firstLine up to the start of the line after lastLine,
      // or up to the end when lastLine is the text's last line, then inserts the regenerated code
      // at the same place. With no records at open, firstLine 1 and lastLine 0 make the range
      // empty, so the code is inserted at the top.
      int start = this.text.getLineStartOffset(this.firstLine-lineOffset);
      int end = (this.lastLine < this.text.getLineCount()) ? this.text.getLineStartOffset(this.lastLine-lineOffset+1) : this.text.getDocument().getLength();
      this.text.getDocument().remove(start, end - start);
      for(int i=0; i<this.macroParser.recordCount; i++) {
        MacroParser.DataRecord rec = this.macroParser.dataRecord[i];
        lines.append(rec.toCode());
      }
      // Every record's code goes at the old start, in the current record order.
      this.text.insert(lines.toString(), start);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    // Runs even after an exception in the rewrite, so the dialog always closes.
    this.dispose();
  }

  void this_keyPressed(KeyEvent e) {
    if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
      this.dispose();
    }
  }

  /**
   * Deletes the selected item or record, then selects the entry that now fills its place, or the
   * nearest one before it.
   */
  void btnDelete_actionPerformed(ActionEvent e) {
    int itemNr = getSelItemNr();
    int recordNr = getSelRecordNr();
    if (itemNr >= 0) {
      this.macroParser.deleteItem(this.macroParser.dataRecord[recordNr].item[itemNr]);
      // The last item of its record was deleted: selection moves to the next record, or stays in
      // the last record when none follows.
      if (itemNr >= this.macroParser.dataRecord[recordNr].count) { //der letzte gelöscht worden
        recordNr++;
        if (recordNr >= this.macroParser.recordCount) {
          // Example: with two records, deleting item 2 of record 1 leaves count 2, so recordNr
          // becomes 2, and item 1 of record 1 is selected.
          itemNr = this.macroParser.dataRecord[recordNr - 1].count - 1;
          if (itemNr < 0) {
            updateRecords(this.macroParser.dataRecord[recordNr-1]);
          }
          else {
            updateRecords(this.macroParser.dataRecord[recordNr-1].item[itemNr]);
          }
        }
        else {
          updateRecords(this.macroParser.dataRecord[recordNr]);
        }
      }
      else {
        // A later item moved into the deleted slot, so the same index selects it.
        updateRecords(this.macroParser.dataRecord[recordNr].item[itemNr]);
      }
    }
    else {
      if (recordNr >= 0) {
        this.macroParser.deleteRecord(this.macroParser.dataRecord[recordNr]);
        // The last record was deleted: the previous record's last item is selected, or that record
        // when it has no items.
        if (recordNr >= this.macroParser.recordCount) { //der letzte gelöscht worden
          recordNr--;
          if (recordNr < 0) {
            // No records remain, so the tree is rebuilt with nothing selected.
            updateRecords();
          }
          else {
            itemNr = this.macroParser.dataRecord[recordNr].count - 1;
            if (itemNr < 0) {
              updateRecords(this.macroParser.dataRecord[recordNr]);
            }
            else {
              updateRecords(this.macroParser.dataRecord[recordNr].item[itemNr]);
            }
          }
        }
        else {
          // The following record moved into the deleted slot.
          updateRecords(this.macroParser.dataRecord[recordNr]);
        }
      }
    }
  }

  void treeRecords_valueChanged(TreeSelectionEvent e) {
    updateButtons();
  }

  /**
   * Moves the selected item within its record, or the selected record, one place up and reselects
   * it; updateButtons keeps this button disabled at the top and with no selection, so recordNr is
   * valid here.
   */
  void btnUp_actionPerformed(ActionEvent e) {
    int itemNr = getSelItemNr();
    int recordNr = getSelRecordNr();
    if (itemNr >= 0) {
      MacroParser.DataItem item = this.macroParser.dataRecord[recordNr].item[itemNr];
      this.macroParser.moveItem(item, true);
      updateRecords(item);
    }
    else {
      MacroParser.DataRecord rec = this.macroParser.dataRecord[recordNr];
      this.macroParser.moveRecord(rec, true);
      updateRecords(rec);
    }
  }

  /**
   * Same as btnUp_actionPerformed but one place down, guarded by the Down rules in updateButtons.
   */
  void btnDown_actionPerformed(ActionEvent e) {
    int itemNr = getSelItemNr();
    int recordNr = getSelRecordNr();
    if (itemNr >= 0) {
      MacroParser.DataItem item = this.macroParser.dataRecord[recordNr].item[itemNr];
      this.macroParser.moveItem(item, false);
      updateRecords(item);
    }
    else {
      MacroParser.DataRecord rec = this.macroParser.dataRecord[recordNr];
      this.macroParser.moveRecord(rec, false);
      updateRecords(rec);
    }
  }
}
