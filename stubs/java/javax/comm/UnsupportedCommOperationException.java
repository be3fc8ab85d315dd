package javax.comm;

/**
 * Stand-in for javax.comm.UnsupportedCommOperationException: javax.comm is served by no registry, so this small replacement
 * (stubs/java/javax/comm) hands the port work to jSerialComm.
 */
public class UnsupportedCommOperationException extends Exception {

    public UnsupportedCommOperationException(String message) {
        super(message);
    }
}
