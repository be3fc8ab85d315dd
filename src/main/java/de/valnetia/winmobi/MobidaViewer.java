/*
 * A simulated handheld data terminal drawn as a Swing button. Bitmaps are loaded in the
 * background: the device picture, a button mask, a 16×16 glyph font and LED images. The UI then
 * paints a character display, pressed buttons and LEDs over them. Mouse clicks on mask regions and
 * mapped keyboard keys both go through pressKey. pressKey tracks shift state and leaves one
 * pending key code in lastKey. A subclass's run loop reads that code with getKey or getBarKey and
 * writes the screen through clrScr, gotoXY and textAt. These calls share the
 * displayChar/displayAttr buffers, which paint reads.
 */
package de.valnetia.winmobi;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.AWTEvent;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;

public abstract class MobidaViewer
extends JButton
implements Runnable
{
   /**
    * Size of the btnRect table; mask pixel values are used directly as row indices into it.
    */
   static final int MAX_BTN = 64;

   String imgFile;
   int dispLeft, dispTop, ledLeft, ledTop;
   int charX, charY;
   /**
    * When set, button 1 is drawn pressed one pixel to the left instead of one pixel down and
    * right.
    */
   boolean scanBtnLeft = false;
   /**
    * Value 1 makes paint draw a bar under the display marking the active shift mode.
    */
   int showShiftMode;

   /**
    * Glyph index shown at the cursor position; 0 or less disables the cursor glyph.
    */
   int primaryCursor = 1;

   int barRes;
   String btnFile, fontFile;

   Image imgMobida;
   BufferedImage imgMobidaBtnMask, imgMobidaBtn, imgFont, imgLedRed, imgLedGreen;
   /**
    * Per button number: [minX, minY, maxX, maxY] of its pixels in the mask, filled by the
    * initializer.
    */
   int[][] btnRect = new int[MAX_BTN][4];
   int fontX, fontY;

   /**
    * Row-major screen buffers of charX*charY cells: glyph index per cell, and attributes where bit
    * 0 means inverted.
    */
   short[] displayChar, displayAttr;
   int displayCursor;
   Rectangle displayRect;
   Color displayColor;
   Color fontColor;
   /**
    * keyBtnNr is the button held through the keyboard, curBtnNr the button under the mouse, and
    * curBtnDown the button the mouse was pressed on; 0 means none.
    */
   int keyBtnNr, curBtnNr, curBtnDown, displayPos;
   boolean showCursor;
   String companyName, typName;
   KeyTab keyTab;
   /**
    * shiftMode is the locked shift level; shift is the level for the next key only, reset to
    * shiftMode after an ordinary key.
    */
   int shiftMode, shift;
   /**
    * Written by pressKey on the event thread and polled by getKey on another; 0 means no pending
    * key.
    */
   volatile char lastKey;
   boolean ledRed, ledGreen;

   /**
    * paint shows the placeholder box while this is true; input handlers act only once initialized
    * is true.
    */
   boolean initializing = true;
   boolean initialized;
   static Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
   static Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
   Thread initializer;
   static ResourceBundle res = ResourceBundle.getBundle("de.valnetia.winmobi.Res");
   /**
    * Shared by all viewers, so only one initializer thread loads images at a time.
    */
   static Object lock = new Object();

   /**
    * Loaded once per class; beep signals an accepted barcode, klick each button press.
    */
   static final AudioClip beep = Applet.newAudioClip(
                                       MobidaViewer.class.getResource
                                       ("mobida/beep2000_100.au"));
   static final AudioClip klick = Applet.newAudioClip(
                                       MobidaViewer.class.getResource
                                       ("mobida/beep2500_10.au"));

   /**
    * Enabling the event masks lets the processXxxEvent overrides below receive events without any
    * listener being registered.
    */
   public MobidaViewer ()
   {
      enableEvents(AWTEvent.MOUSE_EVENT_MASK + AWTEvent.MOUSE_MOTION_EVENT_MASK
                   + AWTEvent.KEY_EVENT_MASK);
      // Raw key codes only: an active input method would keep the dialog from disposing.
      enableInputMethods(false);
   }

   /**
    * Subclasses must set imgFile, btnFile, fontFile, charX, charY, dispLeft, dispTop and the LED
    * position before calling this, because the initializer thread reads them. ImageIcon loads the
    * picture synchronously, so its size is known here. The preferred size adds the width of a
    * vertical scroll bar.
    */
   public void initMobida ()
   {
      imgMobida =
         new ImageIcon(FrameWinMobi.class.getResource("mobida/"+imgFile)).
         getImage();
      Dimension d = new Dimension(imgMobida.getWidth(this),
                                  imgMobida.getHeight(this));
      int scrollBarSize = (int) (new JScrollBar(JScrollBar.VERTICAL).
                               getMaximumSize().getWidth());
      d.setSize(d.width+scrollBarSize, d.height);
      setMinimumSize(d);
      setMaximumSize(d);
      setPreferredSize(d);

      initializer = new InitializerThread(this);
      initializer.start();
   }

   /**
    * Builds the font, LED and button images off the event thread. It sets initialized and repaints
    * once everything is ready.
    */
   private class InitializerThread extends Thread
   {
      MobidaViewer mv;

      InitializerThread (MobidaViewer mv)
      {
         this.mv = mv;
         setPriority(4);
      }

      public void run ()
      {
         // LED file names come from imgFile with its extension replaced, e.g. a picture file named
         // "dev.gif" yields "devledr.gif" and "devledg.gif".
         synchronized (lock)
         {
            MediaTracker m = new MediaTracker(mv);
            Image imgLedRed =
               Toolkit.getDefaultToolkit().
               getImage(MobidaViewer.class.getResource
                        ("mobida/"+imgFile.substring(0, imgFile.lastIndexOf('.'))
                         +"ledr.gif"));
            m.addImage(imgLedRed, 0);
            Image imgLedGreen =
               Toolkit.getDefaultToolkit().
               getImage(MobidaViewer.class.getResource
                        ("mobida/"+imgFile.substring(0, imgFile.lastIndexOf('.'))
                         +"ledg.gif"));
            m.addImage(imgLedGreen, 0);
            Image imgBtn =
               Toolkit.getDefaultToolkit().
               getImage(MobidaViewer.class.getResource("mobida/"+btnFile));
            m.addImage(imgBtn, 1);

            Image imgFont =
               Toolkit.getDefaultToolkit().
               getImage(MobidaViewer.class.getResource("mobida/"+fontFile));
            m.addImage(imgFont, 2);
            try
            {
               // Waits for all three tracker groups. Loading errors are only printed, and
               // construction continues with whatever sizes the images report.
               m.waitForAll();
            }
            catch (InterruptedException e)
            {
               System.err.println ("Error: "+e);
            }
            if (m.isErrorAny())
            {
               Object[] errors = m.getErrorsAny();
               for (int i=0; i<errors.length; i++)
               {
                  System.err.println (errors[i]);
               }
            }

            // Each source image is copied into an ARGB BufferedImage so pixels can be read with
            // getRGB and alpha compositing works.
            mv.fontX = imgFont.getWidth(mv);
            mv.fontY = imgFont.getHeight(mv);
            mv.imgFont = new BufferedImage(mv.fontX, mv.fontY,
                                           BufferedImage.TYPE_INT_ARGB);
            mv.imgFont.getGraphics().drawImage(imgFont, 0, 0, mv);
            mv.imgLedRed = new BufferedImage(imgLedRed.getWidth(mv),
                                             imgLedRed.getHeight(mv),
                                             BufferedImage.TYPE_INT_ARGB);
            mv.imgLedRed.getGraphics().drawImage(imgLedRed, 0, 0, mv);
            mv.imgLedGreen = new BufferedImage(imgLedGreen.getWidth(mv),
                                               imgLedGreen.getHeight(mv),
                                               BufferedImage.TYPE_INT_ARGB);
            mv.imgLedGreen.getGraphics().drawImage(imgLedGreen, 0, 0, mv);

            // The font bitmap is a 16×16 grid of glyphs, so the cell size is the image size
            // divided by 16.
            mv.fontX /= 16;
            mv.fontY /= 16;
            mv.displayChar = new short[mv.charX * mv.charY];
            mv.displayAttr = new short[mv.charX * mv.charY];
            mv.displayCursor = primaryCursor;
            mv.displayRect = new Rectangle(mv.dispLeft, mv.dispTop,
                                           mv.charX * mv.fontX, mv.charY * mv.fontY);
            // Background and foreground colors are taken from the font itself: the top-left pixel
            // of glyph 0 and of glyph 1.
            mv.displayColor = new Color(mv.imgFont.getRGB(0, 0));
            mv.fontColor = new Color(mv.imgFont.getRGB(fontX, 0));

            // Masken der Buttons erzeugen
            Dimension dbtn = new Dimension(imgBtn.getWidth(mv),
                                           imgBtn.getHeight(mv));
            mv.imgMobidaBtnMask =
               new BufferedImage(dbtn.width, dbtn.height, BufferedImage.TYPE_INT_ARGB);
            mv.imgMobidaBtnMask.getGraphics().drawImage(imgBtn, 0, 0, mv);

            int[] rgbArray = imgMobidaBtnMask.
                             getRGB(0, 0, dbtn.width, dbtn.height, null, 0, dbtn.width);
            for (int y=0; y<dbtn.height; y++)
            {
               for (int x=0; x<dbtn.width; x++)
               {
                  // The low byte of each mask pixel is the button number, and 0 means no button.
                  // Each pixel widens that button's bounding box.
                  int btnNr = rgbArray[y*dbtn.width+x] & 0xff;
                  if (btnNr > 0)
                  {
                     if (mv.btnRect[btnNr][0] == 0 || mv.btnRect[btnNr][0] > x)
                     {
                        mv.btnRect[btnNr][0] = x;
                     }
                     if (mv.btnRect[btnNr][1] == 0 || mv.btnRect[btnNr][1] > y)
                     {
                        mv.btnRect[btnNr][1] = y;
                     }
                     if (mv.btnRect[btnNr][2] == 0 || mv.btnRect[btnNr][2] < x)
                     {
                        mv.btnRect[btnNr][2] = x;
                     }
                     if (mv.btnRect[btnNr][3] == 0 || mv.btnRect[btnNr][3] < y)
                     {
                        mv.btnRect[btnNr][3] = y;
                     }
                  }
               }
            }

            // Buttons aus Trägerbild und Maske erzeugen
            mv.imgMobidaBtn = new BufferedImage(dbtn.width, dbtn.height,
                                                BufferedImage.TYPE_INT_ARGB);
            // DstIn keeps the device picture only where the button image is opaque. The result
            // holds just the button faces, ready to be redrawn shifted when pressed.
            Graphics2D g = (Graphics2D) imgMobidaBtn.getGraphics();
            g.drawImage(mv.imgMobida, 0, 0, mv);
            g.setComposite(AlphaComposite.DstIn);
            g.drawImage(imgBtn, 0, 0, mv);

            // Set only after every image and buffer above exists, since paint and the input
            // handlers rely on them once these flags flip.
            mv.initialized = true;
            mv.initializing = false;
            mv.repaint();
         }
      }
   }

   /**
    * Does nothing before initialization; afterwards it clears the screen buffers, cursor, shift
    * state, pending key and LEDs.
    */
   void resetMobida ()
   {
      if (initialized)
      {
         if (displayChar != null)
         {
            Arrays.fill(displayChar, (short)0);
         }
         if (displayAttr != null)
         {
            Arrays.fill(displayAttr, (short)0);
         }
         displayCursor = primaryCursor;
         keyBtnNr = 0;
         curBtnNr = 0;
         curBtnDown = 0;
         displayPos = 0;
         showCursor = false;
         shiftMode = 0;
         shift = 0;
         lastKey = 0;
         ledRed = false;
         ledGreen = false;
      }
   }

   void setShiftMode (int shiftMode)
   {
      this.shiftMode = shiftMode;
   }


   void setDisplayCursor (int cursor)
   {
      displayCursor = cursor;
      repaint();
   }

   /**
    * While initializing, only the device picture and a message box are drawn. Afterwards the LEDs,
    * the pressed button, the display background, the shift bar and every character cell are drawn
    * in that order.
    */
   public void paint (Graphics g)
   {
      g.setColor(getBackground());
      g.fillRect(0, 0, getWidth(), getHeight());

      if (imgMobida != null)
      {
         g.drawImage(imgMobida, 0, 0, this);
         if (initializing)
         {
            g.fill3DRect(dispLeft, dispTop+40, 192, 80, true);
            g.setColor(Color.black);
            g.drawString(res.getString("MobidaViewer_Initialisiere"), dispLeft+5, dispTop+75);
         }
         else
         {
            if (ledRed)
            {
               g.drawImage(imgLedRed, ledLeft, ledTop, this);
            }
            if (ledGreen)
            {
               g.drawImage(imgLedGreen, ledLeft, ledTop, this);
            }

            // A keyboard-held button takes priority. Otherwise the mouse button is shown pressed
            // only while the mouse is down on the same button it hovers.
            int btnNr = keyBtnNr;
            if (btnNr == 0 && curBtnNr > 0 && curBtnDown == curBtnNr)
            {
               btnNr = curBtnNr;
            }
            if (btnNr > 0)
            {
               if (btnNr == 1 && scanBtnLeft)
               {
                  // Copies the button's own rectangle from imgMobidaBtn onto a destination one
                  // pixel offset, which makes the button look pushed in.
                  g.drawImage(imgMobidaBtn, btnRect[btnNr][0] - 1, btnRect[btnNr][1] - 0,
                              btnRect[btnNr][2] - 1, btnRect[btnNr][3] - 0,
                              btnRect[btnNr][0], btnRect[btnNr][1],
                              btnRect[btnNr][2], btnRect[btnNr][3], this);
               }
               else
               {
                  g.drawImage(imgMobidaBtn, btnRect[btnNr][0] + 1, btnRect[btnNr][1] + 1,
                              btnRect[btnNr][2] + 1, btnRect[btnNr][3] + 1,
                              btnRect[btnNr][0], btnRect[btnNr][1],
                              btnRect[btnNr][2], btnRect[btnNr][3], this);
               }
            }

            // Display
            g.setColor(displayColor);
            g.fillRect(displayRect.x, displayRect.y,
                       displayRect.width, displayRect.height+2);

            if (showShiftMode == 1)
            {
               if (shiftMode > 0)
               {
                  g.setColor(fontColor);
                  // Each shift level gets a bar four cells wide. For example, shiftMode 2 with
                  // fontX 8 starts the bar 32 pixels right of the display's left edge and makes it
                  // 32 pixels wide.
                  g.fillRect(displayRect.x+fontX*4*(shiftMode-1),
                             displayRect.y+displayRect.height,
                             fontX*4, 2);
               }
            }

            int i = 0;
            for (int y=displayRect.y; y<displayRect.y+displayRect.height;
                  y += fontY)
            {
               for (int x=displayRect.x; x<displayRect.x+displayRect.width;
                     x += fontX)
               {
                  // Cell index i runs row by row in step with the x/y loops, matching the
                  // row-major buffer.
                  int charNr = displayChar[i];
                  if (showCursor && displayCursor > 0 && displayPos == i)
                  {
                     charNr = displayCursor;
                  }
                  // Glyph position in the 16-column font grid. For example, charNr 65 gives column
                  // 1 and row 4, so fx = fontX and fy = 4*fontY.
                  int fx = charNr%16 * fontX;
                  int fy = charNr/16 * fontY;
                  // XOR mode against fontColor swaps the glyph's two colors, giving inverse video.
                  // setPaintMode below restores normal drawing for the next cell.
                  if ((displayAttr[i] & 1) == 1)
                  {
                     g.setColor(displayColor);
                     g.setXORMode(fontColor);
                  }
                  g.drawImage(imgFont,
                              x, y, x+fontX, y+fontY,
                              fx, fy, fx+fontX, fy+fontY, this);
                  g.setPaintMode();
                  i++;
               }
            }
         }
      }
   }

   /**
    * Finds the button under the pointer from the mask's low byte and switches to a hand cursor
    * over buttons. Leaving or changing buttons clears curBtnDown, so a held mouse no longer shows
    * a button pressed.
    */
   protected void processMouseMotionEvent (MouseEvent e)
   {
      if (initialized)
      {
         int oldBtnNr = curBtnNr;
         // outside the button mask there is no button
         if (e.getX() >= 0 && e.getY() >= 0
             && e.getX() < imgMobidaBtnMask.getWidth()
             && e.getY() < imgMobidaBtnMask.getHeight())
         {
            curBtnNr = imgMobidaBtnMask.getRGB(e.getX(), e.getY()) & 0xff;
         }
         else
         {
            curBtnNr = 0;
         }
         if (curBtnNr > 0)
         {
            setCursor(handCursor);
         }
         else
         {
            setCursor(defaultCursor);
         }
         if (oldBtnNr != curBtnNr)
         {
            repaint();
            curBtnDown = 0;
         }
      }
      super.processMouseMotionEvent(e);
   }

   /**
    * A press records and triggers the button under the mouse; a release clears the pressed state.
    * Repainting happens only when that state changed.
    */
   protected void processMouseEvent (MouseEvent e)
   {
      int oldBtnDown = curBtnDown;
      if (e.getID() == MouseEvent.MOUSE_PRESSED)
      {
         curBtnDown = curBtnNr;
         if (curBtnNr > 0)
         {
            pressKey(curBtnNr);
         }
      }
      else if (e.getID() == MouseEvent.MOUSE_RELEASED)
      {
         curBtnDown = 0;
      }
      if (oldBtnDown != curBtnDown)
      {
         repaint();
      }
      super.processMouseEvent(e);
   }

   /**
    * Keys mapped in keyTab are consumed so the button component does not act on them.
    */
   protected void processKeyEvent (KeyEvent e)
   {
      int oldBtnNr = keyBtnNr;
      int btnNr = keyTab.getBtnNr(e.getKeyCode());
      if (btnNr > 0)
      {
         e.consume();
      }
      if (e.getID() == KeyEvent.KEY_PRESSED)
      {
         keyBtnNr = btnNr;
      }
      else if (e.getID() == KeyEvent.KEY_RELEASED)
      {
         keyBtnNr = 0;
      }
      // pressKey fires only when the held button changes. Auto-repeated KEY_PRESSED events for the
      // same key therefore do not press it again.
      if (keyBtnNr != oldBtnNr)
      {
         repaint();
         if (keyBtnNr > 0)
         {
            pressKey(keyBtnNr);
         }
      }
      super.processKeyEvent(e);
   }

   /**
    * Restarts the clip and sleeps 150 ms so the sound plays before the caller continues.
    */
   protected void beep ()
   {
      try
      {
         beep.stop();
         beep.play();
         Thread.currentThread().sleep(150);
      }
      catch (Exception e)
      {
         // stop() interrupts the sleep; the flag is kept so that the program still ends
         if (e instanceof InterruptedException)
         {
            Thread.currentThread().interrupt();
         }
      }
   }

   /**
    * Restarts the short click clip without waiting; any failure to play is ignored.
    */
   protected void klick ()
   {
      try
      {
         klick.stop();
         klick.play();
      }
      catch (Exception e)
      {
      }
   }

   /**
    * Walks up the parent chain and hides the first enclosing JDialog; if there is none, nothing
    * happens.
    */
   protected void closeForm ()
   {
      Container jc = this;
      while (jc != null)
      {
         jc = jc.getParent();
         if (jc instanceof JDialog)
         {
            JDialog dlg = (JDialog) jc;
            dlg.hide();
            break;
         }
      }
   }

   /**
    * The button's code depends on the current shift level. SHIFTLOCK keys set a lasting level and
    * SHIFTNEXT keys set a level for the next key only. For example, with shiftMode 0, SHIFTNEXT2
    * sets shift to 2, the next key reads code[2], and shift returns to 0.
    */
   protected void pressKey (int btnNr)
   {
      klick();

      char c = keyTab.getCode(btnNr, shift);

      switch (c)
      {
         case Key.SHIFTLOCK0:
         case Key.SHIFTLOCK1:
         case Key.SHIFTLOCK2:
         case Key.SHIFTLOCK3:
         case Key.SHIFTLOCK4:
            setShiftMode(c-Key.SHIFTLOCK0);
            shift = shiftMode;
            break;
         case Key.SHIFTNEXT1:
         case Key.SHIFTNEXT2:
         case Key.SHIFTNEXT3:
         case Key.SHIFTNEXT4:
            shift = c - Key.SHIFTNEXT1 + 1;
            break;
         case Key.POWER:
            closeForm();
            break;
         // Code 0 is SHIFTLOCK0 and handled above, so lastKey is only ever set to a nonzero value.
         // A key not yet read by getKey is overwritten by a newer one.
         default:

            shift = shiftMode;

            synchronized (this)
            {
               lastKey = c;
            }
      }
   }

   /**
    * Polls every 100 ms until a key is pending, then reads and clears it under the same monitor
    * that pressKey uses to write it.
    */
   protected char getKey ()
   throws InterruptedException
   {
      while (lastKey == 0)
      {
         Thread.currentThread().sleep(100);
      }

      synchronized (this)
      {
         char res = lastKey;
         lastKey = 0;
         return res;
      }
   }

   /**
    * Bit 0 of barKey makes any key except SCAN end the wait and be returned. Bit 1 makes SCAN open
    * a barcode input dialog, with the red LED lit meanwhile. Cancelling the dialog keeps waiting.
    * An entry replaces the buffer's contents, beeps, lights the green LED for 250 ms and returns
    * 0. With only bit 0 set, SCAN presses are ignored.
    */
   char getBarKey (int barKey, StringBuffer barCode)
   throws InterruptedException
   {
      char c = 0;
      barRes = 0;
      switchCursor(true);
      while (true)
      {
         c = getKey();
         if (((barKey & 1) == 1) && (c != Key.SCAN))
         {
            break;
         }
         if (((barKey & 2) == 2) && (c == Key.SCAN))
         {
            ledRed = true;
            repaint();
            String b = JOptionPane.showInputDialog(this,
                       res.getString("MobidaViewer_Barcode_"),
                       res.getString("Barcodeeingabe"),
                       JOptionPane.QUESTION_MESSAGE);
            ledRed = false;
            if (b == null)
            {
               repaint();
               continue;
            }
            ledGreen = true;
            repaint();
            beep();
            barCode.setLength(0);
            barCode.append(b);
            c = 0;
            Thread.currentThread().sleep(250);
            ledGreen = false;
            repaint();
            break;
         }
      }
      switchCursor(false);
      return c;
   }

   protected void switchAlpha (boolean onOff)
   {
   }

   /**
    * Only sets the flag; the cursor glyph appears at the next repaint.
    */
   protected void switchCursor (boolean onOff)
   {
      showCursor = onOff;
   }

   /**
    * Maps a column and row to a row-major cell index. For example, with charX 16, (3, 2) gives
    * 2*16+3 = 35.
    */
   protected void gotoXY (int x, int y)
   {
      displayPos = y*charX + x;
      if (displayPos >= displayChar.length)
      {
         if (displayCursor > 0)
         {
            repaint();
         }
      }
   }

   /**
    * Sorted so binarySearch works; outByte holds the font glyph index at the same position.
    */
   private static final char[] inChar = {'\u00c4', '\u00d6', '\u00dc', '\u00e4', '\u00f6', '\u00fc'};
   private static final short[] outByte = {142, 153, 154, 132, 148, 129};

   /**
    * The six umlauts map to their glyph indices in the font; any other character uses its char
    * value as the glyph index.
    */
   private short charToByte (char c)
   {
      int i = Arrays.binarySearch(inChar, c);
      return (i < 0) ? (short)c : outByte[i];
   }

   /**
    * Fills every cell with glyph 32 and no attributes, and homes the write position, but does not
    * repaint.
    */
   protected void clrScr ()
   {
      for (int i=0; i<charX*charY; i++)
      {
         displayChar[i] = 32;
         displayAttr[i] = 0;
      }
      displayPos = 0;
   }

   /**
    * Writes from the gotoXY position, wrapping onto following rows. Characters that fall outside
    * the buffer are dropped, and every written cell gets the same attribute.
    */
   protected void textAt (int x, int y, int attr, String text)
   {
      gotoXY(x, y);
      for (int i=0; i<text.length(); i++)
      {
         if (displayPos >= 0 && displayPos < displayChar.length)
         {
            short c = charToByte(text.charAt(i));
            displayChar[displayPos] = c;
            displayAttr[displayPos++] = (short) attr;
         }
      }
      repaint();
   }

   /**
    * Maps keyboard key codes and button numbers to Key entries. Button n is keyList entry n-1,
    * which ties the list order to the mask's button numbers.
    */
   class KeyTab
   {
      Key[] keyList;

      public KeyTab (Key[] keyList)
      {
         this.keyList = keyList;
      }

      /**
       * Returns the 1-based position of the first entry with this key code, or 0 when none
       * matches.
       */
      public int getBtnNr (int vkCode)
      {
         int res = 0;
         for (int i=0; i<keyList.length; i++)
         {
            if (keyList[i].vkCode == vkCode)
            {
               res = i+1; // btnNr ist count-Nr vom Button
               break;
            }
         }
         return res;
      }

      /**
       * A shift level beyond the entry's code array falls back to code[0]. A button number beyond
       * the list yields 255.
       */
      public char getCode (int btnNr, int shift)
      {
         char res = 255;
         if (btnNr <= keyList.length)
         {
            if (shift >= keyList[btnNr-1].code.length)
            {
               res = keyList[btnNr-1].code[0];
            }
            else
            {
               res = keyList[btnNr-1].code[shift];
            }
         }
         return res;
      }

   }

   /**
    * One button: its keyboard key code and its codes per shift level, where index 0 is unshifted.
    */
   class Key
   {
      static final char
      SHIFTLOCK0 = 0,
      SHIFTLOCK1 = 1,
      SHIFTLOCK2 = 2,
      SHIFTLOCK3 = 3,
      SHIFTLOCK4 = 4,
      SHIFTNEXT1 = 5,
      SHIFTNEXT2 = 6,
      SHIFTNEXT3 = 7,
      SHIFTNEXT4 = 8,
      SCAN = 9,
      POWER = 10,
      ENTER = 11,
      F1 = 12,
      F2 = 13,
      F3 = 14,
      F4 = 15,
      F5 = 16,
      F6 = 17,
      F7 = 18,
      F8 = 19,
      Q1 = 20,
      Q2 = 21,
      UP = 22,
      DOWN = 23,
      LEFT = 24,
      RIGHT = 25,
      ESC = 26,
      IGNORE = 27,
      CLR = 28,
      SYS = 29,
      COM = 30,
      AC = 31,
      BS = 31
      ;

      static final int ALPHA = 0;
      static final int FUNC = 1;

      int vkCode;
      char[] code;

      /**
       * code must have at least one element, since getCode falls back to code[0].
       */
      public Key (int vkCode, char[] code)
      {
         this.vkCode = vkCode;
         this.code = code;
      }
   }

   /**
    * The device program loop is left to subclasses, which read input with getKey and getBarKey and
    * draw with the display methods above.
    */
   public abstract void run ();
}
