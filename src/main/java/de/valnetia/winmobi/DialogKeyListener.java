/*
 * Passes every key press on the dialog window to its handler, which closes the dialog on Escape.
 */
package de.valnetia.winmobi;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class DialogKeyListener extends KeyAdapter {
   private final FrameEditRecItem owner;

   DialogKeyListener(FrameEditRecItem owner) {
   this.owner = owner;
   }

   public void keyPressed(KeyEvent e) {
   owner.this_keyPressed(e);
   }
}
