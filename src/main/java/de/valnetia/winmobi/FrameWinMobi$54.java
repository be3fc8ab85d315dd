package de.valnetia.winmobi;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

  /**
   * Routes mouse presses on the image panel to the frame; other mouse events are ignored.
   */
  class FrameWinMobi$54 extends MouseAdapter
  {
    private final FrameWinMobi this$0;

    FrameWinMobi$54(FrameWinMobi frame)
    {
      this.this$0 = frame;
    }

    public void mousePressed(MouseEvent e) {
      this.this$0.pnlImage_mousePressed(e);
    }
  }
