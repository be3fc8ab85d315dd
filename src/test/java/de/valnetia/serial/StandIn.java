package de.valnetia.serial;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Test helper: a socat pty pair in dir and the stand-in terminal (stubs/terminal.py) on its far end. */
public class StandIn implements AutoCloseable {

    public final String pcPort;
    private final String termPort;
    private final List<Process> processes = new ArrayList<>();
    private final BlockingQueue<String> output = new LinkedBlockingQueue<>();

    public StandIn(Path dir) throws Exception {
        pcPort = dir.resolve("ttyPC").toString();
        termPort = dir.resolve("ttyTERM").toString();
        // raw and echo=0 keep the ptys from translating or echoing bytes; the links give fixed
        // paths inside dir.
        processes.add(new ProcessBuilder("socat", "pty,raw,echo=0,link=" + pcPort,
                "pty,raw,echo=0,link=" + termPort).inheritIO().start());
        // socat creates the links asynchronously; wait up to 5 s (50 × 100 ms) for both.
        for (int i = 0; i < 50 && !(Files.exists(Path.of(pcPort)) && Files.exists(Path.of(termPort))); i++)
            Thread.sleep(100);
    }

    /** Starts the terminal in a mode (send, receive, serve) and waits until it has opened its end. */
    public void start(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of("python3", "stubs/terminal.py", "--port", termPort));
        cmd.addAll(List.of(args));
        // stderr is merged into stdout so error output also reaches line().
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        processes.add(p);
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                for (String line; (line = r.readLine()) != null; )
                    output.add(line);
            } catch (Exception e) {}
        });
        // A daemon thread, so a reader blocked on a live process does not keep the JVM running.
        reader.setDaemon(true);
        reader.start();
        // Consumes the terminal's first printed line, which is taken as its ready signal.
        line();
    }

    /** Next line the terminal printed (null after 10 s without one). */
    public String line() throws InterruptedException {
        return output.poll(10, TimeUnit.SECONDS);
    }

    public void close() throws Exception {
        // Reverse order: the terminals end first, socat last.
        for (int i = processes.size() - 1; i >= 0; i--) {
            Process p = processes.get(i);
            p.destroy();
            p.waitFor(5, TimeUnit.SECONDS);
        }
    }
}
