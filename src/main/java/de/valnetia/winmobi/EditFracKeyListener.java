/*
 * Passes key-typed events from the decimal-places spinner to the dialog's shared numeric key
 * handler.
 */
package de.valnetia.winmobi;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EditFracKeyListener extends KeyAdapter {
   private final FrameEditRecItem owner;

   EditFracKeyListener(FrameEditRecItem owner) {
   this.owner = owner;
   }

   public void keyTyped(KeyEvent e) {
   owner.editNum_keyTyped(e);
   }
}
