/*
 * Asks the user to choose a field's data type from six mutually exclusive radio buttons and
 * returns it as a byte code. getTyp builds the dialog modal, centers it over the owner frame, and
 * blocks in show() until the dialog is disposed; after that it reads the typ field. Only the OK
 * button writes typ, mapping the selected button to 0 or to a letter code. Cancel, Escape and
 * closing the window leave typ at -1. The Alpha choice is preselected and gets the focus on
 * opening.
 */
package de.valnetia.winmobi;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;

/**
 * Auswahl des Datentyp eines Feldes
 */
public class FrameItemTyp extends JDialog
  {
    static ResourceBundle res = ResourceBundle.getBundle( "de.valnetia.winmobi.Res" );
    JPanel panel1 = new JPanel();
    JButton btnOK = new JButton();
    JPanel pnlOKCancel = new JPanel();
    FlowLayout flowLayout1 = new FlowLayout();
    JButton btnCancel = new JButton();
    JPanel jPanel1 = new JPanel();
    XYLayout xYLayout2 = new XYLayout();
    JLabel lblTyp = new JLabel();
    BorderLayout borderLayout1 = new BorderLayout();
    /**
     * -1 means no choice; OK overwrites it with 0 for the record type or with the ASCII code of
     * 'A', 'N', 'D', 'T' or 'C'.
     */
    byte typ = -1;
    JPanel jPanel2 = new JPanel();
    JRadioButton btnRec = new JRadioButton();
    VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
    JRadioButton btnAlpha = new JRadioButton();
    JRadioButton btnNum = new JRadioButton();
    JRadioButton btnDate = new JRadioButton();
    JRadioButton btnTime = new JRadioButton();
    JRadioButton btnConst = new JRadioButton();
    ButtonGroup buttonGroup = new ButtonGroup();

    /** Zeigt einen Dialog an, um den Typ eines Feldes bestimmen zu können.
     * @param frame Hauptfenster
     * @return Nach Schließen liegt hier der gewählte Typ.
     *         Es wird -1 zurückgegeben, wenn der Dialog ohne Auswahl
     *         beendet wurde.
     */
    public static byte getTyp( Frame frame )
    {
      // Modal, so show() below returns only after dispose(); reading typ before that would always
      // give -1.
      FrameItemTyp f = new FrameItemTyp( frame, "", true );
      Dimension dlgSize = f.getPreferredSize();
      // The frame must not be null here, or getSize() throws a NullPointerException.
      Dimension frmSize = frame.getSize();
      Point loc = frame.getLocation();
      // Centers the dialog on the frame: a 1000x800 frame at (100, 50) and a 400x300 dialog give
      // ((1000-400)/2+100, (800-300)/2+50) = (400, 300). If the dialog is larger than the frame,
      // the offsets turn negative and it extends left of and above the frame.
      f.setLocation(
          ( frmSize.width - dlgSize.width ) / 2 + loc.x, ( frmSize.height - dlgSize.height ) / 2 + loc.y );
      f.show();
      // The object is still readable after dispose(), so the chosen code comes straight from the
      // field.
      return f.typ;
  }

    public FrameItemTyp( Frame frame, String title, boolean modal )
    {
      super( frame, title, modal );
      try
      {
        jbInit();
        pack();
    }
      catch( Exception ex )
      {
        ex.printStackTrace();
    }
    }

    public FrameItemTyp()
    {
      // No owner and non-modal, so a caller cannot wait on show() for the result as getTyp does.
      this( null, "", false );
    }

    void jbInit() throws Exception
    {
      panel1.setLayout( borderLayout1 );
      btnOK.setMaximumSize( new Dimension( 100, 27 ) );
      btnOK.setMinimumSize( new Dimension( 100, 27 ) );
      btnOK.setPreferredSize( new Dimension( 100, 27 ) );
      btnOK.setText( res.getString( "btnOK_Text" ) );
      btnOK.addActionListener( new java.awt.event.ActionListener()
                               {
                               public void actionPerformed( ActionEvent e )
                           {
                               btnOK_actionPerformed( e );
                             }
                           } );
      pnlOKCancel.setLayout( flowLayout1 );
      btnCancel.setPreferredSize( new Dimension( 100, 27 ) );
      btnCancel.setMnemonic( 'S' );
      btnCancel.setText( res.getString( "btnCancel_Text" ) );
      btnCancel.addActionListener( new java.awt.event.ActionListener()
                                   {
                                   public void actionPerformed( ActionEvent e )
                                     {
                                     btnCancel_actionPerformed( e );
                                     }
                                   } );
      jPanel1.setLayout( xYLayout2 );
      lblTyp.setText( res.getString( "FrameItemTyp_lblTyp_Text" ) );
      setTitle( res.getString( "FrameItemTyp_Title" ) );
      // Escape closes the dialog whichever of its components has the focus; the key listener
      // covers the dialog itself.
      getRootPane().registerKeyboardAction( e -> dispose(), KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ), JComponent.WHEN_IN_FOCUSED_WINDOW );
      addKeyListener( new KeyAdapter()
                        {
                        public void keyPressed( KeyEvent e )
                          {
                          this_keyPressed( e );
                          }
                        } );
      addWindowListener( new WindowAdapter()
                           {
                           public void windowOpened( WindowEvent e )
                             {
                             this_windowOpened( e );
                         }
                       } );
      jPanel1.setBorder( BorderFactory.createEtchedBorder() );
      jPanel2.setBorder( BorderFactory.createEtchedBorder() );
      jPanel2.setLayout( verticalFlowLayout1 );
      btnRec.setText( res.getString( "FrameItemTyp_btnRec_Text" ) );
      btnRec.setFont( new java.awt.Font( "Dialog", Font.BOLD | Font.ITALIC, 13 ) );
      verticalFlowLayout1.setVgap( 0 );
      // With one button selected from the start, the group never has all six off, so OK always
      // finds a selection and sets typ.
      btnAlpha.setSelected( true );
      btnAlpha.setText( res.getString( "FrameItemTyp_btnAlpha_Text" ) );
      btnNum.setText( res.getString( "FrameItemTyp_btnNum_Text" ) );
      btnDate.setText( res.getString( "FrameItemTyp_btnDate_Text" ) );
      btnTime.setText( res.getString( "FrameItemTyp_btnTime_Text" ) );
      btnConst.setText( res.getString( "FrameItemTyp_btnConst_Text" ) );
      getContentPane().add( panel1 );
      // Enter confirms through OK, the same as clicking it.
      getRootPane().setDefaultButton( btnOK );
      panel1.add( pnlOKCancel, BorderLayout.SOUTH );
      pnlOKCancel.add( btnOK, null );
      pnlOKCancel.add( btnCancel, null );
      panel1.add( jPanel1, BorderLayout.WEST );
      jPanel1.add( lblTyp, new XYConstraints( 18, 16, -1, -1 ) );
      // Fixed box that holds the six radio buttons stacked without gaps.
      jPanel1.add( jPanel2, new XYConstraints( 130, 12, 224, 159 ) );
      jPanel2.add( btnRec, null );
      jPanel2.add( btnAlpha, null );
      jPanel2.add( btnNum, null );
      jPanel2.add( btnDate, null );
      jPanel2.add( btnTime, null );
      jPanel2.add( btnConst, null );
      // The group makes the choices exclusive; selecting one clears the previous one.
      buttonGroup.add( btnRec );
      buttonGroup.add( btnAlpha );
      buttonGroup.add( btnNum );
      buttonGroup.add( btnDate );
      buttonGroup.add( btnTime );
      buttonGroup.add( btnConst );
    }

    void btnCancel_actionPerformed( ActionEvent e )
    {
      dispose();
    }

    void btnOK_actionPerformed( ActionEvent e )
    {
      // The checks stop at the first selected button, which is the only selected one; 0x00 marks
      // the record type, and each letter code is an ASCII value that fits in a byte.
      if( btnRec.isSelected() )
        typ = 0x00;
      else if( btnAlpha.isSelected() )
        typ = (byte) 'A';
      else if( btnNum.isSelected() )
        typ = (byte) 'N';
      else if( btnDate.isSelected() )
        typ = (byte) 'D';
      else if( btnTime.isSelected() )
        typ = (byte) 'T';
      else if( btnConst.isSelected() )
        typ = (byte) 'C';
      // Disposing ends the modal show() in getTyp, which then returns the code just stored.
      dispose();
    }

    void this_windowOpened( WindowEvent e )
    {
      // Keyboard focus starts on the preselected choice.
      btnAlpha.requestFocus();
    }

    void this_keyPressed( KeyEvent e )
    {
      // Closes without touching typ, so getTyp returns -1.
      if( e.getKeyCode() == KeyEvent.VK_ESCAPE )
        dispose();
    }

  }
