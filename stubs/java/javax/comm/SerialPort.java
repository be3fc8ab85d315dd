package javax.comm;

import com.fazecast.jSerialComm.SerialPortDataListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

/**
 * Stand-in for javax.comm.SerialPort: javax.comm is served by no registry, so this small
 * replacement (stubs/java/javax/comm) hands the port work to jSerialComm. Events reach the one
 * listener from jSerialComm's event thread; after enableReceiveTimeout a read() that gets no byte
 * in time returns -1.
 */
public class SerialPort {

    public static final int DATABITS_8 = 8;
    public static final int STOPBITS_1 = 1;
    public static final int STOPBITS_2 = 2;
    public static final int STOPBITS_1_5 = 3;
    public static final int PARITY_NONE = 0;
    public static final int FLOWCONTROL_NONE = 0;
    public static final int FLOWCONTROL_RTSCTS_IN = 1;
    public static final int FLOWCONTROL_RTSCTS_OUT = 2;
    public static final int FLOWCONTROL_XONXOFF_IN = 4;
    public static final int FLOWCONTROL_XONXOFF_OUT = 8;

    // javax.comm flow control flags and stop bit values, each beside its jSerialComm value
    private static final int[][] FLOW = {
        { FLOWCONTROL_RTSCTS_IN, com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_RTS_ENABLED },
        { FLOWCONTROL_RTSCTS_OUT, com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_CTS_ENABLED },
        { FLOWCONTROL_XONXOFF_IN, com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_XONXOFF_IN_ENABLED },
        { FLOWCONTROL_XONXOFF_OUT, com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_XONXOFF_OUT_ENABLED } };
    private static final int[][] STOPBITS = {
        { STOPBITS_1, com.fazecast.jSerialComm.SerialPort.ONE_STOP_BIT },
        { STOPBITS_2, com.fazecast.jSerialComm.SerialPort.TWO_STOP_BITS },
        { STOPBITS_1_5, com.fazecast.jSerialComm.SerialPort.ONE_POINT_FIVE_STOP_BITS } };

    private final com.fazecast.jSerialComm.SerialPort port;
    private SerialPortEventListener listener;
    private boolean notifyData;
    private boolean notifyBreak;

    SerialPort(com.fazecast.jSerialComm.SerialPort port) {
        this.port = port;
        // without a receive timeout a read waits for its byte, as in javax.comm; a write waits until
        // its bytes are out, since jSerialComm's closePort discards what is still unsent
        port.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_READ_SEMI_BLOCKING
                | com.fazecast.jSerialComm.SerialPort.TIMEOUT_WRITE_BLOCKING, 0, 0);
    }

    private static int map(int[][] table, int value, int from) {
        for (int[] pair : table)
            if (pair[from] == value)
                return pair[1 - from];
        return -1;
    }

    public int getBaudRate() {
        return port.getBaudRate();
    }

    public int getDataBits() {
        return port.getNumDataBits();
    }

    public int getStopBits() {
        return map(STOPBITS, port.getNumStopBits(), 1);
    }

    public int getParity() {
        // jSerialComm numbers the parities as javax.comm does (none, odd, even, mark, space)
        return port.getParity();
    }

    public int getFlowControlMode() {
        int mode = FLOWCONTROL_NONE;
        for (int[] pair : FLOW)
            if ((port.getFlowControlSettings() & pair[1]) != 0)
                mode |= pair[0];
        return mode;
    }

    public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity)
            throws UnsupportedCommOperationException {
        int stop = map(STOPBITS, stopBits, 0);
        if (stop < 0 || !port.setComPortParameters(baudRate, dataBits, stop, parity))
            throw new UnsupportedCommOperationException(baudRate + "," + dataBits + "," + stopBits + "," + parity);
    }

    public void setFlowControlMode(int mode) throws UnsupportedCommOperationException {
        int flow = com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_DISABLED;
        for (int[] pair : FLOW)
            if ((mode & pair[0]) != 0)
                flow |= pair[1];
        if (!port.setFlowControl(flow))
            throw new UnsupportedCommOperationException("flow control " + mode);
    }

    public void enableReceiveTimeout(int ms) throws UnsupportedCommOperationException {
        if (!port.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_READ_SEMI_BLOCKING
                | com.fazecast.jSerialComm.SerialPort.TIMEOUT_WRITE_BLOCKING, ms, 0))
            throw new UnsupportedCommOperationException("receive timeout " + ms);
    }

    public InputStream getInputStream() throws IOException {
        return new InputStream() {
            public int read() throws IOException {
                byte[] b = new byte[1];
                // 0 bytes: the receive timeout ran out; below 0: the port failed
                return port.readBytes(b, 1) == 1 ? b[0] & 0xFF : -1;
            }
        };
    }

    public OutputStream getOutputStream() throws IOException {
        return new OutputStream() {
            public void write(int b) throws IOException {
                if (port.writeBytes(new byte[] { (byte) b }, 1) != 1)
                    throw new IOException(port.getSystemPortPath() + ": write failed");
            }
        };
    }

    public void addEventListener(SerialPortEventListener l) throws TooManyListenersException {
        if (listener != null)
            throw new TooManyListenersException();
        listener = l;
        port.addDataListener(new SerialPortDataListener() {
            public int getListeningEvents() {
                return com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_DATA_AVAILABLE
                        | com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_BREAK_INTERRUPT;
            }

            public void serialEvent(com.fazecast.jSerialComm.SerialPortEvent e) {
                if ((e.getEventType() & com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_BREAK_INTERRUPT) != 0 && notifyBreak)
                    listener.serialEvent(new SerialPortEvent(SerialPort.this, SerialPortEvent.BI));
                if ((e.getEventType() & com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_DATA_AVAILABLE) != 0 && notifyData)
                    listener.serialEvent(new SerialPortEvent(SerialPort.this, SerialPortEvent.DATA_AVAILABLE));
            }
        });
    }

    public void notifyOnDataAvailable(boolean enable) {
        notifyData = enable;
    }

    public void notifyOnBreakInterrupt(boolean enable) {
        notifyBreak = enable;
    }

    public void sendBreak(int millis) {
        port.setBreak();
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {}
        port.clearBreak();
    }

    public void close() {
        port.removeDataListener();
        // closePort flushes the port; on a pseudo-terminal that drops written bytes the kernel has
        // not yet handed to the far end, so they get a moment first (also after an interrupt)
        boolean interrupted = Thread.interrupted();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            interrupted = true;
        }
        if (interrupted)
            Thread.currentThread().interrupt();
        port.closePort();
    }
}
