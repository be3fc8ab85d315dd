package de.valnetia.serial;

import java.awt.Frame;
import java.io.File;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Modal dialog that downloads a program to a Unitech terminal through a MultiConnection, shows the
 * progress and, when asked, starts the program afterwards.
 */
public class MultiTransferDialog extends TransferDialog implements Runnable
{
    static ResourceBundle res = ResourceBundle.getBundle("de.valnetia.serial.Res");
    /**
     * The dialog itself is passed as the TransferListener of download, so progress and result
     * arrive in TransferDialog.
     */
    MultiConnection multiConnection;
    Thread transferThread;
    char addr;
    File file;
    String name;
    boolean start;

    public MultiTransferDialog( Frame frame, MultiConnection multiConnection)
    {
        super(frame);
        this.multiConnection = multiConnection;
    }

    /**
     * Starts the transfer of file as name on its own thread and returns; the caller shows the
     * dialog afterwards
     */
    public void download( char addr, File file, String name, boolean start )
    {
        if (!file.isFile())
        {
            // A path that is not a regular file is reported at once through transferFinished with
            // -1, and no thread starts.
            transferFinished(-1, MessageFormat.format(res.getString("MultiTransferDialog_Error"), new Object[]{file.getName()}));
            return;
        }
        this.addr = addr;
        this.file = file;
        this.name = name;
        this.start = start;
        startTransfer( MessageFormat.format(res.getString("MultiTransferDialog_Send"), new Object[]{name}),
                       (int)file.length());
        transferThread = new Thread(this);
        transferThread.start();
    }

    /**
     * Transfer thread
     */
    public void run()
    {
        // The program starts only after a successful download, and only when start was asked for.
        if (multiConnection.download(addr, file, name, this) == DataSender.SEND_OK && start)
        {
            int result = multiConnection.runProgram(addr, name);
            if (result == DataSender.SEND_OK)
                lblFile.setText(res.getString("MultiTransferDialog_lblFile_Text"));
            else
                lblFile.setText(MessageFormat.format(res.getString("MultiTransferDialog_lblFile_TextErr"), new Object[]{Integer.valueOf(result)}));
        }
        // Cleared whenever the thread ends, whatever the result; isTransferring depends on it.
        transferThread = null;
    }

    boolean isTransferring()
    {
        return transferThread != null;
    }

    void abort()
    {
        // Only sets the flag; the running transfer stops before its next block.
        multiConnection.abort();
    }
}
