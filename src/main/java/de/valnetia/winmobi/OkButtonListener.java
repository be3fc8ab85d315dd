/*
 * Forwards the OK button's action events to the dialog's handler, which validates the inputs,
 * writes them back and closes.
 */
package de.valnetia.winmobi;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkButtonListener implements ActionListener {
   private final FrameEditRecItem owner;

   OkButtonListener(FrameEditRecItem owner) {
   this.owner = owner;
   }

   public void actionPerformed(ActionEvent e) {
   owner.btnOK_actionPerformed(e);
   }
}
