/*
 * Passes key-typed events from the start-value field to the dialog's handler for that field.
 */
package de.valnetia.winmobi;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EditStartKeyListener extends KeyAdapter {
   private final FrameEditRecItem owner;

   EditStartKeyListener(FrameEditRecItem owner) {
   this.owner = owner;
   }

   public void keyTyped(KeyEvent e) {
   owner.editStart_keyTyped(e);
   }
}
