/*
 * Modal dialog that edits either a whole data record, which only gets renamed, or one data field:
 * its name, type, format options, length, decimals, sign and start value. The constructor used
 * fills rec or item; for a field, setTyp builds the type's controls and format radio buttons from
 * token tables, and setData loads the stored values into them. Spinner changes re-run setMaxLength
 * to keep length and decimals within a total limit, and the type button swaps text and number. OK
 * checks a changed name, then writes back and closes; Cancel and Escape close without writing.
 */
package de.valnetia.winmobi;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.klg.jclass.field.DataProperties;
import com.klg.jclass.field.JCInvalidInfo;
import com.klg.jclass.field.JCSpinField;
import com.klg.jclass.field.validate.JCIntegerValidator;
import com.klg.jclass.util.value.JCValueEvent;
import com.klg.jclass.util.value.MutableValueModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 ** FrameEditRecItem ermöglicht das Editieren eines Datensatzes oder
 ** Datenfeldes.
 **/
public class FrameEditRecItem extends JDialog {
   /**
    * Supplies every label, title and error text; a missing key makes getString throw a
    * MissingResourceException.
    */
   static ResourceBundle res = ResourceBundle.getBundle("de.valnetia.winmobi.Res");

   JPanel panel1 = new JPanel();
   BorderLayout borderLayout1 = new BorderLayout();
   JButton btnOK = new JButton();
   JPanel pnlOKCancel = new JPanel();
   FlowLayout flowLayout1 = new FlowLayout();
   JButton btnCancel = new JButton();
   JPanel pnlEdit = new JPanel();
   JLabel lblName = new JLabel();
   JTextField editName = new JTextField();
   JLabel lblTyp = new JLabel();
   JLabel editTyp = new JLabel();
   JLabel lblFormat = new JLabel();
   JLabel lblLen = new JLabel();
   JCSpinField editLen = new JCSpinField();
   JLabel lblFrac = new JLabel();
   JCSpinField editFrac = new JCSpinField();
   JPanel pnlFormat = new JPanel();
   GridBagLayout gridBagLayout1 = new GridBagLayout();
   VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
   /**
    * At most one of item and rec is set, by the matching constructor; btnOK_actionPerformed checks
    * rec first to decide which one to write back.
    */
   private MacroParser.DataItem item;
   MacroParser.DataRecord rec;
   /**
    * Tokens behind the format radio buttons in the order the buttons were added, so the i-th
    * button across all group panels pairs with formatTokens[i].
    */
   MacroParser.Token[] formatTokens;
   MacroParser macroParser;
   /**
    * Radio button built for the token 0xff; its selected state decides the stored sign of dataNum
    * instead of adding to dataFormat.
    */
   JRadioButton btnVorz;
   JButton btnChange = new JButton();
   /**
    * Type the dialog currently shows; the type button can change it, and it is copied to
    * item.dataTyp only on OK.
    */
   byte dataTyp;
   MacroWizardDef wizardDef;
   MacroWizardVar wizardVar;
   /**
    * Overall character limit applied by setMaxLength: the wizard variable's maxLength, or 40 when
    * there is no wizard variable.
    */
   int maxLength;
   JLabel lblStart = new JLabel();
   JTextField editStart = new JTextField();

   /**
    * Builds the widgets, then attaches the value listeners after jbInit, which installs the
    * spinners' value models through setDataProperties. A failure is only printed, so the dialog is
    * still created.
    */
   public FrameEditRecItem(Frame frame) {
   super(frame,"",true);
   try {
      jbInit();
      editLen.getValueModel().addValueListener(new EditLenValueListener(this));
      editFrac.getValueModel().addValueListener(new EditFracValueListener(this));
      pack();
     } catch(Exception ex) {
      ex.printStackTrace();
     }
   }

   /**
    * Record mode: the wizard variable is looked up by record name with an empty field name, the
    * title uses its description, and every control except type and name is hidden, so OK can only
    * rename the record.
    */
   public FrameEditRecItem(Frame frame,MacroParser macroParser,MacroParser.DataRecord rec,MacroWizardDef wizardDef) {   //recData
   this(frame);
   this.macroParser = macroParser;
   this.rec = rec;
   this.wizardDef = wizardDef;
   if(wizardDef != null)
    wizardVar = wizardDef.getMacroWizardVar(rec.recordBez,"");
   maxLength = (wizardVar == null) ? 40 : wizardVar.maxLength;
   setTitle(MessageFormat.format(res.getString("FrameEditRecItem_Title"),
                                 new Object[] { ((wizardVar == null) ? res.getString("FrameEditRecItem_Datensatz") : wizardVar.description) }));

   editTyp.setText(res.getString("FrameEditRecItem_Datensatz"));
   // An unnamed record shows the default label plus its 1-based number, e.g. recordNr 0 gives the
   // suffix 1.
   editName.setText((rec.recordBez.length() == 0) 
                     ? res.getString("FrameEditRecItem_editName_Text") + (rec.recordNr+1)
                     : rec.recordBez);
   lblStart.setVisible(false);
   editStart.setVisible(false);
   lblFormat.setVisible(false);
   pnlFormat.setVisible(false);
   lblLen.setVisible(false);
   editLen.setVisible(false);
   lblFrac.setVisible(false);
   editFrac.setVisible(false);
   btnChange.setVisible(false);
   }

   /**
    * Field mode: the wizard variable is found by the owning record's name and the field name.
    * setTyp must run before setData, because it sets dataTyp, which setData and setMaxLength read,
    * and creates the format buttons, including btnVorz, that setData selects. pack runs again
    * because setTyp changes which controls are visible.
    */
   public FrameEditRecItem(Frame frame,MacroParser macroParser,MacroParser.DataItem item,MacroWizardDef wizardDef) {   //itemData
   this(frame); 
   this.macroParser = macroParser;
   this.item = item;
   this.wizardDef = wizardDef;
   if(wizardDef != null)
    wizardVar = wizardDef.getMacroWizardVar(macroParser.dataRecord[item.recordNr].recordBez,item.itemBez);
   maxLength = (wizardVar == null) ? 40 : wizardVar.maxLength;
   // With a wizard variable, the title argument is a resource prefix plus its description and a
   // trailing space; otherwise it is empty.
   setTitle(MessageFormat.format(res.getString("FrameEditRecItem_Datenfeld"),
                                 new Object[] { ((wizardVar == null) ? "" : res.getString("FrameEditRecItem_fuer") + wizardVar.description + " ") }));
   setTyp(item.dataTyp);
   setData();
   pack();
   }

   /**
    * Creates and lays out all controls in a six-row grid (type, name, format, length, decimals,
    * start) and wires every listener; which controls are visible is left to the constructors and
    * setTyp.
    */
   void jbInit() throws Exception {
   panel1.setLayout(borderLayout1);
   btnOK.setMaximumSize(new Dimension(100, 27));
   btnOK.setMinimumSize(new Dimension(100, 27));
   btnOK.setPreferredSize(new Dimension(100, 27));
   btnOK.setText(res.getString("btnOK_Text"));
   btnOK.addActionListener(new OkButtonListener(this));
   pnlOKCancel.setLayout(flowLayout1);
   btnCancel.setPreferredSize(new Dimension(100, 27));
   btnCancel.setText(res.getString("btnCancel_Text"));
   btnCancel.addActionListener(new CancelButtonListener(this));
   lblName.setText(res.getString("FrameEditRecItem_lblName_Text"));
   pnlEdit.setLayout(gridBagLayout1);
   editName.setFont(new Font("Monospaced", 0, 12));
   editName.addKeyListener(new EditNameKeyListener(this));
   lblTyp.setText(res.getString("FrameEditRecItem_lblTyp_Text"));
   lblFormat.setText(res.getString("FrameEditRecItem_lblFormat_Text"));
   lblLen.setText(res.getString("FrameEditRecItem_lblLen_Text"));
   lblFrac.setText(res.getString("FrameEditRecItem_lblFrac_Text"));
   editTyp.setForeground(Color.black);
   pnlFormat.setLayout(verticalFlowLayout1);
   verticalFlowLayout1.setVgap(0);
   this.addWindowListener(new WindowOpenedListener(this));
   this.addKeyListener(new DialogKeyListener(this));
   editLen.addKeyListener(new EditLenKeyListener(this));
   editFrac.addKeyListener(new EditFracKeyListener(this));
   btnChange.setForeground(new Color(102, 102, 153));
   btnChange.setText(res.getString("FrameEditRecItem_btnChange_Text"));
   btnChange.addActionListener(new ChangeButtonListener(this));
   // Length accepts 1 to 40, and setMaxLength later narrows the upper bound.
   editLen.setDataProperties(new DataProperties(new JCIntegerValidator(null, new Integer(1), new Integer(40), null, true, null, new Integer(1), "#,##0.###;-#,##0.###", false, false, false, null, new Integer(0)), new MutableValueModel(Integer.class, null), new JCInvalidInfo(true, 1, new Color(0, 0, 0, 255), new Color(255, 255, 255, 255))));
   // Decimals accept 0 to 10; for numbers, setMaxLength later replaces this upper bound based on
   // the length.
   editFrac.setDataProperties(new DataProperties(new JCIntegerValidator(null, new Integer(0), new Integer(10), null, true, null, new Integer(1), "#,##0.###;-#,##0.###", false, false, false, null, new Integer(0)), new MutableValueModel(Integer.class, null), new JCInvalidInfo(true, 1, new Color(0, 0, 0, 255), new Color(255, 255, 255, 255))));
   lblStart.setText(res.getString("FrameEditRecItem_lblStart_Text"));
   editStart.addKeyListener(new EditStartKeyListener(this));
   editStart.setFont(new Font("Monospaced", 0, 12));
   this.getContentPane().add(panel1);
   // With OK as the default button, Enter submits through the same validation as a click.
   this.getRootPane().setDefaultButton(btnOK);
   panel1.add(pnlOKCancel, BorderLayout.SOUTH);
   pnlOKCancel.add(btnOK, null);
   pnlOKCancel.add(btnCancel, null);
   panel1.add(pnlEdit, BorderLayout.NORTH);
   pnlEdit.add(lblTyp,     new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
             ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 14, 0, 95), 0, 0));
   pnlEdit.add(lblName,    new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
             ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(16, 14, 0, 42), 0, 0));
   pnlEdit.add(lblFormat,   new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
             ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(16, 14, 0, 75), 0, 0));
   pnlEdit.add(lblLen,     new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
             ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(16, 14, 0, 14), 0, 0));
   pnlEdit.add(lblFrac,    new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
             ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(16, 14, 0, 0), 0, 0));
   pnlEdit.add(editLen, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
             ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(14, 0, 0, 0), 50, 0));
   pnlEdit.add(editFrac, new GridBagConstraints(1, 4, 2, 1, 0.0, 0.0
             ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(14, 0, 0, 0), 50, 0));
   pnlEdit.add(editName, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0
             ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(14, 0, 0, 0), 158, 0));
   pnlEdit.add(editTyp,     new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
             ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(14, 0, 0, 0), 100, 21));
   pnlEdit.add(pnlFormat, new GridBagConstraints(1, 2, 2, 1, 0.0, 1.0
             ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 0, 0, 0), 10, 12));
   pnlEdit.add(btnChange, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
             ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(14, 0, 0, 0), 0, -7));
   pnlEdit.add(lblStart,    new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
             ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(16, 14, 0, 42), 0, 0));
   pnlEdit.add(editStart, new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0
             ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(14, 0, 0, 0), 158, 0));
   }
   
   // Datentypen: 65 Text, 78 Zahl, 68 Datum, 84 Zeit, 67 ohne Format
   void setTyp(byte typ) {
   dataTyp = typ;
   lblFormat.setVisible(typ != 67);
   pnlFormat.setVisible(typ != 67);
   lblLen.setVisible(typ == 65 || typ == 78);
   editLen.setVisible(typ == 65 || typ == 78);
   lblStart.setVisible(typ == 65 || typ == 78);
   editStart.setVisible(typ == 65 || typ == 78);
   lblFrac.setVisible(typ == 78);
   editFrac.setVisible(typ == 78);
   lblName.setText(typ == 67 ? res.getString("FrameEditRecItem_lblName_Text1") : res.getString("FrameEditRecItem_lblName_Text2"));
   lblLen.setText(typ == 65 ? res.getString("FrameEditRecItem_lblLen_Text1") : res.getString("FrameEditRecItem_lblLen_Text"));
   if(typ == 65) 
    setFormatOptions(MacroParser.FormatTextToken);
   else if(typ == 78) 
    setFormatOptions(MacroParser.FormatNumToken);
   else if(typ == 68) 
    setFormatOptions(MacroParser.FormatDateToken);
   else if(typ == 84) 
    setFormatOptions(MacroParser.FormatTimeToken);
   // btnVorz was just created by setFormatOptions, so this must follow it; a non-negative dataNum
   // selects it.
   if(typ == 78)
     btnVorz.setSelected(item.dataNum >= 0);
   switch(dataTyp) {
     case 65:
          editTyp.setText(res.getString("FrameEditRecItem_editTyp_Text"));
          break;
     case 67:
          editTyp.setText(res.getString("FrameEditRecItem_editTyp_Text4"));
          break;
     case 68:
          editTyp.setText(res.getString("FrameEditRecItem_editTyp_Text2"));
          break;
     case 78:
          editTyp.setText(res.getString("FrameEditRecItem_editTyp_Text1"));
          break;
     case 84:
          editTyp.setText(res.getString("FrameEditRecItem_editTyp_Text3"));
          break;
     }
   // The type button appears only for text and number and switches between them; its label depends
   // on which of the two is shown.
   btnChange.setVisible(dataTyp == 65 || dataTyp == 78);
   btnChange.setText(typ == 78 ? res.getString("FrameEditRecItem_btnChange_Text") : res.getString("FrameEditRecItem_btnChange_Text1"));
   }

   /**
    * Recomputes the spinners' upper limits from maxLength. Text may use the whole limit. For a
    * number, length and decimals each get maxLength minus one minus the other, e.g. maxLength 40
    * with length 10 and decimals 2 gives length up to 37 and decimals up to 29. Nothing changes
    * while either number spinner is empty.
    */
   void setMaxLength() {
   if(dataTyp == 65) 
    ((JCIntegerValidator)editLen.getValidator()).setMax(maxLength);
   else if(dataTyp == 78 && editFrac.getValue() != null && editLen.getValue() != null) {
    ((JCIntegerValidator)editLen.getValidator()).setMax(maxLength - 1 - ((Number)editFrac.getValue()).intValue());
    ((JCIntegerValidator)editFrac.getValidator()).setMax(maxLength - 1 - ((Number)editLen.getValue()).intValue());
    }
   }

   /**
    * Loads the field's stored values into the controls; for the no-format type the name field
    * holds the field's data string instead of its name.
    */
   void setData() {   //item
   editName.setText((dataTyp == 67) ? item.dataStr.toString() 
                     : (item.itemBez.length() == 0)
                        ? res.getString("FrameEditRecItem_editName_Text1") + (item.itemNr+1)
                        : item.itemBez);
   editStart.setText(item.dataStr.toString());
   if(dataTyp == 65) {
     // A stored text length of 0 is shown as 10.
     editLen.setValue(new Integer((item.dataLen == 0) ? 10 : item.dataLen));
    }
   // For a number, dataNum holds length and sign together: its magnitude is the length, 0 is shown
   // as 1, and a negative value leaves the sign button unselected, e.g. -5 shows length 5 with the
   // button off.
   if(dataTyp == 78) {
     int num = item.dataNum;
     if(num == 0) num = 1;
     editLen.setValue(new Integer((num < 0) ? -num : num));
     btnVorz.setSelected(item.dataNum >= 0);
    }
   // Decimals are loaded for every type, and setMaxLength runs last so the limits reflect the
   // loaded values.
   editFrac.setValue(new Integer(item.dataFrac));
   setMaxLength();
   }
    
   /**
    * Appends one radio button per token, starting a new etched panel and ButtonGroup whenever a
    * token's group differs from the previous token's, so tokens of one group must be adjacent. A
    * new group's first button starts selected; every other button is then selected when dataFormat
    * masked with its mask equals its token. Since a ButtonGroup keeps its selected button when
    * asked to deselect it, the first button stays selected unless another one in its group
    * matches.
    */
   void setFormatOptions(MacroParser.Token[] tokens) {
   ButtonGroup bg = null;
   JPanel pg = null;
   JRadioButton rb;
   boolean newGroup;
   this.formatTokens = tokens;
   int group = 0;
   for(int i=0; i<tokens.length; i++) {
     newGroup = (group != tokens[i].group);
     rb = new JRadioButton(tokens[i].info,newGroup);
     rb.setName("btnToken" + i);
     if(newGroup) {
       bg = new ButtonGroup();
       pg = new JPanel(verticalFlowLayout1);
       pg.setBorder(BorderFactory.createEtchedBorder());
       pnlFormat.add(pg);
      }
     bg.add(rb);
     pg.add(rb);
     // The 0xff token becomes the sign button and is never matched against dataFormat.
     if(formatTokens[i].token == 0xff) 
       btnVorz = rb;
     else rb.setSelected((item.dataFormat&formatTokens[i].mask) == formatTokens[i].token);
     group = tokens[i].group;
    }
   }

   /**
    * Closes without writing anything back; edits exist only in the controls until OK.
    */
   void btnCancel_actionPerformed(ActionEvent e) {
   dispose();
   }

   /**
    * Validates the dialog's values, writes them back and disposes. A rejected name shows an error,
    * refocuses the name field with its text selected and returns, which leaves the dialog open and
    * the data unchanged.
    */
   void btnOK_actionPerformed(ActionEvent e) {
   String newName;
   if(rec != null) {       // Daten von recData
     newName = editName.getText();
     // The checks run only when the name changes other than in letter case, so a case-only rename
     // is accepted without them.
     if(!newName.equalsIgnoreCase(rec.recordBez)) { 
       if(MacroParser.isReserved(newName)) {
         JOptionPane.showMessageDialog(this,res.getString("FrameEditRecItem_Reservierte_Woerter_k"), res.getString("Fehler"), JOptionPane.ERROR_MESSAGE);
         editName.requestFocus();
         editName.selectAll();
         return;
       }
       else if(macroParser.recordList.isDefined(newName)) {
         JOptionPane.showMessageDialog(this,res.getString("FrameEditRecItem_Datensatzname_darf"), res.getString("Fehler"), JOptionPane.ERROR_MESSAGE);
         editName.requestFocus();
         editName.selectAll();
         return;
        }
      }
     // orgBez keeps the name from before the first actual rename, and later renames leave it
     // alone; a case-only change also counts, since equals is case-sensitive.
     if(rec.orgBez == null && !rec.recordBez.equals(newName))
       rec.orgBez = rec.recordBez;
     rec.recordBez = newName;
     if(wizardVar != null) wizardVar.recName = newName;
    }
   else if(item != null) {   // Daten von itemData
     // A no-format field stores the name field's text as its data string, keeping its name, type
     // and format unchanged.
     if(item.dataTyp == 67) 
        item.dataStr.replace(0,255,editName.getText());
     else {
       newName = editName.getText();
       if(!newName.equalsIgnoreCase(item.itemBez)) {
         if(MacroParser.isReserved(newName)) {
           JOptionPane.showMessageDialog(this,res.getString("FrameEditRecItem_Reservierte_Woerter_k1"), res.getString("Fehler"), JOptionPane.ERROR_MESSAGE);
           editName.requestFocus();
           editName.selectAll();
           return;
          }
         else if(macroParser.variableList.isDefined(macroParser.dataRecord[item.recordNr].recordBez,newName)) {
           JOptionPane.showMessageDialog(this,res.getString("FrameEditRecItem_Feldname_darf_nur"), res.getString("Fehler"), JOptionPane.ERROR_MESSAGE);
           editName.requestFocus();
           editName.selectAll();
           return;
          }
        }

       if(item.orgBez == null && !item.itemBez.equals(newName))
         item.orgBez = item.itemBez;
       item.itemBez = newName;

       // The dialog's type is stored first, so the length checks below follow a type switched with
       // the type button.
       item.dataTyp = dataTyp;
       item.dataFormat = 0;
       item.dataStr.setLength(0);
       item.dataStr.append(editStart.getText());
       // f walks formatTokens in step with the buttons, which relies on pnlFormat holding only the
       // group panels from setFormatOptions, in token order. dataFormat becomes the sum of the
       // selected tokens, e.g. selected tokens 0x01 and 0x10 give 0x11; the sign button is
       // skipped.
       int f=0;
       for(int i=0; i<pnlFormat.getComponentCount(); i++) {
         JPanel gp = (JPanel)pnlFormat.getComponent(i);
         for(int j=0; j<gp.getComponentCount(); j++) {
           JRadioButton rb = (JRadioButton)gp.getComponent(j);
           if(rb.isSelected() && formatTokens[f].token != 0xff)
             item.dataFormat += formatTokens[f].token;
           f++;
          }
        }
       // An empty spinner falls back to the value a new field shows: 10 for a text length, 1 for
       // a number length and 0 for the decimals.
       if(item.dataTyp == 65) {
         try { item.dataLen = ((Number)editLen.getValue()).intValue(); } catch(Exception ex) { item.dataLen = 10; }
        }
       if(item.dataTyp == 78) {
         // An unselected sign button stores the length negated.
         try { item.dataNum = ((Number)editLen.getValue()).intValue(); } catch(Exception ex) { item.dataNum = 1; }
         if(!btnVorz.isSelected()) item.dataNum = -item.dataNum; 
         try { item.dataFrac = ((Number)editFrac.getValue()).intValue(); } catch(Exception ex) { item.dataFrac = 0; }
        }
       if(wizardVar != null) wizardVar.varName = newName;
      }
    }
   dispose();
   }

   /**
    * Focuses the name field with all its text selected, so typing replaces it; the key filter then
    * sees a selection start of 0 and requires a letter.
    */
   void this_windowOpened(WindowEvent e) {
   editName.requestFocus();
   editName.selectAll();
   }

   void this_keyPressed(KeyEvent e) {
   // Escape closes like Cancel, without writing back.
   if(e.getKeyCode() == KeyEvent.VK_ESCAPE) dispose();
   }

   /**
    * Consumes typed characters that a name may not hold: at selection start 0 only a letter
    * passes, and later only a letter or digit, e.g. '1' is dropped at the start but accepted after
    * 'a'. The no-format type skips the filter because its name field holds free data text.
    */
   void editName_keyTyped(KeyEvent e) {
   if(dataTyp == 67) return;
   if(e.getKeyCode() == KeyEvent.VK_BACK_SPACE) return;
   boolean isNum   = (e.getKeyChar() >= '0' && e.getKeyChar() <= '9');
   boolean isAlpha = ((e.getKeyChar() >= 'A' && e.getKeyChar() <= 'Z')
                      || (e.getKeyChar() >= 'a' && e.getKeyChar() <= 'z'));
   if((editName.getSelectionStart() == 0 && !isAlpha) || (!isAlpha && !isNum))
     e.consume();
   }

   void editNum_keyTyped(KeyEvent e) {
   }

   /**
    * Switches text to number and any other type to text, clears pnlFormat so setTyp can rebuild
    * it, and repacks. The new buttons are selected from the field's stored dataFormat, so format
    * choices made before switching are lost.
    */
   void btnChange_actionPerformed(ActionEvent e) {
   if(dataTyp == 65) dataTyp = 78;
   else dataTyp = 65;
   pnlFormat.removeAll();
   setTyp(dataTyp);
   pack();
   editName.requestFocus();
   editName.selectAll();
   }

   /**
    * Shared by both spinners' value listeners, so any change to length or decimals recomputes both
    * limits.
    */
   void editLen_value(JCValueEvent e) {
   setMaxLength();
   }

    void editStart_keyTyped(KeyEvent e) {
    }
}
