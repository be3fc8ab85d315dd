package javax.comm;

/**
 * Stand-in for javax.comm.PortInUseException: javax.comm is served by no registry, so this small replacement
 * (stubs/java/javax/comm) hands the port work to jSerialComm.
 */
public class PortInUseException extends Exception {

    public PortInUseException(String message) {
        super(message);
    }
}
