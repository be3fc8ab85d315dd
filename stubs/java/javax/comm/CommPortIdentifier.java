package javax.comm;

import com.fazecast.jSerialComm.SerialPortInvalidPortException;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Stand-in for javax.comm.CommPortIdentifier: javax.comm is served by no registry, so this small
 * replacement (stubs/java/javax/comm) hands the port work to jSerialComm. Ports are named by their
 * path (e.g. /dev/ttyUSB0 or a socat link such as /tmp/ttyPC).
 */
public class CommPortIdentifier {

    public static final int PORT_SERIAL = 1;

    private final com.fazecast.jSerialComm.SerialPort port;

    private CommPortIdentifier(com.fazecast.jSerialComm.SerialPort port) {
        this.port = port;
    }

    /** The serial ports jSerialComm finds. */
    public static Enumeration getPortIdentifiers() {
        Vector ids = new Vector();
        for (com.fazecast.jSerialComm.SerialPort p : com.fazecast.jSerialComm.SerialPort.getCommPorts())
            ids.add(new CommPortIdentifier(p));
        return ids.elements();
    }

    public static CommPortIdentifier getPortIdentifier(String portName) throws NoSuchPortException {
        try {
            return new CommPortIdentifier(com.fazecast.jSerialComm.SerialPort.getCommPort(portName));
        } catch (SerialPortInvalidPortException e) {
            throw new NoSuchPortException(portName + ": " + e.getMessage());
        }
    }

    public String getName() {
        return port.getSystemPortPath();
    }

    public int getPortType() {
        return PORT_SERIAL;
    }

    /** Opens the port; owner and timeout are not used, jSerialComm fails at once on a busy port. */
    public SerialPort open(String owner, int timeout) throws PortInUseException {
        if (!port.openPort())
            throw new PortInUseException(getName() + " (" + port.getLastErrorCode() + ")");
        return new SerialPort(port);
    }

    // Ownership is not shared with other applications here, so no change is ever reported.
    public void addPortOwnershipListener(CommPortOwnershipListener listener) {}

    public void removePortOwnershipListener(CommPortOwnershipListener listener) {}
}
