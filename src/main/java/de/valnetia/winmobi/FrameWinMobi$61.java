package de.valnetia.winmobi;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

  /**
   * Another language item; the shared handler must tell the items apart from the event.
   */
  class FrameWinMobi$61
    implements ActionListener
  {
    private final FrameWinMobi this$0;

    FrameWinMobi$61(FrameWinMobi frame)
    {
      this.this$0 = frame;
    }

    public void actionPerformed(ActionEvent e) {
      this.this$0.itemLanguage_actionPerformed(e);
    }
  }
