/*
 * Passes key-typed events from the length spinner to the dialog's shared numeric key handler.
 */
package de.valnetia.winmobi;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EditLenKeyListener extends KeyAdapter {
   private final FrameEditRecItem owner;

   EditLenKeyListener(FrameEditRecItem owner) {
   this.owner = owner;
   }

   public void keyTyped(KeyEvent e) {
   owner.editNum_keyTyped(e);
   }
}
