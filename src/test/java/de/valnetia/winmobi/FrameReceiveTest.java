/*
 * Runs FrameReceive against the StandIn terminal in send mode and checks both the dialog's list
 * and the target file. A second test opens it with a null connection and a target in a missing
 * directory to check the error display. The dialog is built before the terminal starts, so it must
 * already be receiving, and the test waits on its listUpdater thread.
 */
package de.valnetia.winmobi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.valnetia.serial.SerialConnection;
import de.valnetia.serial.SerialParameters;
import de.valnetia.serial.StandIn;

import java.awt.Frame;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Mobida > Receive data: the dialog lists what the stand-in terminal sends and its updater ends. */
class FrameReceiveTest {

    @TempDir
    Path dir;

    @Test
    void receivedLinesAreListedAndStored() throws Exception {
        try (StandIn term = new StandIn(dir)) {
            SerialConnection connection = new SerialConnection(new SerialParameters(term.pcPort, 9600));
            connection.openConnection();
            Path data = Files.writeString(dir.resolve("send.dat"), "0001;Apfel\r\n0002;Birne\r\n");
            Path got = dir.resolve("got.dat");
            FrameReceive dlg = new FrameReceive(new Frame(), connection, got.toFile());
            try {
                term.start("send", data.toString());
                // Waits up to 10 s; the updater thread must end on its own once the data has been
                // received.
                dlg.listUpdater.join(10000);
                assertFalse(dlg.listUpdater.isAlive());
                // The CRLF-terminated lines must appear without line ends both in listModel and in
                // the written file.
                assertEquals(List.of("0001;Apfel", "0002;Birne"), List.of(dlg.listModel.get(0), dlg.listModel.get(1)));
                assertEquals(List.of("0001;Apfel", "0002;Birne"), Files.readAllLines(got));
            } finally {
                // Abort and dispose run even when an assertion fails, so the receiver is stopped
                // before the try-with-resources closes the StandIn.
                dlg.receiver.abort();
                dlg.dispose();
            }
        }
    }

    /** A file that cannot be written: the dialog says so, and its button closes it. */
    @Test
    void aFileThatCannotBeWrittenIsReported() {
        // The directory fehlt is never created, so got.dat cannot be opened; the connection is
        // null, as no transfer takes place.
        FrameReceive dlg = new FrameReceive(new Frame(), null, dir.resolve("fehlt/got.dat").toFile());
        try {
            assertTrue(dlg.lblStatus.getText().contains("got.dat"), dlg.lblStatus.getText());
            // The cancel button keeps its normal text and is the way to close the dialog.
            assertEquals(FrameReceive.res.getString("FrameReceive_btnCancel_Text"), dlg.btnCancel.getText());
        } finally {
            dlg.dispose();
        }
    }
}
