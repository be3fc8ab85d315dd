package javax.comm;

import java.util.EventObject;

/**
 * Stand-in for javax.comm.SerialPortEvent: javax.comm is served by no registry, so this small
 * replacement (stubs/java/javax/comm) hands the port work to jSerialComm. Only the two events the
 * replacement delivers are here.
 */
public class SerialPortEvent extends EventObject {

    public static final int DATA_AVAILABLE = 1;
    public static final int BI = 10;

    private final int eventType;

    public SerialPortEvent(SerialPort source, int eventType) {
        super(source);
        this.eventType = eventType;
    }

    public int getEventType() {
        return eventType;
    }
}
