/*
 * Forwards the dialog's window-opened event to its handler, which focuses the name field with its
 * text selected.
 */
package de.valnetia.winmobi;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowOpenedListener extends WindowAdapter {
   private final FrameEditRecItem owner;

   WindowOpenedListener(FrameEditRecItem owner) {
   this.owner = owner;
   }

   public void windowOpened(WindowEvent e) {
   owner.this_windowOpened(e);
   }
}
