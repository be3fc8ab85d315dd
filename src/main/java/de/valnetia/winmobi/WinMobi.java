package de.valnetia.winmobi;

/**
 * Programmstart: Hauptfenster erzeugen und anzeigen
 */
public class WinMobi {
  public static void main(String[] args) {
    FrameWinMobi frame = new FrameWinMobi();
    // Lays out the frame's components before it is shown, so the window appears complete.
    frame.validate();
    frame.setVisible(true);
  }
}
