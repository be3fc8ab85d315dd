/*
 * Opens FrameToolbox for a MacroProject connected at 38400 baud to the StandIn terminal in serve
 * mode, and reads the tree's visible rows through rows. Files are written into the served ram
 * directory between refreshes, so each Refresh must fetch a new listing. The last check is on
 * layout: the tree's preferred height must cover its final row, so an enclosing scroll pane can
 * reach it.
 */
package de.valnetia.winmobi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.valnetia.serial.SerialConnection;
import de.valnetia.serial.SerialParameters;
import de.valnetia.serial.StandIn;

import java.awt.Frame;
import java.awt.Rectangle;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Mobida > Toolbox against the stand-in terminal's serve mode: Refresh shows the terminal's new listing, all of it. */
class FrameToolboxTest {

    @TempDir
    Path dir;

    @Test
    void refreshShowsTheChangedListing() throws Exception {
        Path ram = Files.createDirectory(dir.resolve("ram"));
        Files.write(ram.resolve("DATA.DAT"), new byte[12]);
        try (StandIn term = new StandIn(dir)) {
            term.start("serve", ram.toString());
            MacroProject mp = new MacroProject();
            // The project's terminal address, the same one the serve-mode queries answer to.
            mp.mobidaAddr = 'A';
            mp.serialConnection = new SerialConnection(new SerialParameters(term.pcPort, 38400));
            mp.serialConnection.openConnection();
            // Construction already fills the tree, as the first assertion runs before any Refresh.
            FrameToolbox dlg = new FrameToolbox(new Frame(), mp);
            try {
                assertTrue(rows(dlg).contains("DATA.DAT 12"), rows(dlg).toString());
                Files.write(ram.resolve("NEU.DAT"), new byte[5]);
                // doClick runs on the event thread and invokeAndWait returns only after it, so the
                // tree is read once the refresh handler has run.
                SwingUtilities.invokeAndWait(() -> dlg.btnRefreshMobida.doClick());
                // Expected order: version, RAM with its free bytes, the RAM files by name, then
                // FLASH; only the first five rows are compared.
                assertEquals(List.of("PT600 V1.0", "RAM (131055 Bytes)", "DATA.DAT 12", "NEU.DAT 5", "FLASH (262144 Bytes)"),
                        rows(dlg).subList(0, 5));
                // a listing longer than the view: the tree grows, so the scroll pane reaches its end
                for (int i = 0; i < 20; i++)
                    Files.write(ram.resolve("F" + i + ".DAT"), new byte[1]);
                SwingUtilities.invokeAndWait(() -> dlg.btnRefreshMobida.doClick());
                // Bounds of the last visible row; its bottom edge must lie within the tree's
                // preferred height.
                Rectangle last = dlg.treeMobida.getRowBounds(dlg.treeMobida.getRowCount() - 1);
                assertTrue(dlg.treeMobida.getPreferredSize().height >= last.y + last.height);
            } finally {
                // Dispose first, then close the serial connection through the project, before the
                // StandIn is closed.
                dlg.dispose();
                mp.closeSerialConnection();
            }
        }
    }

    /** The texts of the rows the tree shows. */
    static List<String> rows(FrameToolbox dlg) {
        // Collects the text of each visible row's last path component, so children of collapsed
        // nodes are not included.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < dlg.treeMobida.getRowCount(); i++)
            rows.add(dlg.treeMobida.getPathForRow(i).getLastPathComponent().toString());
        return rows;
    }
}
