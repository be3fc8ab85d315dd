/*
 * Sends a text file over the serial connection while this dialog shows the progress. send opens
 * the file, starts the transfer display with the file length, and hands the reader to a DataSender
 * with this dialog as its listener, then shows the dialog. The sender's thread calls lineSent for
 * each line to advance a running byte count, and calls sent at the end, which closes the reader
 * and passes on the result.
 */
package de.valnetia.serial;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.text.MessageFormat;
import java.util.ResourceBundle;

public class DataSenderDialog extends TransferDialog implements DataSenderListener
{
    static ResourceBundle res = ResourceBundle.getBundle("de.valnetia.serial.Res");
    SerialConnection serialConnection;
    DataSender dataSender;
    LineNumberReader reader;
    int bytes;


    public DataSenderDialog( Frame frame, SerialConnection serialConnection)
    {
        super(frame);
        this.serialConnection = serialConnection;

        dataSender = new DataSender(serialConnection);
        Dimension dlgSize = this.getPreferredSize();
        Dimension frmSize = frame.getSize();
        Point loc = frame.getLocation();
        // Centers the dialog over the frame: a frame at x=100 and 800 wide with a 400-wide dialog
        // gives x = (800-400)/2+100 = 300.
        this.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
    }


    /**
     * Zeigt die Sende Dialogbox und überträgt die übergebene Datei
     */
    public void send( File file )
    {
        send(file,DataSender.PROT_CHECKSUM);
    }
    /**
     * Zeigt die Sende Dialogbox und überträgt die übergebene Datei
     */
    public void send( File file, int protocol)
    {
        try 
        {          
            reader = new LineNumberReader(new FileReader(file));
            startTransfer( MessageFormat.format(res.getString("DataSenderDialog_Send"), 
                                            new Object[]{file.getName()}), 
                           (int)file.length());
            // Reset before the sender starts, because lineSent adds to this count from the sender
            // thread.
            bytes = 0;
            dataSender.send(reader, this, protocol);
            this.show();
        }
        catch (FileNotFoundException ex) 
        {
            // The file could not be opened, so no sender is started and -1 is passed as the
            // result.
            transferFinished(-1,MessageFormat.format(res.getString("DataSenderDialog_Error"), new Object[]{file.getName()}));
            this.show();
        }
    }
        
    boolean isTransferring()
    {
        return dataSender.isSending();
    }
    
    void abort()
    {
        dataSender.abort();
    }
    
    public void lineSent( String line, int lineNumber)
    {
        // The 2 counts the "\r\n" the sender writes after each line, so "ABC" adds 5.
        bytes += line.length() + 2;
        bytesTransfered(bytes);
    }
    
    public void sent( int sendResult, String message )
    {
        // The sender is done with the file.
        try { reader.close(); } catch (IOException ex) {}
        transferFinished(sendResult, message);
    }

}
