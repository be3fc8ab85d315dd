/*
 * Forwards the Cancel button's action events to the edit dialog's handler, which closes the dialog
 * without writing anything back.
 */
package de.valnetia.winmobi;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelButtonListener implements ActionListener {
   private final FrameEditRecItem owner;

   CancelButtonListener(FrameEditRecItem owner) {
   this.owner = owner;
   }

   public void actionPerformed(ActionEvent e) {
   owner.btnCancel_actionPerformed(e);
   }
}
