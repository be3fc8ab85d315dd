/*
 * Shows four device pictures in a row and lets the user pick one by pressing on it. The
 * constructor loads the images and blocks until they are ready. paint centres them with 10-pixel
 * gaps and dims every picture but the selected one. processMouseEvent hit-tests a press against
 * the x and y offsets saved by the latest paint, then passes the hit to setTyp, which stores it
 * and repaints.
 */
package de.valnetia.winmobi;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

public class MobiPanel extends JPanel {
  BorderLayout borderLayout1 = new BorderLayout();
  Image imagePT600;
  Image imagePT630;
  Image imagePHL1600;
  Image imageDPB5xxx;
  int x;
  int y;
  /**
   * 0 turns selection off (no dimming, default cursor, presses ignored); 1 to 4 pick the pictures
   * left to right in painting order.
   */
  int typ = 0;
  Image image1 = imagePT600;
  Image image2 = imageDPB5xxx;
  Image image3 = imagePHL1600;
  Image image4 = imagePT630;
  /**
   * Half-transparent overlay for unselected pictures; setTyp rebuilds it from the panel background
   * with alpha 128.
   */
  Color lighter = new Color(192,192,192,128);

  public MobiPanel() {
    super();
    MediaTracker mt = new MediaTracker(this);
    imagePT600=Toolkit.getDefaultToolkit().getImage(FrameWinMobi.class.getResource("mobida/pt600s.gif"));
    mt.addImage(imagePT600,0);
    imagePT630=Toolkit.getDefaultToolkit().getImage(FrameWinMobi.class.getResource("mobida/pt630s.gif"));
    mt.addImage(imagePT630,0);
    imagePHL1600=Toolkit.getDefaultToolkit().getImage(FrameWinMobi.class.getResource("mobida/phl1600s.gif"));
    mt.addImage(imagePHL1600,0);
    imageDPB5xxx=Toolkit.getDefaultToolkit().getImage(FrameWinMobi.class.getResource("mobida/dpb5xxxs.gif"));
    mt.addImage(imageDPB5xxx,0);
    try{
      // Blocks until every image with ID 0 has loaded or failed, so paint can read their widths.
      mt.waitForAll();
    } catch (InterruptedException e) {
      System.err.println("Error: "+e);
    }
    if(mt.isErrorAny()){
      Object o[] = mt.getErrorsAny();
      for (int i=0;i < o.length;i++) System.err.println(o[i]);
    }
    // Makes mouse events reach processMouseEvent even when no listener is registered.
    enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK );
  }
  public void paint(Graphics g) {
    super.paint(g);
    // Centres the row, with the three gaps giving the 30: widths 100, 120, 80 and 90 in an
    // 800-pixel panel give x = (800 - 390 - 30) / 2 = 190. A fixed height of 300 is used for
    // centring and dimming.
    x=(this.getWidth()-imagePHL1600.getWidth(this)-imageDPB5xxx.getWidth(this)-imagePT600.getWidth(this)-imagePT630.getWidth(this)-10*3)/2;
    y=(this.getHeight()-300)/2;
    g.drawImage(imagePHL1600,x,y,this);
    g.drawImage(imageDPB5xxx,imagePHL1600.getWidth(this)+10+x,y,this);
    g.drawImage(imagePT600,imagePHL1600.getWidth(this)+imageDPB5xxx.getWidth(this)+20+x,y,this);
    g.drawImage(imagePT630,imagePHL1600.getWidth(this)+imageDPB5xxx.getWidth(this)+imagePT600.getWidth(this)+30+x,y,this);
    g.setColor(lighter);
    // Each overlay skips the selected picture and is drawn only when typ is non-zero.
    if (typ!=1 && typ!=0) g.fillRect(x,y,imagePHL1600.getWidth(this),300);
    if (typ!=2 && typ!=0) g.fillRect(x+imagePHL1600.getWidth(this)+10,y,imageDPB5xxx.getWidth(this),300);
    if (typ!=3 && typ!=0) g.fillRect(x+imagePHL1600.getWidth(this)+imageDPB5xxx.getWidth(this)+20,y,imagePT600.getWidth(this),300);
    if (typ!=4 && typ!=0) g.fillRect(x+imagePHL1600.getWidth(this)+imageDPB5xxx.getWidth(this)+imagePT600.getWidth(this)+30,y,imagePT630.getWidth(this),300);
  }
  public void setTyp(int typ){
    // Setting the current value again does nothing and skips the repaint.
    if (this.typ!=typ) {
      lighter=this.getBackground();
      lighter= new Color(lighter.getRed(),lighter.getGreen(),lighter.getBlue(),128);
      setCursor(Cursor.getPredefinedCursor(typ==0?Cursor.DEFAULT_CURSOR:Cursor.HAND_CURSOR));
      this.typ=typ;
      repaint();
    }
  }

  // Selects the device whose image was pressed; other mouse events are swallowed.
  protected void processMouseEvent(MouseEvent e) {
    int itypnew=0;
    if (e.getID()==e.MOUSE_PRESSED && typ!=0) {
      // Column bounds mirror paint's layout: in the example above, a press at 300 gives offset
      // 110, which lies in [110, 230) and selects picture 2.
      if (e.getY()-y<300 && e.getY()-y>=0){
         if (e.getX()-x<imagePHL1600.getWidth(this) && e.getX()-x>=0) {
           itypnew=1;
         }
         else if (e.getX()-x<imagePHL1600.getWidth(this)+imageDPB5xxx.getWidth(this)+10 && e.getX()-x>=imagePHL1600.getWidth(this)+10) {
           itypnew=2;
         }
         else if (e.getX()-x<imagePHL1600.getWidth(this)+imageDPB5xxx.getWidth(this)+imagePT600.getWidth(this)+20 && e.getX()-x>=imagePHL1600.getWidth(this)+imageDPB5xxx.getWidth(this)+20) {
           itypnew=3;
         }
         else if (e.getX()-x<imagePHL1600.getWidth(this)+imageDPB5xxx.getWidth(this)+imagePT600.getWidth(this)+imagePT630.getWidth(this)+30 && e.getX()-x>=imagePHL1600.getWidth(this)+imageDPB5xxx.getWidth(this)+imagePT600.getWidth(this)+30) {
           itypnew=4;
         }
      }
    }
    {
      // Only a hit reaches the superclass and so any mouse listeners.
      if (itypnew!=0) {
        setTyp(itypnew);
        super.processMouseEvent(e);
      } else e.consume();
    }
  }


}
