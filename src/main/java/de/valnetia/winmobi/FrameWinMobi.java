/*
 * Main window of a macro editor for handheld data terminals. It builds the menus, the toolbars, a
 * status line and two views that a CardLayout switches between: a device image, and a split pane
 * with the source editor above an error list. Opening a project loads its source into textMacro.
 * The editor's undo history serves as the dirty flag, and checkSaved guards every action that
 * would lose unsaved edits. Compiling runs MacroParser to write a binary and a log, and patching
 * merges that binary into an engine file; simulate, send and toolbox first compile or patch as
 * needed. Configuration carries window geometry, locale and license flags, and exitProgram writes
 * them back. showStatus is the refresh routine called after almost every state change.
 */
package de.valnetia.winmobi;

import com.borland.dbswing.IntlSwingSupport;

import de.valnetia.serial.DataSenderDialog;
import de.valnetia.util.JTextEditor;
import de.valnetia.util.SimpleFileFilter;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.EventObject;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.CaretEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.MenuEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

/**
 * Hauptdialog der WinMobi.
 */

public class FrameWinMobi extends JFrame {
  /**
   * Shared resource bundle for all texts. The constructor replaces it with one for the configured
   * locale, and a language switch replaces it again for as long as its question dialog is open.
   */
  static ResourceBundle res = ResourceBundle.getBundle("de.valnetia.winmobi.Res");
  IntlSwingSupport intlSwingSupport = new IntlSwingSupport();
  /**
   * Created in the constructor from configFile; exitProgram copies window state into it before
   * saving, and the license flags read from it decide which menus showStatus shows.
   */
  Configuration config;

  JPanel contentPane;
  JMenuBar menuBar = new JMenuBar();
  JMenu menuFile = new JMenu();
  JMenuItem itemExit = new JMenuItem();
  JMenu menuHelp = new JMenu();
  JMenuItem itemAbout = new JMenuItem();
  ImageIcon imageBuild;
  ImageIcon imageDelete;
  ImageIcon imageCompile;
  ImageIcon imageCopy;
  ImageIcon imageCut;
  ImageIcon imageHelp;
  ImageIcon imageInfo;
  ImageIcon imageNew;
  ImageIcon imageOpen;
  ImageIcon imagePaste;
  ImageIcon imageProperty;
  ImageIcon imageRedo;
  ImageIcon imageSave;
  ImageIcon imageStart;
  ImageIcon imageUndo;
  ImageIcon imageSource;
  ImageIcon imageMacToMobi;
  ImageIcon imagePCToMobi;
  ImageIcon imageMobiToPC;
  ImageIcon imageMobidas;
  ImageIcon imageToolbox;
  BorderLayout borderLayout1 = new BorderLayout();
  JMenuItem itemCompileMacro = new JMenuItem();
  JFileChooser jFileChooser = new JFileChooser();
  JMenuItem itemMacroPatch = new JMenuItem();
  JMenuItem itemSimulate = new JMenuItem();
  JMenuItem itemNew = new JMenuItem();
  JMenu menuProject = new JMenu();
  JMenuItem itemOpen = new JMenuItem();
  JMenuItem itemSave = new JMenuItem();
  JMenuItem itemSaveAs = new JMenuItem();
  JMenuItem itemProjectProperties = new JMenuItem();
  JMenu menuView = new JMenu();
  JCheckBoxMenuItem itemProject = new JCheckBoxMenuItem();
  JCheckBoxMenuItem itemMessage = new JCheckBoxMenuItem();
  JMenu menuEdit = new JMenu();
  JMenuItem itemCut = new JMenuItem();
  JMenuItem itemCopy = new JMenuItem();
  JMenuItem itemPaste = new JMenuItem();
  JMenuItem itemDelete = new JMenuItem();
  /**
   * Height in pixels of the error-list part of the split pane, measured up from the bottom edge.
   * The value -1 means not set yet. It is kept separately so that resizing the window keeps the
   * list height rather than its proportion.
   */
  public int splitPos = -1;
  /**
   * Set by splitPane_componentResized so that splitPane_propertyChange ignores the divider move
   * caused by the resize instead of storing it as a user drag.
   */
  public boolean splitResizing = false;
  public boolean splitItAgain = false;
  /**
   * Resolved against the working directory once, when the frame is built, so later directory
   * changes do not move it.
   */
  public File macroDirectory = new File(new File("macros").getAbsolutePath());
  public File templateDirectory = new File(new File("templates").getAbsolutePath());
  public File configFile = new File(new File("mobixpert.ini").getAbsolutePath());
  /**
   * Null means no project is open; showStatus and most handlers branch on this.
   */
  public MacroProject macroProject;
  /**
   * Tag of the single pink error-line highlight, created lazily by highlightLine and then only
   * moved, never added again.
   */
  public Object errHighlight;
  JMenuItem itemUndo = new JMenuItem();
  JMenuItem itemRedo = new JMenuItem();
  JPanel toolBar = new JPanel();
  FlowLayout flowLayout1 = new FlowLayout();
  JButton btnCompileMacro = new JButton();
  Component strutProjectSim;
  Component strutProjectPatch;
  JButton btnSimulate = new JButton();
  JToolBar toolBarProject = new JToolBar();
  JButton btnPatchMacro = new JButton();
  JButton btnUndo = new JButton();
  JButton btnRedo = new JButton();
  JToolBar toolBarEdit = new JToolBar();
  JButton btnCut = new JButton();
  JButton btnDelete = new JButton();
  JButton btnPaste = new JButton();
  JButton btnCopy = new JButton();
  JButton btnSave = new JButton();
  JToolBar toolBarFile = new JToolBar();
  Component strutFile;
  JButton btnOpen = new JButton();
  Component strutEdit;
  Border emptyBorder;
  JToolBar toolBarHelp = new JToolBar();
  Component strutHelp;
  JButton btnInfo = new JButton();
  JButton btnHelp = new JButton();
  JCheckBoxMenuItem itemShowProject = new JCheckBoxMenuItem();
  JToggleButton btnShowProject = new JToggleButton();
  Component strutProjectFirst;
  JMenuItem itemHelp = new JMenuItem();
  JMenu menuMobida = new JMenu();
  JMenuItem itemSendProg = new JMenuItem();
  JMenuItem itemSendData = new JMenuItem();
  JMenuItem itemReceiveData = new JMenuItem();
  JMenuItem itemToolbox = new JMenuItem();
  JButton btnSendProg = new JButton();
  JButton btnSendData = new JButton();
  JButton btnReceiveData = new JButton();
  Component strutProjectLast;
  JButton btnNew = new JButton();
  JPanel pnlMain = new JPanel();
  JSplitPane splitPane = new JSplitPane();
  JList listErrList = new JList();
  JScrollPane scrollErrList = new JScrollPane();
  /**
   * The editor is built with the two inner listeners, so each document change and each undoable
   * edit calls showStatus, which keeps the title star and the save and undo buttons current.
   */
  JTextEditor textMacro = new JTextEditor(new MyDocumentListener(), new MyUndoableEditListener());
  JScrollPane scrollText = new JScrollPane();
  MobiPanel pnlImage = new MobiPanel();
  CardLayout cardLayout1 = new CardLayout();
  JPanel pnlStatus = new JPanel();
  JLabel statusBar = new JLabel();
  JLabel statusEditor = new JLabel();
  JLabel statusMobida = new JLabel();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JButton btnProjectProperties = new JButton();
  JButton btnToolbox = new JButton();
  JMenu menuExpert = new JMenu();
  JMenuItem itemEditRecords = new JMenuItem();
  /**
   * Parser from the most recent compile, kept so FrameEditRecords can use its results;
   * openMacroProject resets it to null.
   */
  MacroParser macroParser;
  JMenuItem itemErase = new JMenuItem();
  JMenuItem itemClose = new JMenuItem();
  JPopupMenu.Separator sepNew;
  JPopupMenu.Separator sepShowProject;
  JPopupMenu.Separator sepMacroPatch;
  JMenuItem itemLizenz = new JMenuItem();
  JMenu menuLanguage = new JMenu();
  JRadioButtonMenuItem itemGerman = new JRadioButtonMenuItem();
  JRadioButtonMenuItem itemEnglish = new JRadioButtonMenuItem();
  ButtonGroup languageGroup = new ButtonGroup();
  /**
   * Language code of the bundle in effect at startup. It is used to restore the language after a
   * declined switch and to mark the current entry in the language menu.
   */
  String language;
  JRadioButtonMenuItem itemNederlands = new JRadioButtonMenuItem();
  JRadioButtonMenuItem itemEspanol = new JRadioButtonMenuItem();

  //---------------------------------------------------------------------------
  // Initialisierung

  public FrameWinMobi() {
    // Without this mask processWindowEvent would not receive WINDOW_CLOSING, and the save check on
    // close would be skipped.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    try {
      config = new Configuration(this, configFile);
      // The bundle is reloaded before jbInit so that every label set during component setup comes
      // from the configured locale.
      res = ResourceBundle.getBundle("de.valnetia.winmobi.Res", config.locale);
      intlSwingSupport.setLocale(config.locale);
      jbInit();
      // When lookup falls back to the base bundle its locale has an empty language, so German is
      // assumed in that case.
      language = res.getLocale().getLanguage();
      if (language.length() == 0) language = "de";

      // Fenstergöße und Position setzen
      setBounds(config.xpos, config.ypos, config.width, config.height);

      // Editor evtl. als Fenster anzeigen und Trenner positionieren
      splitPos = config.viewSeparator;
      // Copies the project-view menu state onto the toggle button; its ItemListener, and with it
      // updateProjectState, runs only if the state actually changes.
      menuView_actionPerformed(null);

      // Statuszeile inititalisieren
      showStatus();

    } catch (Exception e) {
      // Any failure, such as a missing resource key or icon, is only printed, so the frame may
      // come up partly built.
      e.printStackTrace();
    }
  }

  //Component initialization
  private void jbInit() throws Exception {
    // Icons are looked up on the class path relative to this class's package.
    imageOpen = new ImageIcon(FrameWinMobi.class.getResource("images/openFile.gif"));
    imageSave = new ImageIcon(FrameWinMobi.class.getResource("images/closeFile.gif"));
    imageHelp = new ImageIcon(FrameWinMobi.class.getResource("images/help.gif"));
    imageBuild = new ImageIcon(FrameWinMobi.class.getResource("images/build.gif"));
    imageStart = new ImageIcon(FrameWinMobi.class.getResource("images/start.gif"));
    imageDelete = new ImageIcon(FrameWinMobi.class.getResource("images/delete.gif"));
    imageCompile = new ImageIcon(FrameWinMobi.class.getResource("images/compile.gif"));
    imageCopy = new ImageIcon(FrameWinMobi.class.getResource("images/copy.gif"));
    imageCut = new ImageIcon(FrameWinMobi.class.getResource("images/cut.gif"));
    imageInfo = new ImageIcon(FrameWinMobi.class.getResource("images/info.gif"));
    imageNew = new ImageIcon(FrameWinMobi.class.getResource("images/new.gif"));
    imagePaste = new ImageIcon(FrameWinMobi.class.getResource("images/paste.gif"));
    imageProperty = new ImageIcon(FrameWinMobi.class.getResource("images/property.gif"));
    imageRedo = new ImageIcon(FrameWinMobi.class.getResource("images/redo.gif"));
    imageUndo = new ImageIcon(FrameWinMobi.class.getResource("images/undo.gif"));
    imageSource = new ImageIcon(FrameWinMobi.class.getResource("images/source.gif"));
    imageMacToMobi = new ImageIcon(FrameWinMobi.class.getResource("images/mac2mobi.gif"));
    imagePCToMobi = new ImageIcon(FrameWinMobi.class.getResource("images/pc2mobi.gif"));
    imageMobiToPC = new ImageIcon(FrameWinMobi.class.getResource("images/mobi2pc.gif"));
    imageMobidas = new ImageIcon(FrameWinMobi.class.getResource("mobida/mobidas.gif"));
    imageToolbox = new ImageIcon(FrameWinMobi.class.getResource("images/toolbox.gif"));

    // The content pane is cast to JPanel because the layout and the child panels are added
    // directly to it.
    contentPane = (JPanel) this.getContentPane();
    strutProjectSim = Box.createHorizontalStrut(8);
    strutProjectPatch = Box.createHorizontalStrut(8);
    strutFile = Box.createHorizontalStrut(8);
    strutEdit = Box.createHorizontalStrut(8);
    emptyBorder = BorderFactory.createEmptyBorder();
    strutHelp = Box.createHorizontalStrut(8);
    strutProjectFirst = Box.createHorizontalStrut(8);
    strutProjectLast = Box.createHorizontalStrut(8);
    contentPane.setLayout(borderLayout1);
    // Only a default size; the constructor's setBounds replaces it with the saved geometry.
    this.setSize(new Dimension(536, 470));
    this.setTitle(res.getString("Title"));
    // Each mnemonic is the first character of a resource string. A missing key throws
    // MissingResourceException and an empty value throws on charAt, and both end up in the
    // constructor's catch.
    menuFile.setMnemonic(res.getString("menuFile_Mnemonic").charAt(0));
    menuFile.setText(res.getString("menuFile_Text"));
    itemExit.setMnemonic(res.getString("itemExit_Mnemonic").charAt(0));
    itemExit.setText(res.getString("itemExit_Text"));
    itemExit.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        fileExit_actionPerformed(e);
      }
    });
    menuHelp.setMnemonic(res.getString("menuHelp_Mnemonic").charAt(0));
    menuHelp.setText(res.getString("menuHelp_Text"));
    itemAbout.setIcon(imageInfo);
    itemAbout.setMnemonic(res.getString("itemAbout_Mnemonic").charAt(0));
    itemAbout.setText(res.getString("itemAbout_Text"));
    itemAbout.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        itemAbout_actionPerformed(e);
      }
    });
    itemCompileMacro.setIcon(imageCompile);
    itemCompileMacro.setMnemonic(res.getString("itemCompileMacro_Mnemonic").charAt(0));
    itemCompileMacro.setText(res.getString("itemCompileMacro_Text"));
    // Function key bindings: Ctrl+F9 compiles, Alt+F9 patches and plain F9 simulates.
    itemCompileMacro.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F9, KeyEvent.CTRL_MASK, false));
    itemCompileMacro.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        itemCompileMacro_actionPerformed(e);
      }
    });
    itemMacroPatch.setIcon(imageBuild);
    itemMacroPatch.setMnemonic(res.getString("itemMacroPatch_Mnemonic").charAt(0));
    itemMacroPatch.setText(res.getString("itemMacroPatch_Text"));
    itemMacroPatch.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F9, KeyEvent.ALT_MASK, false));
    itemMacroPatch.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        itemMacroPatch_actionPerformed(e);
      }
    });
    itemSimulate.setIcon(imageStart);
    itemSimulate.setMnemonic(res.getString("itemSimulate_Mnemonic").charAt(0));
    itemSimulate.setText(res.getString("itemSimulate_Text"));
    itemSimulate.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0, false));
    itemSimulate.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        itemSimulate_actionPerformed(e);
      }
    });
    itemNew.setIcon(imageNew);
    itemNew.setMnemonic(res.getString("itemNew_Mnemonic").charAt(0));
    itemNew.setText(res.getString("itemNew_Text"));
    itemNew.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_MASK, false));
    itemNew.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        itemNew_actionPerformed(e);
      }
    });
    menuProject.setMnemonic(res.getString("menuProject_Mnemonic").charAt(0));
    menuProject.setText(res.getString("menuProject_Text"));
    itemOpen.setIcon(imageOpen);
    itemOpen.setMnemonic(res.getString("itemOpen_Mnemonic").charAt(0));
    itemOpen.setText(res.getString("itemOpen_Text"));
    itemOpen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_MASK, false));
    itemOpen.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        itemOpen_actionPerformed(e);
      }
    });
    itemSave.setIcon(imageSave);
    itemSave.setMnemonic(res.getString("itemSave_Mnemonic").charAt(0));
    itemSave.setText(res.getString("itemSave_Text"));
    itemSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK, false));
    itemSave.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        itemSave_actionPerformed(e);
      }
    });
    itemSaveAs.setMnemonic(res.getString("itemSaveAs_Mnemonic").charAt(0));
    itemSaveAs.setText(res.getString("itemSaveAs_Text"));
    itemSaveAs.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        itemSaveAs_actionPerformed(e);
      }
    });
    itemProjectProperties.setIcon(imageProperty);
    itemProjectProperties.setMnemonic(res.getString("itemProjectProperties_Mnemonic").charAt(0));
    itemProjectProperties.setText(res.getString("itemProjectProperties_Text"));
    itemProjectProperties.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        itemProjectProperties_actionPerformed(e);
      }
    });
    menuView.setMnemonic(res.getString("menuView_Mnemonic").charAt(0));
    menuView.setText(res.getString("menuView_Text"));
    itemProject.setText(res.getString("menuProject_Text"));
    itemProject.setMnemonic(res.getString("itemMacroPatch_Mnemonic").charAt(0));
    // These view check items, like itemShowProject further down, all route to
    // menuView_actionPerformed, which mirrors the menu state onto the toggle button.
    itemProject.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        menuView_actionPerformed(e);
      }
    });
    itemMessage.setText(res.getString("itemMessage_Text"));
    itemMessage.setMnemonic(res.getString("itemMessage_Mnemonic").charAt(0));
    itemMessage.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        menuView_actionPerformed(e);
      }
    });
    menuEdit.setMnemonic(res.getString("menuEdit_Mnemonic").charAt(0));
    menuEdit.setText(res.getString("menuEdit_Text"));
    itemCut.setIcon(imageCut);
    itemCut.setMnemonic(res.getString("itemCut_Mnemonic").charAt(0));
    itemCut.setText(res.getString("itemCut_Text"));
    itemCut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_MASK, false));
    itemCut.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        itemCut_actionPerformed(e);
      }
    });
    itemCopy.setIcon(imageCopy);
    itemCopy.setMnemonic(res.getString("itemCopy_Mnemonic").charAt(0));
    itemCopy.setText(res.getString("itemCopy_Text"));
    itemCopy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK, false));
    itemCopy.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        itemCopy_actionPerformed(e);
      }
    });
    itemPaste.setIcon(imagePaste);
    itemPaste.setMnemonic(res.getString("itemPaste_Mnemonic").charAt(0));
    itemPaste.setText(res.getString("itemPaste_Text"));
    itemPaste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_MASK, false));
    itemPaste.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        itemPaste_actionPerformed(e);
      }
    });
    itemDelete.setIcon(imageDelete);
    itemDelete.setMnemonic(res.getString("itemDelete_Mnemonic").charAt(0));
    itemDelete.setText(res.getString("itemDelete_Text"));
    itemDelete.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        itemDelete_actionPerformed(e);
      }
    });
    itemUndo.setIcon(imageUndo);
    itemUndo.setMnemonic(res.getString("itemUndo_Mnemonic").charAt(0));
    itemUndo.setText(res.getString("itemUndo_Text"));
    itemUndo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_MASK, false));
    itemUndo.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        itemUndo_actionPerformed(e);
      }
    });
    itemRedo.setIcon(imageRedo);
    itemRedo.setMnemonic(res.getString("itemRedo_Mnemonic").charAt(0));
    itemRedo.setText(res.getString("itemRedo_Text"));
    itemRedo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.SHIFT_MASK | KeyEvent.CTRL_MASK, false));
    itemRedo.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        itemRedo_actionPerformed(e);
      }
    });
    toolBar.setLayout(flowLayout1);
    flowLayout1.setAlignment(FlowLayout.LEFT);
    flowLayout1.setHgap(0);
    flowLayout1.setVgap(1);
    toolBar.setAlignmentX((float) 0.0);
    toolBar.setAlignmentY((float) 0.0);
    toolBar.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
    // Toolbar buttons do not take focus when clicked, so the caret and selection stay in textMacro
    // and cut, copy and paste act on the editor.
    btnCompileMacro.setRequestFocusEnabled(false);
    btnCompileMacro.setToolTipText(res.getString("btnCompileMacro_ToolTipText"));
    btnCompileMacro.setFocusPainted(false);
    btnCompileMacro.setIcon(imageCompile);
    btnCompileMacro.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        itemCompileMacro_actionPerformed(e);
      }
    });
    btnSimulate.setRequestFocusEnabled(false);
    btnSimulate.setToolTipText(res.getString("btnSimulate_ToolTipText"));
    btnSimulate.setFocusPainted(false);
    btnSimulate.setIcon(imageStart);
    btnSimulate.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        itemSimulate_actionPerformed(e);
      }
    });
    toolBarProject.setBorder(null);
    toolBarProject.setBorderPainted(false);
    toolBarProject.setFloatable(false);
    btnPatchMacro.setRequestFocusEnabled(false);
    btnPatchMacro.setToolTipText(res.getString("itemMacroPatch_Text"));
    btnPatchMacro.setFocusPainted(false);
    btnPatchMacro.setIcon(imageBuild);
    btnPatchMacro.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        itemMacroPatch_actionPerformed(e);
      }
    });
    btnUndo.setIcon(imageUndo);
    btnUndo.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        itemUndo_actionPerformed(e);
      }
    });
    btnUndo.setRequestFocusEnabled(false);
    btnUndo.setToolTipText(res.getString("itemUndo_Text"));
    btnUndo.setFocusPainted(false);
    btnRedo.setIcon(imageRedo);
    btnRedo.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        itemRedo_actionPerformed(e);
      }
    });
    btnRedo.setRequestFocusEnabled(false);
    btnRedo.setToolTipText(res.getString("btnRedo_ToolTipText"));
    btnRedo.setFocusPainted(false);
    toolBarEdit.setBorder(null);
    toolBarEdit.setBorderPainted(false);
    toolBarEdit.setFloatable(false);
    btnCut.setIcon(imageCut);
    btnCut.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        itemCut_actionPerformed(e);
      }
    });
    btnCut.setRequestFocusEnabled(false);
    btnCut.setToolTipText(res.getString("itemCut_Text"));
    btnCut.setFocusPainted(false);
    btnDelete.setIcon(imageDelete);
    btnDelete.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        itemDelete_actionPerformed(e);
      }
    });
    btnDelete.setRequestFocusEnabled(false);
    btnDelete.setToolTipText(res.getString("itemDelete_Text"));
    btnDelete.setFocusPainted(false);
    btnPaste.setIcon(imagePaste);
    btnPaste.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        itemPaste_actionPerformed(e);
      }
    });
    btnPaste.setRequestFocusEnabled(false);
    btnPaste.setToolTipText(res.getString("itemPaste_Text"));
    btnPaste.setFocusPainted(false);
    btnCopy.setIcon(imageCopy);
    btnCopy.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        itemCopy_actionPerformed(e);
      }
    });
    btnCopy.setRequestFocusEnabled(false);
    btnCopy.setToolTipText(res.getString("itemCopy_Text"));
    btnCopy.setFocusPainted(false);
    btnSave.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        itemSave_actionPerformed(e);
      }
    });
    btnSave.setIcon(imageSave);
    btnSave.setRequestFocusEnabled(false);
    btnSave.setToolTipText(res.getString("itemSave_Text"));
    btnSave.setFocusPainted(false);
    toolBarFile.setAlignmentY((float) 0.5);
    toolBarFile.setBorder(null);
    toolBarFile.setBorderPainted(false);
    toolBarFile.setFloatable(false);
    btnOpen.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        itemOpen_actionPerformed(e);
      }
    });
    btnOpen.setIcon(imageOpen);
    btnOpen.setRequestFocusEnabled(false);
    btnOpen.setToolTipText(res.getString("itemOpen_Text"));
    btnOpen.setFocusPainted(false);
    toolBarHelp.setBorder(null);
    toolBarHelp.setBorderPainted(false);
    toolBarHelp.setFloatable(false);
    btnInfo.setIcon(imageInfo);
    btnInfo.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        itemAbout_actionPerformed(e);
      }
    });
    btnInfo.setRequestFocusEnabled(false);
    btnInfo.setToolTipText(res.getString("btnInfo_ToolTipText"));
    btnInfo.setFocusPainted(false);
    btnHelp.setIcon(imageHelp);
    btnHelp.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        itemHelp_actionPerformed(e);
      }
    });
    btnHelp.setRequestFocusEnabled(false);
    btnHelp.setToolTipText(res.getString("btnHelp_ToolTipText"));
    btnHelp.setFocusPainted(false);
    itemShowProject.setMnemonic(res.getString("itemShowProject_Mnemonic").charAt(0));
    itemShowProject.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        menuView_actionPerformed(e);
      }
    });
    itemShowProject.setText(res.getString("itemShowProject_Text"));
    btnShowProject.setIcon(imageSource);
    btnShowProject.setFocusPainted(false);
    btnShowProject.setToolTipText(res.getString("itemShowProject_Text"));
    // An ItemListener rather than an ActionListener, so that setSelected calls made in code, such
    // as those in showErrorList and menuView_actionPerformed, also switch the view.
    btnShowProject.addItemListener(new java.awt.event.ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        btnShowProject_itemStateChanged(e);
      }
    });
    btnShowProject.setRequestFocusEnabled(false);
    itemHelp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0, false));
    itemHelp.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        itemHelp_actionPerformed(e);
      }
    });
    itemHelp.setMnemonic(res.getString("itemHelp_Mnemonic").charAt(0));
    itemHelp.setText(res.getString("itemHelp_Text"));
    menuMobida.setMnemonic(res.getString("menuMobida_Mnemonic").charAt(0));
    menuMobida.setText(res.getString("menuMobida_Text"));
    itemSendProg.setIcon(imageMacToMobi);
    itemSendProg.setMnemonic(res.getString("itemSendProg_Mnemonic").charAt(0));
    itemSendProg.setText(res.getString("itemSendProg_Text"));
    itemSendProg.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        itemSendProg_actionPerformed(e);
      }
    });
    itemSendData.setIcon(imagePCToMobi);
    itemSendData.setMnemonic(res.getString("itemSendData_Mnemonic").charAt(0));
    itemSendData.setText(res.getString("itemSendData_Text"));
    itemSendData.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        itemSendData_actionPerformed(e);
      }
    });
    itemReceiveData.setIcon(imageMobiToPC);
    itemReceiveData.setMnemonic(res.getString("itemReceiveData_Mnemonic").charAt(0));
    itemReceiveData.setText(res.getString("itemReceiveData_Text"));
    itemReceiveData.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        itemReceiveData_actionPerformed(e);
      }
    });
    itemToolbox.setMnemonic(res.getString("itemToolbox_Mnemonic").charAt(0));
    itemToolbox.setText(res.getString("itemToolbox_Text"));
    itemToolbox.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        itemToolbox_actionPerformed(e);
      }
    });
    btnSendProg.setIcon(imageMacToMobi);
    btnSendProg.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        itemSendProg_actionPerformed(e);
      }
    });
    btnSendProg.setFocusPainted(false);
    btnSendProg.setToolTipText(res.getString("itemSendProg_Text"));
    btnSendProg.setRequestFocusEnabled(false);
    btnSendData.setIcon(imagePCToMobi);
    btnSendData.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        itemSendData_actionPerformed(e);
      }
    });
    btnSendData.setFocusPainted(false);
    btnSendData.setToolTipText(res.getString("itemSendData_Text"));
    btnSendData.setRequestFocusEnabled(false);
    btnReceiveData.setIcon(imageMobiToPC);
    btnReceiveData.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        itemReceiveData_actionPerformed(e);
      }
    });
    btnReceiveData.setFocusPainted(false);
    btnReceiveData.setToolTipText(res.getString("itemReceiveData_Text"));
    btnReceiveData.setRequestFocusEnabled(false);
    // Without the built-in all-files filter the chooser offers only the filters that the send and
    // receive handlers add each time they run.
    jFileChooser.setAcceptAllFileFilterUsed(false);
    btnNew.setFocusPainted(false);
    btnNew.setToolTipText(res.getString("itemNew_Text"));
    btnNew.setRequestFocusEnabled(false);
    btnNew.setIcon(imageNew);
    btnNew.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        itemNew_actionPerformed(e);
      }
    });
    // Vertical split with the editor on top and the error list at the bottom; the divider position
    // is managed through splitPos.
    splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
    splitPane.setMinimumSize(new Dimension(240, 160));
    splitPane.setPreferredSize(new Dimension(300, 200));
    splitPane.setBottomComponent(scrollErrList);
    splitPane.setDividerSize(10);
    // Resize and property listeners work as a pair: the resize handler keeps the list height
    // fixed, and the property handler records divider moves made by the user.
    splitPane.addComponentListener(new java.awt.event.ComponentAdapter() {
      public void componentResized(ComponentEvent e) {
        splitPane_componentResized(e);
      }
    });
    splitPane.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent e) {
        splitPane_propertyChange(e);
      }
    });
    // The error list drives the editor: selecting, clicking or focusing an entry highlights the
    // matching source line and moves the caret there, and Enter or a double click returns to the
    // editor.
    listErrList.setBackground(SystemColor.control);
    listErrList.setFont(new Font("Monospaced", 0, 12));
    listErrList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    listErrList.addKeyListener(new java.awt.event.KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        listErrList_keyPressed(e);
      }
    });
    listErrList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        listErrList_valueChanged(e);
      }
    });
    listErrList.addFocusListener(new java.awt.event.FocusAdapter() {
      public void focusGained(FocusEvent e) {
        listErrList_focusGained(e);
      }
      public void focusLost(FocusEvent e) {
        listErrList_focusLost(e);
      }
    });
    listErrList.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        listErrList_mouseClicked(e);
      }
    });
    // A zero minimum lets the divider collapse the error list completely.
    scrollErrList.setMinimumSize(new Dimension(0, 0));
    textMacro.setMargin(new Insets(2, 2, 0, 0));
    textMacro.setFont(new Font("Monospaced", 0, 12));
    textMacro.addKeyListener(new java.awt.event.KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        textMacro_keyPressed(e);
      }
    });
    textMacro.addCaretListener(new javax.swing.event.CaretListener() {
      public void caretUpdate(CaretEvent e) {
        textMacro_caretUpdate(e);
      }
    });
    scrollText.setMinimumSize(new Dimension(200, 100));
    scrollText.setPreferredSize(new Dimension(200, 100));
    // pnlMain holds two cards named "splitPane" and "pnlImage"; updateProjectState switches
    // between them by name.
    pnlMain.setLayout(cardLayout1);
    pnlMain.setBorder(BorderFactory.createEtchedBorder());
    statusBar.setBorder(BorderFactory.createLoweredBevelBorder());
    statusBar.setToolTipText("");
    statusBar.setText(" ");
    pnlStatus.setLayout(gridBagLayout1);
    statusMobida.setToolTipText("");
    statusMobida.setHorizontalAlignment(SwingConstants.CENTER);
    statusMobida.setBorder(BorderFactory.createLoweredBevelBorder());
    statusMobida.setMaximumSize(new Dimension(120, 21));
    statusMobida.setMinimumSize(new Dimension(120, 21));
    statusMobida.setPreferredSize(new Dimension(120, 21));
    statusEditor.setText(" ");
    statusEditor.setToolTipText("");
    statusEditor.setHorizontalAlignment(SwingConstants.CENTER);
    statusEditor.setBorder(BorderFactory.createLoweredBevelBorder());
    statusEditor.setMaximumSize(new Dimension(120, 21));
    statusEditor.setMinimumSize(new Dimension(120, 21));
    statusEditor.setPreferredSize(new Dimension(120, 21));
    btnProjectProperties.setRequestFocusEnabled(false);
    btnProjectProperties.setToolTipText(res.getString("btnProjectProperties_ToolTipText"));
    btnProjectProperties.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        itemProjectProperties_actionPerformed(e);
      }
    });
    btnProjectProperties.setFocusPainted(false);
    btnProjectProperties.setIcon(imageProperty);
    btnToolbox.setRequestFocusEnabled(false);
    btnToolbox.setToolTipText(res.getString("itemToolbox_Text"));
    btnToolbox.setFocusPainted(false);
    btnToolbox.setIcon(imageToolbox);
    btnToolbox.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        itemToolbox_actionPerformed(e);
      }
    });
    menuExpert.setMnemonic(res.getString("menuExpert_Mnemonic").charAt(0));
    menuExpert.setText(res.getString("menuExpert_Text"));
    itemEditRecords.setMnemonic(res.getString("itemEditRecords_Mnemonic").charAt(0));
    itemEditRecords.setText(res.getString("itemEditRecords_Text"));
    itemEditRecords.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        itemEditRecords_actionPerformed(e);
      }
    });
    pnlImage.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        pnlImage_mousePressed(e);
      }
    });
    itemErase.setMnemonic(res.getString("itemErase_Mnemonic").charAt(0));
    itemErase.setText(res.getString("itemErase_Text"));
    itemErase.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        itemErase_actionPerformed(e);
      }
    });
    itemClose.setMnemonic(res.getString("itemClose_Mnemonic").charAt(0));
    itemClose.setText(res.getString("itemClose_Text"));
    itemClose.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        itemClose_actionPerformed(e);
      }
    });
    sepNew = new JPopupMenu.Separator();
    itemLizenz.setMnemonic(res.getString("itemLizenz_Mnemonic").charAt(0));
    itemLizenz.setText(res.getString("itemLizenz_Text"));
    itemLizenz.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        itemLizenz_actionPerformed(e);
      }
    });
    menuLanguage.setMnemonic(res.getString("menuLanguage_Mnemonic").charAt(0));
    menuLanguage.setText(res.getString("menuLanguage_Text"));
    // Only menuSelected does anything, so the current language is marked afresh each time the menu
    // opens.
    menuLanguage.addMenuListener(new javax.swing.event.MenuListener() {
      public void menuCanceled(MenuEvent e) {
      }
      public void menuDeselected(MenuEvent e) {
      }
      public void menuSelected(MenuEvent e) {
        menuLanguage_menuSelected(e);
      }
    });
    itemGerman.setText("Deutsch");
    itemGerman.setMnemonic('D');
    // The action command is the language code that itemLanguage_actionPerformed turns into a
    // Locale.
    itemGerman.setActionCommand("de");
    itemGerman.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        itemLanguage_actionPerformed(e);
      }
    });
    itemEnglish.setText("English");
    itemEnglish.setMnemonic('E');
    itemEnglish.setActionCommand("en");
    itemEnglish.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        itemLanguage_actionPerformed(e);
      }
    });
    itemNederlands.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        itemLanguage_actionPerformed(e);
      }
    });
    itemNederlands.setActionCommand("nl");
    itemNederlands.setMnemonic('N');
    itemNederlands.setText("Nederlands");
    itemEspanol.setText("Español");
    itemEspanol.setMnemonic('S');
    itemEspanol.setActionCommand("es");
    itemEspanol.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        itemLanguage_actionPerformed(e);
      }
    });
    // The group makes the four language entries mutually exclusive.
    languageGroup.add(itemGerman);
    languageGroup.add(itemEnglish);
    languageGroup.add(itemEspanol);
    languageGroup.add(itemNederlands);
    // File menu order: new, open, save, save as, close, erase and exit, separated by groups.
    menuFile.add(itemNew);
    menuFile.add(sepNew);
    menuFile.add(itemOpen);
    menuFile.add(itemSave);
    menuFile.add(itemSaveAs);
    menuFile.addSeparator();
    menuFile.add(itemClose);
    menuFile.addSeparator();
    menuFile.add(itemErase);
    menuFile.addSeparator();
    menuFile.add(itemExit);
    menuHelp.add(itemHelp);
    menuHelp.add(itemAbout);
    menuHelp.addSeparator();
    menuHelp.add(itemLizenz);
    menuHelp.add(menuLanguage);
    // Menus are added here unconditionally; showStatus later hides the project-related ones while
    // no project is open.
    menuBar.add(menuFile);
    menuBar.add(menuEdit);
    menuBar.add(menuView);
    menuBar.add(menuProject);
    menuBar.add(menuExpert);
    menuBar.add(menuMobida);
    menuBar.add(menuHelp);
    this.setJMenuBar(menuBar);
    // The north panel holds four non-floating sub-toolbars in a left-aligned FlowLayout, each
    // ending with an 8-pixel strut as a gap.
    contentPane.add(toolBar, BorderLayout.NORTH);
    toolBar.add(toolBarFile, null);
    toolBarFile.add(btnNew, null);
    toolBarFile.add(btnOpen, null);
    toolBarFile.add(btnSave, null);
    toolBarFile.add(strutFile, null);
    toolBar.add(toolBarEdit, null);
    toolBarEdit.add(btnUndo, null);
    toolBarEdit.add(btnRedo, null);
    toolBarEdit.add(btnCopy, null);
    toolBarEdit.add(btnPaste, null);
    toolBarEdit.add(btnCut, null);
    toolBarEdit.add(btnDelete, null);
    toolBarEdit.add(strutEdit, null);
    toolBar.add(toolBarProject, null);
    toolBarProject.add(btnShowProject, null);
    toolBarProject.add(strutProjectFirst, null);
    toolBarProject.add(btnProjectProperties, null);
    toolBarProject.add(btnCompileMacro, null);
    toolBarProject.add(btnPatchMacro, null);
    toolBarProject.add(strutProjectPatch, null);
    toolBarProject.add(btnSimulate, null);
    toolBarProject.add(strutProjectSim, null);
    toolBarProject.add(btnSendProg, null);
    toolBarProject.add(btnSendData, null);
    toolBarProject.add(btnReceiveData, null);
    toolBarProject.add(btnToolbox, null);
    toolBarProject.add(strutProjectLast, null);
    toolBar.add(toolBarHelp, null);
    toolBarHelp.add(btnInfo, null);
    toolBarHelp.add(btnHelp, null);
    toolBarHelp.add(strutHelp, null);
    contentPane.add(pnlMain, BorderLayout.CENTER);
    // Card names given here must match the strings passed to CardLayout.show elsewhere.
    pnlMain.add(splitPane, "splitPane");
    // The "bottom" and "top" constraints place the components in the split pane;
    // setBottomComponent above already set the list.
    splitPane.add(scrollErrList, "bottom");
    scrollErrList.getViewport().add(listErrList, null);
    splitPane.add(scrollText, "top");
    pnlMain.add(pnlImage, "pnlImage");
    contentPane.add(pnlStatus, BorderLayout.SOUTH);
    // Status line: statusBar in column 0 has weight 1 and takes all extra width, while the editor
    // position label and the device label keep fixed 120-pixel cells to its right.
    pnlStatus.add(statusEditor, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 32, 0));
    pnlStatus.add(statusBar, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 262, 0));
    pnlStatus.add(statusMobida, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    scrollText.getViewport().add(textMacro, null);
    sepShowProject = new JPopupMenu.Separator();
    sepMacroPatch = new JPopupMenu.Separator();
    menuProject.add(itemShowProject);
    menuProject.add(sepShowProject);
    menuProject.add(itemCompileMacro);
    menuProject.add(itemMacroPatch);
    menuProject.add(sepMacroPatch);
    menuProject.add(itemSimulate);
    menuProject.addSeparator();
    menuProject.add(itemProjectProperties);
    menuView.add(itemProject);
    menuView.add(itemMessage);
    menuEdit.add(itemUndo);
    menuEdit.add(itemRedo);
    menuEdit.addSeparator();
    menuEdit.add(itemCut);
    menuEdit.add(itemCopy);
    menuEdit.add(itemPaste);
    menuEdit.add(itemDelete);
    menuMobida.add(itemSendProg);
    menuMobida.add(itemSendData);
    menuMobida.add(itemReceiveData);
    menuMobida.add(itemToolbox);
    menuExpert.add(itemEditRecords);
    menuLanguage.add(itemEnglish);
    menuLanguage.add(itemEspanol);
    menuLanguage.add(itemGerman);
    menuLanguage.add(itemNederlands);
    // Initial divider and card; the device image is shown until a project view is switched on.
    splitPane.setDividerLocation(200);
    ((CardLayout) pnlMain.getLayout()).show(pnlMain, "pnlImage");
  }

  //---------------------------------------------------------------------------
  // Beenden des Programms

  public void exitProgram() {
    // Konfiguration speichern
    config.xpos = getX();
    // Geometry and view flags are copied into the configuration so the next start restores them.
    config.ypos = getY();
    config.width = getWidth();
    config.height = getHeight();
    config.viewProject = itemProject.getState();
    config.viewMessages = itemMessage.getState();
    config.viewSeparator = splitPos;
    // The configuration is saved before System.exit, which ends the VM, so nothing after this call
    // runs.
    config.save();
    System.exit(0);
  }

  //File | Exit action performed
  public void fileExit_actionPerformed(ActionEvent e) {
    // Exit goes ahead only if checkSaved reports no unsaved edits left, or the user discarded
    // them.
    if (checkSaved(true)) exitProgram();
  }

  //Help | About action performed
  public void itemAbout_actionPerformed(ActionEvent e) {
    FrameWinMobi_AboutBox dlg = new FrameWinMobi_AboutBox(this, config);
    Dimension dlgSize = dlg.getPreferredSize();
    Dimension frmSize = getSize();
    Point loc = getLocation();
    // Centers the dialog on the frame. Example: a 536-pixel-wide frame at x = 100 and a
    // 300-pixel-wide dialog give x = (536 - 300) / 2 + 100 = 218.
    dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
    dlg.setModal(true);
    dlg.show();
    repaint();
  }

  //Overridden so we can exit when window is closed
  protected void processWindowEvent(WindowEvent e) {
    // When checkSaved returns false the closing event is not passed on, so the window stays open.
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      if (checkSaved(true)) {
        exitProgram();
        super.processWindowEvent(e);
      }
    } else {
      super.processWindowEvent(e);
    }
  }

  //---------------------------------------------------------------------------
  // Freigabe und Sperrung von Menüpunkten und Buttons

  void showStatus() {
    // With no project open, every project, edit and device menu is hidden, save actions are
    // disabled and the device image is reset to type 0.
    if (macroProject == null) {
      pnlImage.setTyp(0);
      btnSave.setEnabled(false);
      btnCompileMacro.setEnabled(false);
      btnPatchMacro.setEnabled(false);
      btnSimulate.setEnabled(false);
      itemSave.setEnabled(false);
      itemSaveAs.setEnabled(false);
      itemClose.setEnabled(false);
      itemErase.setEnabled(false);
      // License users never see the New command, with or without an open project.
      itemNew.setVisible(!config.lizenzUser);
      btnNew.setVisible(!config.lizenzUser);
      sepNew.setVisible(!config.lizenzUser);
      menuProject.setVisible(false);
      menuExpert.setVisible(false);
      menuMobida.setVisible(false);
      statusMobida.setText("");
      toolBarProject.setVisible(false);
      menuView.setVisible(false);
      menuEdit.setVisible(false);
      toolBarEdit.setVisible(false);
      setTitle(res.getString("Title"));
    } else {
      itemSaveAs.setEnabled(true);
      itemClose.setEnabled(true);
      itemErase.setEnabled(true);
      menuProject.setVisible(true);
      menuExpert.setVisible(!config.lizenzUser);
      itemEditRecords.setVisible(!config.lizenzUser);
      itemCompileMacro.setVisible(!config.lizenzUser);
      btnCompileMacro.setVisible(!config.lizenzUser);
      itemMacroPatch.setVisible(!config.lizenzUser);
      btnPatchMacro.setVisible(!config.lizenzUser);
      sepMacroPatch.setVisible(!config.lizenzUser);
      itemNew.setVisible(!config.lizenzUser);
      btnNew.setVisible(!config.lizenzUser);
      sepNew.setVisible(!config.lizenzUser);
      itemShowProject.setVisible(!config.lizenzUser);
      btnShowProject.setVisible(!config.lizenzUser);
      sepShowProject.setVisible(!config.lizenzUser);
      menuMobida.setVisible(true);
      statusMobida.setText(macroProject.mobidaTyp);
      // Each of four known device type strings maps to image index 1 to 4; any other string leaves
      // the panel's previous type unchanged.
      if (macroProject.mobidaTyp.equals("Opticon PHLxxxx")) pnlImage.setTyp(1);
      if (macroProject.mobidaTyp.equals("Densei DPB5xxx")) pnlImage.setTyp(2);
      if (macroProject.mobidaTyp.equals("Unitech PT600")) pnlImage.setTyp(3);
      if (macroProject.mobidaTyp.equals("Unitech PT630")) pnlImage.setTyp(4);
      toolBarProject.setVisible(true);
      menuView.setVisible(false);
      btnCompileMacro.setEnabled(true);
      btnPatchMacro.setEnabled(true);
      btnSimulate.setEnabled(true);
      // Edit menu and edit toolbar appear only while the split pane, that is the editor card, is
      // visible.
      menuEdit.setVisible(splitPane.isVisible());
      toolBarEdit.setVisible(splitPane.isVisible());
      btnUndo.setEnabled(textMacro.canUndo());
      btnRedo.setEnabled(textMacro.canRedo());
      itemUndo.setEnabled(textMacro.canUndo());
      itemRedo.setEnabled(textMacro.canRedo());
      // Unsaved state is read from the undo history: any undoable edit counts as a change, and
      // saving discards the history. The star is appended only once, so repeated calls do not
      // stack stars.
      if (textMacro.canUndo()) {
        btnSave.setEnabled(true);
        itemSave.setEnabled(true);
        if (!getTitle().endsWith("*")) setTitle(res.getString("WinMobi_") + macroProject + "*");
      } else {
        btnSave.setEnabled(false);
        itemSave.setEnabled(false);
        setTitle(res.getString("WinMobi_") + macroProject);
      }
      // Called with null to refresh the line and column label whenever the status changes.
      textMacro_caretUpdate(null);
    }
  }

  //---------------------------------------------------------------------------
  // Hauptmethoden des MOBI-Compilers

  // Bestätigen einer evtl. notwendigen Speicherung
  boolean checkSaved(boolean doingExit) {
    // The dialog appears only when a project is open and the undo history is non-empty; otherwise
    // the caller may go ahead at once.
    if ((macroProject != null) && textMacro.canUndo()) {
      int ant = JOptionPane.showConfirmDialog(this, res.getString("Die_letzten_Aenderungen") + res.getString("Soll_dies_jetzt"), res.getString("Achtung"), JOptionPane.YES_NO_CANCEL_OPTION);
      // Cancel, or No outside an exit, returns false so the caller aborts. No during an exit
      // returns true, which discards the changes. Only Yes falls through to saving, and a failed
      // save, which leaves the edits undoable, returns false as well.
      if (ant != JOptionPane.YES_OPTION) return doingExit && ant == JOptionPane.NO_OPTION;
      itemSave_actionPerformed(null);
      return !textMacro.canUndo();
    }
    return true;
  }

  // Übersetzen des Makros
  boolean compileMacro(boolean ifNeccessary) {
    // With ifNeccessary set, an up-to-date compile as reported by the project is reused and the
    // parser is not run.
    if (ifNeccessary && macroProject.isCompiled()) return true;
    String inFileName = macroProject.macroSourceFile.getAbsolutePath();
    String outFileName = macroProject.macroBinaryFile.getAbsolutePath();
    String logFileName = macroProject.macroLogFile.getAbsolutePath();
    // A TreeSet keeps the messages in the elements' natural order and drops duplicates before they
    // reach the list.
    TreeSet errList = new TreeSet();
    statusBar.setText(res.getString("statusBar_Text_Uebersetze") + macroProject.macroSourceFile.getName() + "...");
    // Painting directly makes the "compiling" text visible at once, because the compile runs on
    // the event thread and would otherwise block the repaint.
    paint(getGraphics());
    try {
      // The source comes from the editor text, not the file; the callers call checkSaved first so
      // both agree. The binary and the log are written to the project's output files.
      macroParser = new MacroParser(inFileName, textMacro.getText(), new FileOutputStream(outFileName), errList, new PrintWriter(new FileOutputStream(logFileName)));
      if (macroParser.compile()) {
        // On success the status names the source and binary files and appends the warning count
        // only when it is above zero.
        statusBar.setText(MessageFormat.format(res.getString("statusBar_Text_Uebersetzt"), new Object[]{macroProject.macroSourceFile.getName(), macroProject.macroBinaryFile.getName()}) +
            (macroParser.warnCount > 0 ? " (" + macroParser.warnCount + res.getString("Warnungen_") : ""));
      } else {
        statusBar.setText(MessageFormat.format(res.getString("statusBar_Text_ErrWarn"), new Object[]{new Integer(macroParser.errorCount), new Integer(macroParser.warnCount)}));
        // The truncated binary would otherwise count as compiled for simulate and send.
        macroProject.macroBinaryFile.delete();
      }
      // The list is refilled after each compile, also when there are only warnings.
      listErrList.setListData(errList.toArray());
      if (macroParser.errorCount > 0) {
        showErrorList();
        // Selecting an entry fires listErrList_valueChanged, which highlights the line and moves
        // the caret; the focus request then hands keyboard control to the list.
        listErrList.setSelectedIndex(1);
        listErrList.requestFocus();
      }
      // Warnings do not fail the compile; only a nonzero error count does.
      return (macroParser.errorCount == 0);
    } catch (Exception ex) {
      statusBar.setText(res.getString("statusBar_Text_Error") + ex.getLocalizedMessage());
      ex.printStackTrace();
      return false;
    }
  }

  // Patchen des Makros mit der Mobidas-Engine
  boolean patchMacro(boolean ifNeccessary) {
    // Patching always starts with a compile, and ifNeccessary is passed on so an up-to-date binary
    // is reused.
    if (compileMacro(ifNeccessary)) {
      // Demo and user licenses skip the real patch and return true, so callers go on with the
      // files already present; only the demo shows a notice.
      if (config.lizenzDemo || config.lizenzUser) {
        if (!config.lizenzUser) {
          JOptionPane.showMessageDialog(this, res.getString("In_der_Demoversion"));
        }
        repaint();
        return true;
      }
      // Checked after the compile, so an up-to-date patch result is skipped only when the compile
      // step also succeeded.
      if (ifNeccessary && macroProject.isPatched()) return true;
      String macroFileName = macroProject.macroBinaryFile.getAbsolutePath();
      String inFileName = macroProject.macroEngineFile.getAbsolutePath();
      String outFileName = macroProject.macroExeFile.getAbsolutePath();
      statusBar.setText(res.getString("statusBar_Text_Patche") + macroProject.macroBinaryFile.getName() + "...");
      paint(getGraphics());
      try {
        // The engine format is chosen by the output file's extension, compared without regard to
        // case: a name ending in .exe or .EXE uses MacroPatcher, every other name uses
        // MacroPatcherS2.
        if (outFileName.toLowerCase().endsWith(".exe")) {
          MacroPatcher m = new MacroPatcher(inFileName, outFileName, macroFileName);
          m.patch();
        } else {
          MacroPatcherS2 m = new MacroPatcherS2(inFileName, outFileName, macroFileName);
          m.patch();
        }
        statusBar.setText(MessageFormat.format(res.getString("statusBar_Text_Gepatched"), new Object[]{macroProject.macroBinaryFile.getName(), macroProject.macroExeFile.getName()}));
        // showStatus refreshes the buttons and title after a successful patch.
        showStatus();
        return true;
      } catch (Exception ex) {
        statusBar.setText(res.getString("statusBar_Text_Error") + ex.getLocalizedMessage());
        ex.printStackTrace();
      }
    }
    // Reached when the compile fails or the patcher throws.
    return false;
  }

  // Übersetzen des Makros
  void itemCompileMacro_actionPerformed(ActionEvent e) {
    // checkSaved(false) makes "No" abort, so compiling always runs on saved text.
    if (checkSaved(false)) compileMacro(false);
    repaint();
  }

  // Patchen des Makros mit der Mobidas-Engine
  void itemMacroPatch_actionPerformed(ActionEvent e) {
    if (checkSaved(false)) patchMacro(false);
    repaint();
  }

  // Simulieren des Makros
  void itemSimulate_actionPerformed(ActionEvent e) {
    // Makro kompilieren
    if (checkSaved(false) && compileMacro(true)) {
      // Mobida-Simulator starten
      FrameMobida dlg = new FrameMobida(this, macroProject);
      dlg.start(macroProject.macroBinaryFile);
      Dimension dlgSize = dlg.getPreferredSize();
      Dimension frmSize = getSize();
      Point loc = getLocation();
      // Vertical centering is clamped at the screen top so a dialog taller than the frame keeps
      // its title bar reachable. Example: frame at y = 10, 470 high, dialog 600 high gives 10 - 65
      // = -55, which becomes 0. The horizontal position is not clamped.
      loc.y = loc.y + (frmSize.height - dlgSize.height) / 2;
      if (loc.y < 0) {
        loc.y = 0;
      }
      dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, loc.y);
      dlg.setModal(true);
      dlg.show();
      // After the dialog closes, the simulator is stopped, and the loop waits until its thread
      // field is cleared before the dialog is disposed.
      dlg.mobidaSimulator.stop();
      while (dlg.mobidaSimulator.t != null) ;
      dlg.dispose();
    }
    repaint();
  }

  //---------------------------------------------------------------------------
  // Spezielle Event-Handlers

  // Listbox anzeigen
  void showErrorList() {
    // Changing the toggle state fires its ItemListener, which updates the menu item and shows the
    // editor card; if the toggle is already selected nothing changes.
    btnShowProject.setSelected(true);
  }

  // Projektfenster anzeigen
  void updateProjectState() {
    // Setting the divider fires splitPane_propertyChange, which may overwrite splitPos, so the
    // value is saved here and restored at the end.
    int savedSplitPos = splitPos;
    if (itemShowProject.getState()) {
      ((CardLayout) pnlMain.getLayout()).show(pnlMain, "splitPane");
      if (macroProject != null)
        splitPane.setDividerLocation(splitPane.getHeight() - splitPane.getDividerSize() - savedSplitPos);
    } else {
      ((CardLayout) pnlMain.getLayout()).show(pnlMain, "pnlImage");
    }
    // Restores the height saved above, undoing any change made by the divider event.
    splitPos = savedSplitPos;
    showStatus();
  }

  // Project Menüpunkt anklicken
  void btnShowProject_itemStateChanged(ItemEvent e) {
    // The toggle button is the source of truth here; the menu item is copied from it before the
    // view is switched.
    itemShowProject.setState(btnShowProject.isSelected());
    updateProjectState();
  }

  // View-Menü
  void menuView_actionPerformed(EventObject e) {
    // The reverse direction: the menu item's state is pushed onto the toggle button.
    btnShowProject.setSelected(itemShowProject.getState());
  }

  // Begrenzung für Listbox/Editor
  void splitPane_componentResized(ComponentEvent e) {
    // The flag must be set before the divider moves, so the property change that follows is not
    // taken as a user drag.
    splitResizing = true;
    // splitPos > 0 skips the unset value -1, leaving the divider where it is until a height is
    // known.
    if (splitPos > 0 && splitPane.isVisible()) {
      splitPane.setDividerLocation(splitPane.getHeight() - splitPane.getDividerSize() - splitPos);
    }
  }

  // Größe für Listbox/Editor
  void splitPane_propertyChange(PropertyChangeEvent e) {
    if (e.getPropertyName() == "dividerLocation" && splitPane.isVisible() && !splitResizing) {
      // Converts the divider location into the bottom height. Example: height 400, divider 10,
      // location 300 give 90.
      int newSplitPos = splitPane.getHeight() - splitPane.getDividerSize() - splitPane.getDividerLocation();
      // Heights below 100 are not stored, so dragging the list very small keeps the previous
      // height for later resizes.
      if (newSplitPos >= 100) splitPos = newSplitPos;
    }
    // Cleared on every property event, so only the first event after a resize is skipped.
    splitResizing = false;
  }

  // Projekt öffnen bzw. bei null schließen
  void openMacroProject(File newMacroProject) {
    try {
      // Passing null closes the project: the editor is emptied and the view falls back to the
      // device image.
      if (newMacroProject == null) {
        macroProject = null;
        textMacro.setText("");
        itemShowProject.setState(false);
        btnShowProject.setSelected(false);
      } else {
        // The project is built from the file path and its macro source is loaded into the editor.
        macroProject = new MacroProject(newMacroProject.getPath());
        textMacro.setText(macroProject.loadMacroSource());
        textMacro.select(0, 0);
        textMacro.requestFocus();
      }
      // Dropping the undo history after setText keeps the load itself from counting as an unsaved
      // change, so no star appears and checkSaved does not prompt.
      textMacro.discardAllEdits();
      listErrList.setListData(new Object[0]);
      statusBar.setText(" ");
      macroParser = null;
      // Switches the card to match itemShowProject and refreshes menus and title through
      // showStatus.
      updateProjectState();
    } catch (Exception ex) {
      // Any exception while opening is only shown in the status line.
      statusBar.setText(ex.getMessage());
      ex.printStackTrace();
    }
  }

  // Projekt öffnen
  void itemOpen_actionPerformed(ActionEvent e) {
    // Passing true means "No" discards unsaved edits and the open continues; "Cancel" stops it.
    if (checkSaved(true)) {
      FrameOpenProject projectChooser = new FrameOpenProject(this, macroDirectory);
      if (projectChooser.showDialog() == FrameOpenProject.APPROVE_OPTION) {
        openMacroProject(projectChooser.getSelectedProject().macroProjectFile);
        // Forces an immediate repaint so the new project is drawn before the chooser's area is
        // refreshed.
        paint(getGraphics());
      }
    }
    repaint();
  }

  // Projekt speichern
  void itemSave_actionPerformed(ActionEvent e) {
    try {
      // The project file is written before the macro source; an IOException from either skips the
      // history reset, so the window stays marked as changed.
      macroProject.save();
      macroProject.saveMacroSource(textMacro.getText());
      // Clearing the undo history is what marks the project as saved for showStatus and
      // checkSaved.
      textMacro.discardAllEdits();
      showStatus();
    } catch (IOException ex) {
      statusBar.setText(res.getString("statusBar_Text_Speicherfehler") + macroProject.macroProjectFile.getName());
      ex.printStackTrace();
    }
    repaint();
  }

  // Projekt "sichern als"
  void itemSaveAs_actionPerformed(ActionEvent e) {
    File project = null;
    String newName;
    // Asks again until a valid new name is given or the dialog is cancelled, which returns null
    // and leaves the loop.
    do {
      newName = JOptionPane.showInputDialog(this, res.getString("FrameNew_lblProject_Text"), res.getString("jFileChooser_DialogTitle2"), JOptionPane.QUESTION_MESSAGE);
      if (newName == null) break;
      int i;
      // This loop stops at the first character that is not a letter or digit. If i is short of the
      // length, the name contained such a character. An empty name is refused the same way.
      for (i = 0; i < newName.length() && Character.isLetterOrDigit(newName.charAt(i)); i++) ;
      String message = "";
      if (i != newName.length() || i == 0) {
        message = res.getString("FrameNew_Bitte_geben_Sie_einen");
      } else {
        // Builds a path relative to the working directory with a folder and a file named after the
        // project. Example: "Demo" becomes macros/Demo/Demo.prj.
        newName = "macros/" + newName + "/" + newName + ".prj";
        project = new File(newName);
        // A name whose project file already exists and is readable is refused, so save-as never
        // overwrites an existing project.
        if (project.canRead()) message = res.getString("FrameNew_Es_existiert_bereits");
      }
      if (message.length() > 0) {
        Toolkit.getDefaultToolkit().beep();
        JOptionPane.showMessageDialog(this, message, res.getString("Fehler"), JOptionPane.ERROR_MESSAGE);
        // Resetting the name to null is what sends the loop back to the input dialog.
        newName = null;
      }
    } while (newName == null);
    // newName is still null only when the user cancelled, and then nothing is saved.
    if (newName != null) {
      try {
        macroProject.save(project.getAbsolutePath());
        macroProject.saveMacroSource(textMacro.getText());
        textMacro.discardAllEdits();
        showStatus();
      } catch (IOException ex) {
        statusBar.setText(res.getString("statusBar_Text_Speicherfehler") + macroProject.macroProjectFile.getName());
        ex.printStackTrace();
      }
    }
    repaint();
  }

  // Fehlerzeile highlighten
  void highlightLine(int lineNr) {
    // A single highlight is reused: it is created once with an empty range and then only moved.
    Highlighter h = textMacro.getHighlighter();
    try {
      if (errHighlight == null) errHighlight = h.addHighlight(0, 0, new DefaultHighlighter.DefaultHighlightPainter(Color.pink));
      int start = textMacro.getLineStartOffset(lineNr - 1);
      int end = textMacro.getLineEndOffset(lineNr - 1);
      h.changeHighlight(errHighlight, start, end);
    } catch (Exception ex) {
      // An invalid line, such as 0 or one past the end, throws and collapses the highlight to the
      // empty range 0 to 0; listErrList_focusLost relies on this to clear it.
      try {
        h.changeHighlight(errHighlight, 0, 0);
      } catch (Exception e) {
      }
    }
  }

  void listErrList_keyPressed(KeyEvent e) {
    // Enter in the error list sets the project check item and returns focus to the editor, where
    // the caret already sits on the error line.
    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
      itemProject.setState(true);
      menuView_actionPerformed(null);
      textMacro.requestFocus();
    }
  }

  /**
   * No selection or an entry that is not a MacroError throws inside the try block, and the click
   * is then ignored.
   */
  void listErrList_mouseClicked(MouseEvent e) {
    try {
      //--------------------------------------------------------------
      // Zur Fehlerzeile positionieren
      MacroParser.MacroError macroError = (MacroParser.MacroError) listErrList.getSelectedValue();
      int start = textMacro.getLineStartOffset(macroError.lineNr - 1);
      textMacro.setCaretPosition(start);
      //--------------------------------------------------------------
      // Wenn Doppelklick, wieder in Editor wechseln
      if (e.getClickCount() > 1) {
        itemProject.setState(true);
        menuView_actionPerformed(null);
        textMacro.requestFocus();
      }
    } catch (Exception e1) {
      return;
    }
  }

  /**
   * Focus loss clears the highlight, so it is applied again when the list gets focus back.
   */
  void listErrList_focusGained(FocusEvent e) {
    try {
      MacroParser.MacroError macroError = (MacroParser.MacroError) listErrList.getSelectedValue();
      highlightLine(macroError.lineNr);
      int start = textMacro.getLineStartOffset(macroError.lineNr - 1);
      textMacro.setCaretPosition(start);
    } catch (Exception e1) {
      return;
    }
  }

  void listErrList_focusLost(FocusEvent e) {
    try {
      highlightLine(0);
    } catch (Exception e1) {
      return;
    }
  }

  /**
   * Every selection change, by keyboard or by mouse, moves the highlight and the caret to the
   * selected message's line.
   */
  void listErrList_valueChanged(ListSelectionEvent e) {
    try {
      MacroParser.MacroError macroError = (MacroParser.MacroError) listErrList.getSelectedValue();
      highlightLine(macroError.lineNr);
      int start = textMacro.getLineStartOffset(macroError.lineNr - 1);
      textMacro.setCaretPosition(start);
    } catch (Exception e1) {
    }
  }

  void textMacro_caretUpdate(CaretEvent e) {
    try {
      int index = textMacro.getCaretPosition();
      // The line number is 0-based and shown plus one; the column is the offset from the line
      // start plus one. Example: caret at offset 25 on a line starting at 20 shows column 6.
      int line = textMacro.getLineOfOffset(index);
      int col = index - textMacro.getLineStartOffset(line) + 1;
      // Position text is shown only while the editor view is on; otherwise the label is emptied.
      if (itemShowProject.getState()) {
        statusEditor.setText(MessageFormat.format(res.getString("statusBar_Text_ZeileSpalte"), new Object[]{new Integer(line + 1), new Integer(col)}));
      } else {
        statusEditor.setText("");
      }
    } catch (Exception e1) {
      return;
    }
  }

  // Mindestgröße des Fensters erzwingen
  public void paint(Graphics g) {
    // Enforces a minimum window size of 480 by 360 on every paint, which covers user resizing as
    // well as the direct paint calls during compile and patch.
    Dimension d = this.getSize();
    int width = d.width;
    int height = d.height;
    if (d.width < 480) width = 480;
    if (d.height < 360) height = 360;
    // The frame is resized only when a dimension was actually raised, and validate then lays the
    // children out again at the new size.
    if (d.height != height || d.width != width) {
      this.setSize(width, height);
      this.validate();
    }
    super.paint(g);
  }

  void itemCut_actionPerformed(ActionEvent e) {
    textMacro.cut();
  }

  void itemCopy_actionPerformed(ActionEvent e) {
    textMacro.copy();
  }

  void itemPaste_actionPerformed(ActionEvent e) {
    textMacro.paste();
  }

  void itemDelete_actionPerformed(ActionEvent e) {
    // Replacing the selection with an empty string deletes it; without a selection nothing
    // changes.
    textMacro.replaceSelection("");
  }

  void itemUndo_actionPerformed(ActionEvent e) {
    // Undo and redo change the history, so showStatus updates the buttons, the save state and the
    // title star.
    textMacro.undo();
    showStatus();
  }

  void itemRedo_actionPerformed(ActionEvent e) {
    textMacro.redo();
    showStatus();
  }

  void itemReceiveData_actionPerformed(ActionEvent e) {
    // The file chooser opens only after the serial connection is open.
    if (macroProject.openSerialConnection(MacroProject.DOWNLOADDATA)) {
      jFileChooser.setCurrentDirectory(macroProject.macroProjectFile.getParentFile());
      jFileChooser.setDialogTitle(res.getString("jFileChooser_DialogTitle1"));
      // Filters are reset on each use because the same chooser also serves the send command.
      jFileChooser.resetChoosableFileFilters();
      jFileChooser.addChoosableFileFilter(new SimpleFileFilter("*", res.getString("Alle_Dateien")));
      jFileChooser.addChoosableFileFilter(new SimpleFileFilter("dat;txt;", res.getString("Datendateien")));
      if (jFileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
        // The target file comes from a save dialog, and the receive dialog reads from the
        // project's open serial connection.
        FrameReceive dlg = new FrameReceive(this, macroProject.serialConnection, jFileChooser.getSelectedFile());
        Dimension dlgSize = dlg.getPreferredSize();
        Dimension frmSize = getSize();
        Point loc = getLocation();
        dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
        dlg.show();
      }
    }
    // The connection is closed even when opening failed or the chooser was cancelled.
    macroProject.closeSerialConnection();
    repaint();
  }

  void itemSendData_actionPerformed(ActionEvent e) {
    // Same order as receiving: connection first, then an open dialog for the file to upload.
    if (macroProject.openSerialConnection(MacroProject.UPLOADDATA)) {
      jFileChooser.setCurrentDirectory(macroProject.macroProjectFile.getParentFile());
      jFileChooser.setDialogTitle(res.getString("jFileChooser_DialogTitle3"));
      jFileChooser.resetChoosableFileFilters();
      jFileChooser.addChoosableFileFilter(new SimpleFileFilter("*", res.getString("Alle_Dateien")));
      jFileChooser.addChoosableFileFilter(new SimpleFileFilter("dat;txt;", res.getString("Datendateien")));
      if (jFileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
        try {
          // The file is sent again as long as the user answers "No" to the question whether the
          // transfer was correct; "Yes", "Cancel" or closing the question ends the loop.
          do {
            DataSenderDialog dataSender = new DataSenderDialog(this, macroProject.serialConnection);
            dataSender.send(jFileChooser.getSelectedFile());
          } while (JOptionPane.NO_OPTION == JOptionPane.showConfirmDialog(this, res.getString("Uebertragung_korrekt"), res.getString("Stammdaten_gesendet"), JOptionPane.YES_NO_CANCEL_OPTION));
        } catch (Exception ex) {
          statusBar.setText(res.getString("statusBar_Text_Error") + ex.getLocalizedMessage());
          ex.printStackTrace();
        }
      }
    }
    // Closed on every path, including a failed open or a cancelled chooser.
    macroProject.closeSerialConnection();
    repaint();
  }

  void itemToolbox_actionPerformed(ActionEvent e) {
    // The toolbox needs a patched program, which is reused when up to date; demo and user licenses
    // pass without a real patch.
    if (checkSaved(false) && patchMacro(true)) macroProject.doToolbox(this);
    repaint();
  }

  void itemSendProg_actionPerformed(ActionEvent e) {
    // The same gate as the toolbox: saved text and a current patched program before the send
    // dialog runs.
    if (checkSaved(false) && patchMacro(true)) macroProject.doSendProg(this);
    repaint();
  }

  // 'Projekt.. Eigenschaften
  void itemProjectProperties_actionPerformed(ActionEvent e) {
    FrameProperties dlg = new FrameProperties(this, macroProject);
    Dimension dlgSize = dlg.getPreferredSize();
    Dimension frmSize = getSize();
    Point loc = getLocation();
    dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
    dlg.show();
    // The device type is read from the project once show returns and stored as the default for new
    // projects.
    config.mobidaTyp = macroProject.mobidaTyp;
    showStatus();
    repaint();
  }

  // 'Neu' anklicken
  void itemNew_actionPerformed(ActionEvent e) {
    if (checkSaved(true)) {
      // Closes the current project first, after the save check, so the window is reset while the
      // new-project dialog is open.
      openMacroProject(null);
      MacroProject newMacroProject = new MacroProject();
      FrameNew dlg = new FrameNew(this, newMacroProject, templateDirectory);
      Dimension dlgSize = dlg.getPreferredSize();
      Dimension frmSize = getSize();
      Point loc = getLocation();
      dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
      dlg.show();
      // A project file set by FrameNew means a project was created; otherwise the window stays
      // empty.
      if (newMacroProject.macroProjectFile != null) {
        openMacroProject(newMacroProject.macroProjectFile);
      }
    }
    repaint();
  }

  // 'Hilfe' anklicken
  void itemHelp_actionPerformed(ActionEvent e) {
    FrameHelp dlg = new FrameHelp(this);
    Dimension dlgSize = dlg.getPreferredSize();
    Dimension frmSize = getSize();
    Point loc = getLocation();
    dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
    dlg.show();
    repaint();
  }

  // 'Stammdaten' anklicken
  void itemEditRecords_actionPerformed(ActionEvent e) {
    if (checkSaved(false)) {
      // Makro kompilieren und Fehlerliste ausfüllen
      compileMacro(false);
      // FrameEditRecords aufrufen
      textMacro.beginCompoundEdit();
      FrameEditRecords dlg = new FrameEditRecords(this, macroParser, textMacro);
      Dimension dlgSize = dlg.getPreferredSize();
      Dimension frmSize = getSize();
      Point loc = getLocation();
      dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
      dlg.show();
      textMacro.endCompoundEdit();
    }
    repaint();
  }

  // Klicken auf Mobida-Fenster = Typ wählen
  void pnlImage_mousePressed(MouseEvent e) {
    // Maps the clicked image index back to the same four type strings that showStatus maps to
    // indexes; the two tables must stay in step.
    if (pnlImage.typ == 1) macroProject.setMobidaTyp("Opticon PHLxxxx");
    if (pnlImage.typ == 2) macroProject.setMobidaTyp("Densei DPB5xxx");
    if (pnlImage.typ == 3) macroProject.setMobidaTyp("Unitech PT600");
    if (pnlImage.typ == 4) macroProject.setMobidaTyp("Unitech PT630");
    // The choice is saved to the project and to the configuration, which becomes the default
    // device type.
    macroProject.save();
    config.mobidaTyp = macroProject.mobidaTyp;
    config.save();
    showStatus();
    // Wenn Doppelklick, dann Makro simulieren
    if (e.getClickCount() > 1) {
      itemSimulate_actionPerformed(null);
    }
  }

  void itemClose_actionPerformed(ActionEvent e) {
    // Closing is only a null open after the save check.
    if (checkSaved(true)) openMacroProject(null);
  }

  void itemErase_actionPerformed(ActionEvent e) {
    // No save check here, because the project's files are deleted and the window is then emptied.
    if (JOptionPane.showConfirmDialog(this, res.getString("Es_werden_alle_zum") + res.getString("Dateien_geloescht"), res.getString("Achtung"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
      macroProject.erase();
      openMacroProject(null);
    }
  }

  void itemLizenz_actionPerformed(ActionEvent e) {
    // The project is closed before the license dialog, and showStatus afterwards applies any
    // changed license flags to the visible menus.
    if (checkSaved(true)) {
      openMacroProject(null);
      FrameLizenz dlg = new FrameLizenz(this, config);
      Dimension dlgSize = dlg.getPreferredSize();
      Dimension frmSize = getSize();
      Point loc = getLocation();
      dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
      dlg.show();
      showStatus();
    }
    repaint();
  }

  void textMacro_keyPressed(KeyEvent e) {
  }

  //---------------------------------------------------------------------------
  // Multi-Sprachen-Unterstützung

  void itemLanguage_actionPerformed(ActionEvent e) {
    // Sprache umstellen
    Locale locale = new Locale(e.getActionCommand(), "", "");
    // Default locale and bundle are switched only for the question dialog, so the question and its
    // buttons appear in the chosen language.
    Locale.setDefault(locale);
    res = ResourceBundle.getBundle("de.valnetia.winmobi.Res", locale);
    intlSwingSupport.setLocale(config.locale);
    // Rückfrage in der neuen Sprache, ob das Programm dafür beendet werden soll
    Object[] options = {res.getString("btnYES_Text"),
                        res.getString("btnNO_Text")
    };
    // The language is stored only when the user answers yes and checkSaved succeeds; it takes
    // effect at the next start, since exitProgram saves the configuration and ends the program.
    if ((JOptionPane.showOptionDialog(this,
        res.getString("Sprachenumstellung"),
        res.getString("Achtung"),
        JOptionPane.YES_NO_OPTION,
        JOptionPane.QUESTION_MESSAGE,
        null,     //do not use a custom Icon
        options,  //the titles of buttons
        options[0]) //default button title
        == JOptionPane.YES_OPTION) &&
        checkSaved(true)) {
      // Neue Sprache übernehmen und Programm beenden
      config.locale = new Locale(e.getActionCommand(), "", "");
      exitProgram();
    } else {
      // Otherwise the startup language is restored for locale and bundle, so the window's later
      // texts stay as they were.
      locale = new Locale(language, "", "");
      Locale.setDefault(locale);
      res = ResourceBundle.getBundle("de.valnetia.winmobi.Res", locale);
      intlSwingSupport.setLocale(config.locale);
    }
  }

  /**
   * Marks the entry from the startup language, so a declined switch leaves the old entry selected.
   */
  void menuLanguage_menuSelected(MenuEvent e) {
    // Aktuelle Sprache markieren
    if (language.equals("de")) itemGerman.setSelected(true);
    else if (language.equals("nl")) itemNederlands.setSelected(true);
    else if (language.equals("es")) itemEspanol.setSelected(true);
    else if (language.equals("en")) itemEnglish.setSelected(true);
  }

  //---------------------------------------------------------------------------
  // Listener für Änderungen im Editor

  protected class MyDocumentListener implements DocumentListener {
    public void insertUpdate(DocumentEvent e) {
      displayEditInfo(e);
    }

    public void removeUpdate(DocumentEvent e) {
      displayEditInfo(e);
    }

    public void changedUpdate(DocumentEvent e) {
      displayEditInfo(e);
    }

    /**
     * All three document callbacks end here. Changes made while no project is open, such as
     * clearing the editor on close, do not mark anything.
     */
    private void displayEditInfo(DocumentEvent e) {
      // Dokument als geändert markieren
      if (macroProject != null) {
        // Sets the project's own changed flag and refreshes the title and save buttons on each
        // edit.
        macroProject.changed = true;
        showStatus();
      }
    }
  }

  protected class MyUndoableEditListener implements UndoableEditListener {
    /**
     * Each new undoable edit makes canUndo true, so showStatus enables save and adds the title
     * star.
     */
    public void undoableEditHappened(UndoableEditEvent e) {
      showStatus();
    }
  }
}
