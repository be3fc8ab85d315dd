package de.valnetia.winmobi;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

  /**
   * Routes the save-as menu action to the frame's handler, passing the event unchanged.
   */
  class FrameWinMobi$9
    implements ActionListener
  {
    private final FrameWinMobi this$0;

    FrameWinMobi$9(FrameWinMobi frame)
    {
      this.this$0 = frame;
    }

    public void actionPerformed(ActionEvent e) {
      this.this$0.itemSaveAs_actionPerformed(e);
    }
  }
