/*
 * Shows HTML help pages in a non-editable editor pane inside a scroll pane, as a dialog. The
 * constructor only builds the layout and sizes it; the start page is loaded when the window is
 * first opened, using the URL text from the resource bundle. If loading fails, the exception
 * message is shown as the pane's text instead. Clicked links are followed inside the same pane,
 * and links that target a frame of a frameset are passed to the HTML document so only that frame
 * changes.
 */
package de.valnetia.winmobi;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

/**
 * Zeigt HTML-Seiten mit Hilfetexten an
 */
public class FrameHelp extends JDialog
  {
    /**
     * Shared by all instances; it supplies the window title and the start page. If the bundle
     * cannot be found, class initialization fails.
     */
    static ResourceBundle res = ResourceBundle.getBundle( "de.valnetia.winmobi.Res" );
    JPanel panel1 = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    JScrollPane jScrollPane1 = new JScrollPane();
    JEditorPane textHelp = new JEditorPane();

    public FrameHelp( Frame frame, String title, boolean modal )
      {
      super( frame, title, modal );
      try
        {
        // The components must exist before pack(), because pack() sizes the dialog from their
        // preferred 800x600 sizes.
        jbInit();
        pack();
        }
      catch( Exception ex )
        {
        ex.printStackTrace();
        }
    }

    public FrameHelp( Frame frame )
    {
      // Non-modal with an empty title, which jbInit replaces with the title from the bundle.
      this( frame, "", false );
    }

    void jbInit() throws Exception
      {
      panel1.setLayout( borderLayout1 );
      addWindowListener( new WindowAdapter()
                           {
                           public void windowOpened( WindowEvent e )
                             {
                             this_windowOpened( e );
                         }
                       } );
      textHelp.setPreferredSize( new Dimension( 800, 600 ) );
      textHelp.setMargin( new Insets( 0, 0, 0, 0 ) );
      textHelp.setMinimumSize( new Dimension( 640, 400 ) );
      textHelp.setDoubleBuffered( true );
      textHelp.setEditable( false );
      textHelp.addHyperlinkListener( new javax.swing.event.HyperlinkListener()
                               {
                               public void hyperlinkUpdate( HyperlinkEvent e )
                                 {
                                 textHelp_hyperlinkUpdate( e );
                             }
                             } );
      setTitle( res.getString( "FrameHelp_Title" ) );
      jScrollPane1.setMinimumSize( new Dimension( 640, 400 ) );
      jScrollPane1.setPreferredSize( new Dimension( 800, 600 ) );
      getContentPane().add( panel1 );
      panel1.add( jScrollPane1, BorderLayout.CENTER );
      jScrollPane1.getViewport().add( textHelp, null );
    }

    void this_windowOpened( WindowEvent e )
      {
      try
        {
        // The page is read here rather than in the constructor, so building the dialog does no
        // I/O.
        textHelp.setPage( res.getString( "FrameHelp_textHelp_Page" ) );
        }
      catch( IOException ex )
        {
        textHelp.setText( ex.getMessage() );
        }
    }

    void textHelp_hyperlinkUpdate( HyperlinkEvent e )
      {
      // Only clicks count; the entered and exited events from hovering over a link are ignored.
      if( e.getEventType() == HyperlinkEvent.EventType.ACTIVATED )
        {
        JEditorPane pane = ( JEditorPane ) e.getSource();
        // A link whose target is a frame of a frameset arrives as this subtype and is handled by
        // the document, which updates only that frame.
        if( e instanceof HTMLFrameHyperlinkEvent )
          {
          HTMLFrameHyperlinkEvent  evt = ( HTMLFrameHyperlinkEvent ) e;
          HTMLDocument doc = ( HTMLDocument ) pane.getDocument();
          doc.processHTMLFrameHyperlinkEvent( evt );
          }
        else
          {
          try
            {
            // Any other link replaces the whole page; failures are only printed to standard error.
            pane.setPage( e.getURL() );
            }
          catch( Throwable t )
            {
            t.printStackTrace();
            }
          }
        }
    }
  }
