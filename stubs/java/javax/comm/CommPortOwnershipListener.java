package javax.comm;

import java.util.EventListener;

/**
 * Stand-in for javax.comm.CommPortOwnershipListener: javax.comm is served by no registry, so this
 * small replacement (stubs/java/javax/comm) hands the port work to jSerialComm.
 */
public interface CommPortOwnershipListener extends EventListener {

    void ownershipChange(int type);
}
