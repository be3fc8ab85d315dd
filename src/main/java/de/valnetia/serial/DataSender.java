package de.valnetia.serial;

import de.valnetia.util.OEMChar;

import java.io.LineNumberReader;
import java.util.ResourceBundle;

/**
 * Sends the reader's lines with CRLF on its own thread and, with PROT_CHECKSUM, appends the
 * decimal character sum between two STX bytes.
 */
public class DataSender implements Runnable
{
    static ResourceBundle res = ResourceBundle.getBundle("de.valnetia.serial.Res");
    /** Übertragung erfolgreich */
    public static final int SEND_OK = 0;
    /** Prüfsummenfehler */
    public static final int SEND_CHECKSUM = 1;
    /** Keine Antwort oder Entgegennahme einer Übertragung mehr möglich */
    public static final int SEND_TIMEOUT = 2;
    /** Unerwartete serielle Schnittstelle Exception */
    public static final int SEND_SERIALEXCEPTION = 3;
    /** Unerwartete Exception */
    public static final int SEND_EXCEPTION = 4;
    /** Übertragung abgebrochen */
    public static final int SEND_ABORT = 5;
    /** Es wird kein Übertragungsprotokoll verwandt */
    public static final int PROT_NONE = 0;
    /** Es wird ein Prüfsummen Übertragungsprotokoll verwandt */
    public static final int PROT_CHECKSUM = 1;

    protected SerialConnection serialConnection;
    protected DataSenderListener listener;
    protected Thread sendThread;

    private LineNumberReader reader;
    private int protocol;
    private volatile boolean abortFlag;

    public DataSender(SerialConnection serialConnection)
    {
        this.serialConnection = serialConnection;
    }

    /**
     * Senden von Daten starten
     */
    public void send( LineNumberReader reader )
    {
        // A listener that ignores the callbacks, since the thread calls its listener throughout.
        send(reader, new DataSenderListener() {
            public void lineSent( String line, int lineNumber) {}
            public void sent( int sendResult, String message ) {}
        }, PROT_CHECKSUM);
    }

    /**
     * Senden von Daten starten
     */
    public void send( LineNumberReader reader, DataSenderListener listener )
    {
        send(reader, listener, PROT_CHECKSUM);
    }

    /**
     * Senden von Daten starten
     */
    public void send( LineNumberReader reader, DataSenderListener listener, int protocol )
    {
        // As with receive, restarting while isSending is true lets two threads share these fields.
        this.reader = reader;
        this.listener = listener;
        this.protocol = protocol;
        this.abortFlag = false;
    
        this.sendThread = new Thread(this);
        sendThread.start();
    }
    /**
     * Senden von Daten abbrechen
     */
    public void abort()
    {
        if(sendThread != null)
        {
            abortFlag = true;
            sendThread.interrupt();
        }
    }
    /**
     * Gibt an ob gerade Daten gesendet werden oder nicht
     */
    public boolean isSending()
    {
        return (sendThread != null);
    }

    /**
     * Sende Thread
     */
    public void run()
    {
        char ch = 0;
        int checkSum = 0;
        String line;
        int count = 0;

        try
        {
            if(serialConnection.isOpen() == false)
                serialConnection.openConnection();
            while(abortFlag == false)
            {
                line = reader.readLine();
                if(line == null)
                    break;
                try
                {
                    // Converts to the OEM character set; if a character is not supported, the
                    // lenient conversion is used instead.
                    line = OEMChar.toOEMStringCheck(line);
                }
                catch( OEMChar.NotImplCharException ex  )
                {
                    line = OEMChar.toOEMString( line );
                }
                for(int i=0; i<line.length();i++)
                {
                    ch = line.charAt(i);
                    // Summed after conversion, so the checksum covers the bytes actually sent;
                    // CRLF is excluded, as on the receiving side.
                    checkSum += ch;
                }
                serialConnection.write(line + "\r\n");
                count += 1;

                listener.lineSent(line, count);
            }
            // After an abort neither the checksum is written nor SEND_OK reported, so the
            // receiver cannot accept the lines sent so far; only SEND_ABORT follows below.
            if (protocol == PROT_CHECKSUM && abortFlag == false)
            {
                serialConnection.write((char)0x02);
                serialConnection.write(checkSum+"");
                serialConnection.write((char)0x02);
            }  
            serialConnection.closeConnection();

            if(abortFlag == false)
                listener.sent(SEND_OK,res.getString("DataSender_Uebertragung"));
        }
        catch(SerialConnectionException scex)
        {
            scex.printStackTrace();
            listener.sent(SEND_SERIALEXCEPTION,scex.getLocalizedMessage());
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            listener.sent(SEND_EXCEPTION,ex.getMessage());
        }
        // After an exception the port is closed here as well (a no-op when already closed).
        serialConnection.closeConnection();
        // Cleared before the abort callback so isSending is already false there.
        sendThread = null;
        if(abortFlag == true)
            listener.sent(SEND_ABORT,res.getString("DataSender_Uebertragung1"));
    }
}
