package javax.comm;

/**
 * Stand-in for javax.comm.NoSuchPortException: javax.comm is served by no registry, so this small replacement
 * (stubs/java/javax/comm) hands the port work to jSerialComm.
 */
public class NoSuchPortException extends Exception {

    public NoSuchPortException(String message) {
        super(message);
    }
}
