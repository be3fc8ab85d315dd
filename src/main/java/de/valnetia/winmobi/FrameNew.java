/*
 * A modal wizard that creates a macro project from a template and walks through five cards in a
 * CardLayout: choose template, project name, record editing, text entries and finish. Next on the
 * first card loads the chosen template into the shared MacroProject, and later cards edit that
 * same object. Finish saves it, while Cancel or closing the window clears its project file and
 * disposes the dialog. Each card change runs stateChanged, which updates the buttons, default
 * button, focus and title. The editText field, the listText list and lastMWT together keep the
 * selected text entry and the field in sync.
 */
package de.valnetia.winmobi;

import de.valnetia.util.LimitedDocument.LengthLimitedDocument;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.InputMethodEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.TreeSet;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.text.JTextComponent;

public class FrameNew extends JDialog {
	
	static ResourceBundle res = ResourceBundle.getBundle("de.valnetia.winmobi.Res");

  JPanel pnlNavigate = new JPanel();
  JButton btnPrev = new JButton();
  JButton btnNext = new JButton();
  JButton btnFinish = new JButton();
  JButton btnCancel = new JButton();
  MacroProject macroProject;
  JPanel pnlMain = new JPanel();
  JPanel pnlCards = new JPanel();
  JPanel pnlFinish = new JPanel();
  JTextField editProjectname = new JTextField();
  JLabel lblProject = new JLabel();
  CardLayout cardLayout = new CardLayout();
  JLabel jLabel1 = new JLabel();
  JPanel pnlProjekt = new JPanel();
  JPanel pnlOpen = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  BorderLayout borderLayout2 = new BorderLayout();
  JLabel imageControl = new JLabel();
  ImageIcon imageMobidasKl;
  JLabel jLabel2 = new JLabel();
  /**
   * Attached to editProjectname, so focus cannot leave an empty or already existing project name.
   */
  InputVerifier newInputVerifier = new NewInputVerifier(this);
  PanelChooseProject pnlChoose = new PanelChooseProject();

  File templateDirectory;
  BorderLayout borderLayout3 = new BorderLayout();
  JLabel lblVorlage = new JLabel();
  JPanel pnlText = new JPanel();
  JLabel jLabel3 = new JLabel();
  JLabel jLabel4 = new JLabel();
  JLabel lblTextDescription = new JLabel();
  JTextField editText = new JTextField();
  JScrollPane jScrollPane1 = new JScrollPane();
  JPanel pnlVar = new JPanel();
  JLabel jLabel5 = new JLabel();
  JButton btnEditRecords = new JButton();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  GridBagLayout gridBagLayout2 = new GridBagLayout();
  GridBagLayout gridBagLayout3 = new GridBagLayout();
  Border border1;
  JList listText = new JList();
  /**
   * The text entry the field currently shows and writes edits back to; null while no list entry is
   * selected.
   */
  MacroWizardText lastMWT;
  JLabel lblText = new JLabel();
  /**
   * Starts with both limits at zero; listText_valueChanged resets the maximum to the selected
   * entry's maxLength.
   */
  LengthLimitedDocument editTextDocument = new LengthLimitedDocument(0, 0);
  JLabel statusBar = new JLabel();
  GridBagLayout gridBagLayout4 = new GridBagLayout();

  public FrameNew(Frame frame, MacroProject macroProject, File templateDirectory) {
    super(frame, "", true);
    this.macroProject = macroProject;
    this.templateDirectory = templateDirectory;
    try {
      jbInit();
      // The length-limited document and its listener are installed only after jbInit, so the text
      // set in jbInit never reaches editText_docChanged.
      editText.setDocument(editTextDocument);
      editText.getDocument().addDocumentListener(new MyDocumentListener() {
        public void docChanged(DocumentEvent e) {
          editText_docChanged(e);
        }});
      // The first card added in jbInit is the template chooser, which is where the wizard always
      // starts.
      cardLayout.first(pnlCards);
      stateChanged();
      pnlChoose.setMacroDirectory(templateDirectory);
      pack();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  void jbInit() throws Exception {
    imageMobidasKl = new ImageIcon(FrameWinMobi_AboutBox.class.getResource("mobida/mobidaskl.gif"));
    border1 = BorderFactory.createEmptyBorder(5, 5, 0, 0);
    btnPrev.setMnemonic('Z');
    btnPrev.setText(res.getString("FrameNew_btnPrev_Text"));
    btnPrev.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnPrev_actionPerformed(e);
      }
    });
    btnNext.setMnemonic('W');
    btnNext.setText(res.getString("FrameNew_btnNext_Text"));
    btnNext.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnNext_actionPerformed(e);
      }
    });
    this.setResizable(false);
    this.setModal(true);
    this.setTitle(res.getString("FrameNew_Title"));
    this.getContentPane().setLayout(borderLayout2);
    btnFinish.setMnemonic('F');
    btnFinish.setText(res.getString("FrameNew_btnFinish_Text"));
    btnFinish.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnFinish_actionPerformed(e);
      }
    });
    btnCancel.setText(res.getString("btnCancel_Text"));
    // Lets Cancel take focus without running the project name verifier, so the wizard can be left
    // even while the name is rejected.
    btnCancel.setVerifyInputWhenFocusTarget(false);
    btnCancel.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnCancel_actionPerformed(e);
      }
    });
    // Closing the window cancels too; otherwise the template loaded by Next stays the project.
    this.addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(java.awt.event.WindowEvent e) {
        btnCancel_actionPerformed(null);
      }
    });
    pnlCards.setLayout(cardLayout);
    lblProject.setText(res.getString("FrameNew_lblProject_Text"));
    jLabel1.setAlignmentY((float) 0.0);
    jLabel1.setText(res.getString("FrameNew_jLabel1_Text"));
    jLabel1.setVerticalAlignment(SwingConstants.TOP);
    pnlProjekt.setLayout(gridBagLayout1);
    pnlMain.setLayout(borderLayout1);
    imageControl.setBorder(BorderFactory.createEtchedBorder());
    imageControl.setIcon(imageMobidasKl);
    jLabel2.setText(res.getString("FrameNew_jLabel2_Text"));
    // Only the project name field is verified; the other cards accept any input.
    editProjectname.setInputVerifier(newInputVerifier);
    pnlOpen.setLayout(borderLayout3);
    lblVorlage.setBorder(border1);
    lblVorlage.setText(res.getString("FrameNew_lblVorlage_Text"));
    pnlText.setLayout(gridBagLayout2);
    jLabel3.setText(res.getString("FrameNew_jLabel3_Text"));
    jLabel4.setText(res.getString("FrameNew_jLabel4_Text"));
    lblTextDescription.setText(res.getString("FrameNew_lblTextDescription_Text"));
    editText.setFont(new java.awt.Font("Monospaced", 0, 12));
    editText.setText("===Mobida Demo==");
    editText.addKeyListener(new java.awt.event.KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        editText_keyPressed(e);
      }
    });
    editText.addInputMethodListener(new java.awt.event.InputMethodListener() {
      public void caretPositionChanged(InputMethodEvent e) {
      }
      public void inputMethodTextChanged(InputMethodEvent e) {
        editText_inputMethodTextChanged(e);
      }
    });
    editText.addFocusListener(new java.awt.event.FocusAdapter() {
      public void focusLost(FocusEvent e) {
        editText_focusLost(e);
      }
    });
    pnlVar.setLayout(gridBagLayout3);
    jLabel5.setText(res.getString("FrameNew_jLabel5_Text"));
    btnEditRecords.setText(res.getString("FrameNew_btnEditRecords_Text"));
    btnEditRecords.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnEditRecords_actionPerformed(e);
      }
    });
    listText.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        listText_valueChanged(e);
      }
    });
    lblText.setText("1 von 16 Zeichen");
    statusBar.setText(" ");
    pnlFinish.setLayout(gridBagLayout4);
    pnlMain.setPreferredSize(new Dimension(640, 366));
    this.getContentPane().add(pnlMain, BorderLayout.CENTER);
    pnlMain.add(pnlCards, BorderLayout.CENTER);
    pnlOpen.add(pnlChoose, BorderLayout.CENTER);
    pnlOpen.add(lblVorlage, BorderLayout.NORTH);
    pnlCards.add(pnlOpen, "pnlOpen");
    pnlCards.add(pnlProjekt, "pnlProjekt");
    pnlProjekt.add(lblProject, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
      GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 237, 0), 0, 0));
    pnlProjekt.add(editProjectname, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
      GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 237, 8), 188, 0));
    pnlCards.add(pnlVar, "pnlVar");
    pnlVar.add(jLabel5, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
      , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 6), 0, 0));
    pnlVar.add(btnEditRecords, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
      , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(7, 5, 113, 6), 0, 0));
    pnlVar.add(statusBar, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0
      , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 72, 0), 0, 0));
    pnlCards.add(pnlText, "pnlText");
    pnlText.add(jLabel4, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
      GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 6), 0, 0));
    pnlText.add(jLabel3, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0,
      GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 6), 0, 0));
    pnlText.add(lblTextDescription, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0,
      GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(9, 5, 0, 6), 0, 0));
    pnlText.add(jScrollPane1, new GridBagConstraints(0, 4, 2, 1, 1.0, 1.0
      , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 4), 307, 144));
    pnlText.add(editText, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0
      , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 4), 195, 0));
    pnlText.add(lblText, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0
      , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    jScrollPane1.getViewport().add(listText, null);
    pnlCards.add(pnlFinish, "pnlFinish");
    pnlFinish.add(jLabel2, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
      , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 43), 0, 0));
    pnlFinish.add(jLabel1, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
      , GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
    pnlMain.add(imageControl, BorderLayout.WEST);
    this.getContentPane().add(pnlNavigate, BorderLayout.SOUTH);
    pnlNavigate.add(btnPrev, null);
    pnlNavigate.add(btnNext, null);
    pnlNavigate.add(btnFinish, null);
    pnlNavigate.add(btnCancel, null);
  }

  /**
   * Walks the component tree depth first and focuses the first component that can take focus and
   * has key bindings, selecting its text if it is a text component; returns true to stop the
   * search.
   */
  boolean focusFirst(Component comp) {
    // Since Java 1.4 panels and labels count as focusable too; a field to start in has key bindings.
    if (comp.isFocusTraversable() && (!(comp instanceof JComponent) || ((JComponent) comp).getInputMap().allKeys() != null)) {
      comp.requestFocus();
      if (comp instanceof JTextComponent) {
        ((JTextComponent) comp).selectAll();
      }
      return true;
    }
    if (comp instanceof Container) {
      Container cont = (Container) comp;
      for (int i = 0; i < cont.getComponentCount(); i++) {
        if (focusFirst(cont.getComponent(i))) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Prev is off on the first card, Next and Finish swap on the last card, and Enter triggers
   * Finish there and Next elsewhere.
   */
  void stateChanged() {
    btnPrev.setEnabled(!pnlOpen.isVisible());
    btnNext.setEnabled(!pnlFinish.isVisible());
    btnFinish.setEnabled(pnlFinish.isVisible());
    getRootPane().setDefaultButton((pnlFinish.isVisible() ? btnFinish : btnNext));
    int ncomponents = pnlCards.getComponentCount();
    int i;
    // Finds the visible card to focus its first field and to number it in the title.
    for (i = 0; i < ncomponents; i++) {
      JPanel pnl = (JPanel) pnlCards.getComponent(i);
      if (pnl.isVisible()) {
        focusFirst(pnl);
        break;
      }
    }
    // The title shows the card's position against the card count, e.g. the third card as 3 and 5.
    setTitle(MessageFormat.format(res.getString("FrameNew_Title"), new Integer[] {
    		new Integer(i + 1), new Integer(ncomponents) }));
  }

  /**
   * Clearing the project file reference marks the project as not created before the dialog closes.
   */
  void btnCancel_actionPerformed(ActionEvent e) {
    macroProject.macroProjectFile = null;
    dispose();
  }

  /**
   * Builds a path relative to the working directory, e.g. the name demo gives
   * macros/demo/demo.prj; the verifier uses the same path to detect existing projects.
   */
  String getProjectname() {
    return "macros/" + editProjectname.getText() + "/" + editProjectname.getText() + ".prj";
  }

  void btnFinish_actionPerformed(ActionEvent e) {
    // Moving focus to the button first lets the focused field's InputVerifier reject it; the save
    // runs only if the button really holds focus.
    btnFinish.requestFocus();
    if (btnFinish.hasFocus()) {
      try {
        // Text replacement comes before saving, so both the project file and the macro source get
        // the edited texts.
        macroProject.macroWizardDef.replaceText();
        macroProject.save(getProjectname());
        macroProject.saveMacroSource(macroProject.macroWizardDef.text.getText());
      }
      catch (Exception ex) {
        // The wizard stays open, so the caller does not open a project that was not written.
        ex.printStackTrace();
        JOptionPane.showMessageDialog(this, res.getString("statusBar_Text_Speicherfehler") + macroProject.macroSourceFile.getName(), res.getString("Fehler"), JOptionPane.ERROR_MESSAGE);
        return;
      }
      dispose();
    }
  }

  void btnNext_actionPerformed(ActionEvent e) {
    // Same focus check as Finish: a rejected project name keeps focus, and the card does not
    // change.
    btnNext.requestFocus();
    if (btnNext.hasFocus()) {
      if (pnlOpen.isVisible()) {
        // Only leaving the template card loads anything; title and comment come from the chooser
        // and the project name is prefilled from the template's file root.
        macroProject.load(pnlChoose.getSelectedProject().macroProjectFile.getPath());
        macroProject.title = pnlChoose.editTitle.getText();
        macroProject.comment = pnlChoose.editComment.getText();
        editProjectname.setText(macroProject.macroFileRoot);
        try {
          macroProject.macroWizardDef.loadText();
          // A live view over textList rather than a copy, so entries changed through lastMWT show
          // up after a repaint.
          ListModel model = new AbstractListModel() {
            public int getSize() {
              return macroProject.macroWizardDef.textList.size();
            }

            public Object getElementAt(int i) {
              return macroProject.macroWizardDef.textList.get(i);
            }
          };
          listText.setModel(model);
          // Forgets the entry of any earlier template, so later edits go only to entries of the
          // list just loaded.
          lastMWT = null;
          editText.enable();
          // An empty template has no entry to edit, so the field is disabled instead of selecting
          // index 0.
          if (model.getSize() > 0) {
            listText.setSelectedIndex(0);
          }
          else {
              editText.disable();
          }
        }
        catch (Exception ex) {
          // The wizard stays on the template card, where another template can be chosen.
          JOptionPane.showMessageDialog(this, res.getString("statusBar_Text_Error") + ex.getLocalizedMessage(), res.getString("Fehler"), JOptionPane.ERROR_MESSAGE);
          return;
        }
      }
      cardLayout.next(pnlCards);
      stateChanged();
    }
  }

  /**
   * Prev uses the same focus check as Next, so an invalid project name also blocks going back.
   */
  void btnPrev_actionPerformed(ActionEvent e) {
    btnPrev.requestFocus();
    if (btnPrev.hasFocus()) {
      cardLayout.previous(pnlCards);
      stateChanged();
    }
  }

  void listText_valueChanged(ListSelectionEvent e) {
    // Writes the field back into the previous entry before lastMWT moves on; doing this later
    // would store the old text in the new entry.
    editText_focusLost(null);
    MacroWizardText mwt = (MacroWizardText) listText.getSelectedValue();
    lastMWT = mwt;
    // selection was cleared, e.g. when a new model is set
    if (mwt == null) {
      return;
    }
    // lastMWT is already the new entry here, so the document change events from setText count the
    // length against the new maximum.
    editTextDocument.setMinMax(0, mwt.maxLength);
    editText.setText(mwt.getValue());
    editText.selectAll();
  }

  /**
   * Also called directly after each text change and selection change; it only writes and repaints
   * when the text differs from the entry's value.
   */
  void editText_focusLost(FocusEvent e) {
    if (lastMWT != null && !lastMWT.getValue().equals(editText.getText())) {
      lastMWT.setValue(editText.getText());
      listText.repaint();
    }
  }

  void editText_inputMethodTextChanged(InputMethodEvent e) {
    editText_focusLost(null);
  }

  void editText_keyPressed(KeyEvent e) {
    // PageDown and PageUp step through the list from inside the field; past the last entry the
    // index is out of range and JList ignores it.
    if (e.getKeyCode() == KeyEvent.VK_PAGE_DOWN) {
      listText.setSelectedIndex(listText.getSelectedIndex() + 1);
    }
    else if (e.getKeyCode() == KeyEvent.VK_PAGE_UP) {
      listText.setSelectedIndex(listText.getSelectedIndex() - 1);
    }
  }

  /**
   * Runs on every insert, remove or attribute change of the field's document.
   */
  void editText_docChanged(DocumentEvent e) {
    if (lastMWT != null) {
      // Builds a counter from the text length and the entry maximum, e.g. 5 typed characters of 16
      // allowed give 5, text1, 16, text2.
      lblText.setText(editText.getText().length() + res.getString("FrameNew_lblText_Text1") + lastMWT.maxLength + res.getString("FrameNew_lblText_Text2"));
    }
    else {
      lblText.setText("");
    }
    // Stores each change at once, so the entry is current even if focus never leaves the field.
    editText_focusLost(null);
  }

  /**
   * Compiles the wizard's macro text and opens the record editor only when there are no errors; a
   * failed compile or an exception shows a message in the status bar instead.
   */
  void btnEditRecords_actionPerformed(ActionEvent e) {
    String inFileName = macroProject.macroSourceFile.getAbsolutePath();
    TreeSet errList = new TreeSet();
    try {
      // Both outputs go to in-memory streams that are not read again; only the counters and
      // errList matter here.
      MacroParser macroParser = new MacroParser(inFileName, macroProject.macroWizardDef.text.getText(),
              new ByteArrayOutputStream(), errList, new PrintWriter(new ByteArrayOutputStream()));
      if (macroParser.compile()) {
        // On success the status bar shows only the warning count, or is cleared when there are
        // none.
        statusBar.setText(macroParser.warnCount > 0 ? (" (" + macroParser.warnCount + res.getString("Warnungen_")) : "");
      }
      else {
        statusBar.setText(res.getString("statusBar_Text2") + macroParser.errorCount + res.getString("statusBar_Text3") + macroParser.warnCount + res.getString("statusBar_Text4"));
      }
      // The dialog opens on errorCount alone, so a compile with only warnings still reaches the
      // record editor.
      if (macroParser.errorCount <= 0) {
        FrameEditRecords dlg = new FrameEditRecords((Frame)getOwner(), macroParser, macroProject.macroWizardDef);
	Dimension dlgSize = dlg.getPreferredSize();
	Dimension frmSize = getSize();
	Point loc = getLocation();
	// Centres the dialog over this one, e.g. a 640 by 400 wizard at (100, 50) with a 400 by 300
	// dialog gives (220, 100).
	dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x
		,(frmSize.height - dlgSize.height) / 2 + loc.y);
        dlg.show();
        // Refreshes the wizard definition's rows after the record dialog's show call returns.
        macroProject.macroWizardDef.updateRows();
      }
    }
    catch (Exception ex) {
      statusBar.setText(res.getString("statusBar_Text5")+ex.getLocalizedMessage());
      ex.printStackTrace();
    }
  }

  /**
   * Static, so it reaches the dialog's field and path only through the frameNew reference passed
   * in.
   */
  static class NewInputVerifier extends InputVerifier {
  	ResourceBundle res = ResourceBundle.getBundle("de.valnetia.winmobi.Res");
    private String message;
    private JTextField tf;
	private final FrameNew frameNew;

    NewInputVerifier(FrameNew frameNew) {
		this.frameNew = frameNew;
    }

    //if verify is false, focus remain on field
    public boolean verify(JComponent input) {
      tf = (JTextField) input;
      message = "";
      // An empty name and an existing readable project file both set a message; a later check
      // overwrites an earlier message.
      if (this.frameNew.editProjectname.getText().length() == 0) {
        message = res.getString("FrameNew_Bitte_geben_Sie_einen");
      }
      File project = new File(frameNew.getProjectname());
      if (project.canRead()) {
        message = res.getString("FrameNew_Es_existiert_bereits");
      }
      // Any message means rejection: beep, show it over the field, and return false so focus stays
      // there.
      if (message.length() > 0) {
        Toolkit.getDefaultToolkit().beep();
        JOptionPane.showMessageDialog(tf, message, res.getString("Fehler"), JOptionPane.ERROR_MESSAGE);
      }
      return message.length() == 0;
    }
  }

  /**
   * Sends all three document events to docChanged, which is empty here and overridden where the
   * listener is created.
   */
  protected class MyDocumentListener implements DocumentListener {
    public void insertUpdate(DocumentEvent e) {
      docChanged(e);
    }

    public void removeUpdate(DocumentEvent e) {
      docChanged(e);
    }

    public void changedUpdate(DocumentEvent e) {
      docChanged(e);
    }

    public void docChanged(DocumentEvent e) {
    }
  }
}
