package de.valnetia.winmobi;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

  /**
   * One of several language items that share the same frame handler.
   */
  class FrameWinMobi$59
    implements ActionListener
  {
    private final FrameWinMobi this$0;

    FrameWinMobi$59(FrameWinMobi frame)
    {
      this.this$0 = frame;
    }

    public void actionPerformed(ActionEvent e) {
      this.this$0.itemLanguage_actionPerformed(e);
    }
  }
