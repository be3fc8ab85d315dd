/*
 * Sends both in-progress and final value changes of the decimal-places spinner to the dialog,
 * which then recomputes both spinners' upper limits.
 */
package de.valnetia.winmobi;

import com.klg.jclass.util.value.JCValueEvent;
import com.klg.jclass.util.value.JCValueListener;

class EditFracValueListener implements JCValueListener {
   private final FrameEditRecItem owner;

   EditFracValueListener(FrameEditRecItem owner) {
   this.owner = owner;
   }

   public void valueChanged(JCValueEvent e) {
   owner.editLen_value(e);
   }

   public void valueChanging(JCValueEvent e) {
   owner.editLen_value(e);
   }
}
