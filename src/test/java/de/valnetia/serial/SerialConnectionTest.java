/*
 * Sends and receives checksummed data lines through DataSender and DataReceiver over a 9600 baud
 * socat pair, with the StandIn terminal started in receive or send mode for each test. The test
 * class is its own listener: sent and received put each final result code into the results queue,
 * which the tests poll with a 10 s limit, while the per-line callbacks do nothing. Order matters:
 * a sender runs once the terminal is listening, while a receiver is started before the terminal
 * begins to send.
 */
package de.valnetia.serial;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Data lines with checksum (DataSender, DataReceiver) over a socat pair against the stand-in terminal. */
class SerialConnectionTest implements DataSenderListener, DataReceiverListener {

    @TempDir
    Path dir;
    StandIn term;
    SerialConnection connection;
    /**
     * Filled from the sender and receiver callbacks, so it is a blocking queue read with a timed
     * poll rather than a plain list.
     */
    BlockingQueue<Integer> results = new LinkedBlockingQueue<>();

    @BeforeEach
    void open() throws Exception {
        term = new StandIn(dir);
        connection = new SerialConnection(new SerialParameters(term.pcPort, 9600));
        connection.openConnection();
    }

    @AfterEach
    void close() throws Exception {
        connection.closeConnection();
        term.close();
    }

    public void lineSent(String line, int lineNumber) {}

    public void sent(int sendResult, String message) {
        results.add(sendResult);
    }

    public void lineReceived(String line, int lineNumber) {}

    public void received(int receiveResult, String message) {
        results.add(receiveResult);
    }

    @Test
    void sendsLinesInTheTerminalsCodePageWithChecksum() throws Exception {
        Path file = dir.resolve("got.txt");
        // start has already taken the terminal's first printed line, so the next term.line() is
        // its report on what it received.
        term.start("receive", file.toString());
        new DataSender(connection).send(new LineNumberReader(new StringReader("4711;Müller\nÖl 2,5\n")), this);

        assertEquals(DataSender.SEND_OK, results.poll(10, TimeUnit.SECONDS));
        assertEquals("received 2 lines, checksum OK (1341)", term.line());
        // The file must hold the terminal's code page bytes: ü arrives as 0x81 and Ö as 0x99,
        // while ASCII characters and the newlines pass unchanged.
        assertArrayEquals("4711;M\u0081ller\n\u0099l 2,5\n".getBytes(StandardCharsets.ISO_8859_1), Files.readAllBytes(file));
    }

    @Test
    void receivesLinesAndChecksDamagedChecksum() throws Exception {
        Path file = dir.resolve("data.txt");
        Files.writeString(file, "100;Apfel\r\n200;Birne\r\n");
        StringWriter got = new StringWriter();
        // The receiver is listening before the terminal starts sending; the file's CRLF line ends
        // must come out as System.lineSeparator().
        new DataReceiver(connection).receive(new PrintWriter(got, true), 5000, 500, this);
        term.start("send", file.toString());
        assertEquals(DataReceiver.RECEIVE_OK, results.poll(10, TimeUnit.SECONDS));
        assertEquals("100;Apfel" + System.lineSeparator() + "200;Birne" + System.lineSeparator(), got.toString());

        // The second run opens the same connection again and starts the terminal with
        // --bad-checksum, so the lines arrive but the result must be RECEIVE_CHECKSUM.
        connection.openConnection();
        new DataReceiver(connection).receive(new PrintWriter(new StringWriter()), 5000, 500, this);
        term.start("--bad-checksum", "send", file.toString());
        assertEquals(DataReceiver.RECEIVE_CHECKSUM, results.poll(10, TimeUnit.SECONDS));
    }

    @Test
    void abortedSendSendsNoChecksumAndReportsOnlyTheAbort() throws Exception {
        term.start("receive", dir.resolve("got.txt").toString());
        DataSender sender = new DataSender(connection);
        sender.send(new LineNumberReader(new StringReader("1;Apfel\n2;Birne\n3;Kiwi\n")), new DataSenderListener() {
            // Aborts from the first line's callback, so only one line goes out and, as the
            // terminal reports, no checksum follows it.
            public void lineSent(String line, int lineNumber) { sender.abort(); }
            public void sent(int sendResult, String message) { results.add(sendResult); }
        });
        assertEquals(DataSender.SEND_ABORT, results.poll(10, TimeUnit.SECONDS));
        assertEquals("received 1 lines, no checksum (a program file)", term.line());
        // A non-blocking poll returning null shows that sent was called only once, with the abort,
        // and no further result came.
        assertNull(results.poll());
    }

    @Test
    void sendReportsAWriteToALostTerminal() throws Exception {
        // Closing the StandIn first destroys the socat pair, so the write fails and the sender
        // must report SEND_SERIALEXCEPTION.
        term.close();
        new DataSender(connection).send(new LineNumberReader(new StringReader("1;Apfel\n")), this);
        assertEquals(DataSender.SEND_SERIALEXCEPTION, results.poll(10, TimeUnit.SECONDS));
    }

    @Test
    void receivesTabsInLines() throws Exception {
        Path file = Files.writeString(dir.resolve("data.txt"), "100\tApfel\r\n");
        StringWriter got = new StringWriter();
        new DataReceiver(connection).receive(new PrintWriter(got, true), 5000, 500, this);
        term.start("send", file.toString());
        assertEquals(DataReceiver.RECEIVE_OK, results.poll(10, TimeUnit.SECONDS));
        assertEquals("100\tApfel" + System.lineSeparator(), got.toString());
    }

    @Test
    void sendsAndReceivesWithoutListener() throws Exception {
        term.start("receive", dir.resolve("got.txt").toString());
        DataSender sender = new DataSender(connection);
        // The overload without a listener; its end is seen only through isSending, polled for up
        // to 10 s before the same port is used for receiving.
        sender.send(new LineNumberReader(new StringReader("1;Apfel\n")));
        assertEquals("received 1 lines, checksum OK (596)", term.line());
        for (int i = 0; i < 100 && sender.isSending(); i++)
            Thread.sleep(100);

        Path file = Files.writeString(dir.resolve("data.txt"), "100;Apfel\r\n");
        StringWriter got = new StringWriter();
        DataReceiver receiver = new DataReceiver(connection);
        // Receive without a listener, likewise watched through isReceiving for up to 10 s.
        receiver.receive(new PrintWriter(got, true));
        term.start("send", file.toString());
        for (int i = 0; i < 100 && receiver.isReceiving(); i++)
            Thread.sleep(100);
        assertEquals("100;Apfel" + System.lineSeparator(), got.toString());
    }
}
