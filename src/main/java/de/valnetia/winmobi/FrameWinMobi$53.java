package de.valnetia.winmobi;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

  /**
   * Routes the edit-records menu action to the frame's handler so the frame keeps all the logic.
   */
  class FrameWinMobi$53
    implements ActionListener
  {
    private final FrameWinMobi this$0;

    FrameWinMobi$53(FrameWinMobi frame)
    {
      this.this$0 = frame;
    }

    /**
     * Forwards unchanged; the event is passed through as received.
     */
    public void actionPerformed(ActionEvent e) {
      this.this$0.itemEditRecords_actionPerformed(e);
    }
  }
