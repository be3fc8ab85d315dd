package javax.comm;

import java.util.EventListener;

/**
 * Stand-in for javax.comm.SerialPortEventListener: javax.comm is served by no registry, so this
 * small replacement (stubs/java/javax/comm) hands the port work to jSerialComm.
 */
public interface SerialPortEventListener extends EventListener {

    void serialEvent(SerialPortEvent event);
}
