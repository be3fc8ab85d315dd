/*
 * Passes characters typed into the name field to the dialog's filter, which consumes characters a
 * name may not hold.
 */
package de.valnetia.winmobi;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EditNameKeyListener extends KeyAdapter {
   private final FrameEditRecItem owner;

   EditNameKeyListener(FrameEditRecItem owner) {
   this.owner = owner;
   }

   public void keyTyped(KeyEvent e) {
   owner.editName_keyTyped(e);
   }
}
