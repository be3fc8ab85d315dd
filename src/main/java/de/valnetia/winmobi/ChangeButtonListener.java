/*
 * Forwards action events of the dialog's type button to its handler, which switches between text
 * and number and rebuilds the controls.
 */
package de.valnetia.winmobi;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ChangeButtonListener implements ActionListener {
   private final FrameEditRecItem owner;

   ChangeButtonListener(FrameEditRecItem owner) {
   this.owner = owner;
   }

   public void actionPerformed(ActionEvent e) {
   owner.btnChange_actionPerformed(e);
   }
}
