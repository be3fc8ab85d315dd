package de.valnetia.winmobi;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

  /**
   * Reacts only when the language menu opens; deselect and cancel are left as no-ops.
   */
  class FrameWinMobi$58
    implements MenuListener
  {
    private final FrameWinMobi this$0;

    FrameWinMobi$58(FrameWinMobi frame)
    {
      this.this$0 = frame;
    }

    public void menuSelected(MenuEvent e) {
      this.this$0.menuLanguage_menuSelected(e);
    }
    public void menuDeselected(MenuEvent e) {  } 
    public void menuCanceled(MenuEvent e) {  }

  }
