package de.valnetia.serial;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Unitech terminal protocol against the stand-in terminal's serve mode. */
class MultiConnectionTest implements TransferListener {

    @TempDir
    Path dir;
    Path ram;
    StandIn term;
    SerialConnection connection;
    MultiConnection multi;
    int bytes;
    String finished;

    @BeforeEach
    void open() throws Exception {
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

    public void bytesTransfered(int bytes) {
        this.bytes = bytes;
    }

    public void transferFinished(int result, String message) {
        finished = result + " " + message;
    }

    public void retryTransfer() {}

    @Test
    void toolboxQueries() {
        assertEquals(0, multi.getTermVersion('A'));
        assertEquals("PT600 V1.0", multi.getReceived());
        Vector directory = new Vector();
        assertEquals(0, multi.getFileDirectory('A', directory));
        assertEquals(List.of("DATA.DAT 12"), directory);
        MultiConnection.RamSize free = new MultiConnection.RamSize();
        assertEquals(0, multi.getFreeRam('A', free));
        assertEquals(131060, free.free);
    }

    @Test
    void downloadsAndRunsProgram() throws Exception {
        byte[] prog = new byte[200];
        for (int i = 0; i < prog.length; i++)
            prog[i] = (byte) (i * 7);
        Path file = dir.resolve("prog.exe");
        Files.write(file, prog);

        assertEquals(0, multi.download('A', file.toFile(), "PT600MAC.EXE", this));
        assertEquals(200, bytes);
        assertEquals("0 " + MultiConnection.res.getString("MultiConnection_Transfer_erfolgreich"), finished);
        assertArrayEquals(prog, Files.readAllBytes(ram.resolve("PT600MAC.EXE")));
        assertEquals(0, multi.runProgram('A', "PT600MAC.EXE"));
        assertEquals(7, multi.runProgram('A', "NONE.EXE"));
    }

    @Test
    void noAnswerIsTimeout() {
        assertEquals(DataSender.SEND_TIMEOUT, multi.getTermVersion('B'));
    }
}
