/*
 * Drives MultiConnection queries, a program download through MultiTransferDialog and a run request
 * against the StandIn terminal in serve mode, whose file area is a temporary ram directory. Each
 * test gets a fresh socat pair, terminal process and 38400 baud connection from open. close shuts
 * the connection before the terminal processes.
 */
package de.valnetia.serial;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Frame;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Unitech terminal protocol against the stand-in terminal's serve mode. */
class MultiConnectionTest {

    @TempDir
    Path dir;
    Path ram;
    StandIn term;
    SerialConnection connection;
    MultiConnection multi;

    @BeforeEach
    void open() throws Exception {
        // The ram directory holds one 12-byte DATA.DAT, which the directory query must list as
        // "DATA.DAT 12".
        ram = Files.createDirectory(dir.resolve("ram"));
        Files.write(ram.resolve("DATA.DAT"), new byte[12]);
        term = new StandIn(dir);
        term.start("serve", ram.toString());
        connection = new SerialConnection(new SerialParameters(term.pcPort, 38400));
        connection.openConnection();
        multi = new MultiConnection(connection);
    }

    @AfterEach
    void close() throws Exception {
        connection.closeConnection();
        term.close();
    }

    @Test
    void toolboxQueries() {
        // A result of 0 means the query was answered; the version text is then read back through
        // getReceived.
        assertEquals(0, multi.getTermVersion('A'));
        assertEquals("PT600 V1.0", multi.getReceived());
        Vector directory = new Vector();
        assertEquals(0, multi.getFileDirectory('A', directory));
        assertEquals(List.of("DATA.DAT 12"), directory);
        MultiConnection.RamSize free = new MultiConnection.RamSize();
        assertEquals(0, multi.getFreeRam('A', free));
        assertEquals(131060, free.free);
    }

    /** Mobida > Send program on a PT600, as MacroProject.doSendProg hands it to the dialog. */
    @Test
    void downloadsAndRunsProgram() throws Exception {
        byte[] prog = new byte[200];
        // Fills the program with i*7 truncated to a byte, so the compared file is not all zeros.
        for (int i = 0; i < prog.length; i++)
            prog[i] = (byte) (i * 7);
        Path file = dir.resolve("prog.exe");
        Files.write(file, prog);

        MultiTransferDialog dlg = new MultiTransferDialog(new Frame(), multi);
        dlg.download('A', file.toFile(), "PT600MAC.EXE", true);
        // Waits at most 200 × 50 ms = 10 s for the dialog's transfer to finish before reading its
        // labels.
        for (int i = 0; i < 200 && dlg.isTransferring(); i++)
            Thread.sleep(50);
        assertEquals(MultiTransferDialog.res.getString("MultiTransferDialog_lblFile_Text"), dlg.lblFile.getText());
        assertEquals(MessageFormat.format(TransferDialog.res.getString("TransferDialog_Bytes_transfered"), 200), dlg.lblBytes.getText());
        assertArrayEquals(prog, Files.readAllBytes(ram.resolve("PT600MAC.EXE")));
        assertEquals(7, multi.runProgram('A', "NONE.EXE"));
        dlg.dispose();
    }

    @Test
    void noAnswerIsTimeout() {
        // The terminal is addressed as 'B' here and gives no answer, so the query must end with
        // DataSender.SEND_TIMEOUT.
        assertEquals(DataSender.SEND_TIMEOUT, multi.getTermVersion('B'));
    }
}
