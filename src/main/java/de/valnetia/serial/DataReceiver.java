package de.valnetia.serial;

import java.io.PrintWriter;
import java.util.ResourceBundle;

/**
 * Receives lines over the serial connection on its own thread, writes each LF-terminated line to
 * the writer and ends on a second STX after the decimal checksum, on timeout, error or abort.
 */
public class DataReceiver implements Runnable
{
    static ResourceBundle res = ResourceBundle.getBundle("de.valnetia.serial.Res");
    /** Übertragung erfolgreich */
    public static final int RECEIVE_OK = 0;
    /** Prüfsummenfehler */
    public static final int RECEIVE_CHECKSUM = 1;
    /** Keine Antwort oder Entgegennahme einer Übertragung mehr möglich */
    public static final int RECEIVE_TIMEOUT = 2;
    /** Unerwartete serielle Schnittstelle Exception */
    public static final int RECEIVE_SERIALEXCEPTION = 3;
    /** Unerwartete Exception */
    public static final int RECEIVE_EXCEPTION = 4;
    /** Übertragung abgebrochen */
    public static final int RECEIVE_ABORT = 5;
    
    protected SerialConnection serialConnection;
    protected DataReceiverListener listener;
    protected volatile Thread receiveThread;

    private PrintWriter writer;
    private int timeoutStart;
    private int timeout;
    private volatile boolean abortFlag;



    public DataReceiver(SerialConnection serialConnection)
    {
        this.serialConnection = serialConnection;
    }
     
    /**
     * Empfang von Daten starten
     */
    public void receive( PrintWriter writer )
    {
        // Defaults: 5000 ms for the first byte, then 500 ms between bytes; a listener that ignores
        // the callbacks, since the thread calls its listener throughout.
        receive( writer, 5000, 500, new DataReceiverListener() {
            public void lineReceived( String line, int lineNumber) {}
            public void received( int receiveResult, String message ) {}
        });
    }
    /**
     * Empfang von Daten starten
     */
    public void receive( PrintWriter writer, DataReceiverListener listener )
    {
        receive( writer, 5000, 500, listener);
    }
    /**
     * Empfang von Daten starten, timeout wird in Millisekunden angegeben
     */
    public void receive( PrintWriter writer, int timeoutStart, int timeout, DataReceiverListener listener )
    {
        // Fields are overwritten without checking a running thread, so calling receive while
        // isReceiving is true makes two threads share these fields.
        this.writer = writer;
        this.timeoutStart = timeoutStart;
        this.timeout = timeout;
        this.listener = listener;
        this.abortFlag = false;
    
        this.receiveThread = new Thread(this);
        receiveThread.start();
    }
    /**
     * Empfang von Daten abbrechen
     */
    public void abort()
    {
        if(receiveThread != null)
        {
            abortFlag = true;
            // Interrupt wakes a blocking read; abortFlag makes the loop stop even if the interrupt
            // is swallowed.
            receiveThread.interrupt();
        }
    }
    /**
     * Gibt an ob gerade Daten empfangen werden oder nicht
     */
    public boolean isReceiving()
    {
        // Non-null from receive until run finishes, including the listener callbacks before it is
        // cleared.
        return (receiveThread != null);
    }
    /**
     * Empfangs Thread
     */
    public void run()
    {
        int receivedByte;
        char ch = 0;
        int checkSum = 0;
        StringBuffer buffer = new StringBuffer();
        boolean readCheckSum = false;
        String checkSumStr;
        // The longer start timeout applies only to the first read; later reads use the
        // inter-character timeout.
        int timeoutRead = timeoutStart;
        int count = 0;
        try
        {
            if(serialConnection.isOpen() == false)
                serialConnection.openConnection();
            while(abortFlag == false)
            {
                receivedByte = serialConnection.read(timeoutRead);
                // A value above 0xff from read signals a timeout; the break leaves the loop, and the
                // connection is closed after it.
                if (receivedByte > 0xff)
                {
                    listener.received(RECEIVE_TIMEOUT,res.getString("DataReceiver_Uebertragung_unvollst"));
                    break;
                }
                // nach dem ersten Zeichen gilt der kürzere Timeout zwischen den Zeichen
                timeoutRead = timeout;
                ch = (char)receivedByte;              
                // STX (0x02) marks the checksum: the first starts it, the second ends it; text
                // between them is collected in buffer.
                if (ch == 0x02)
                {
                    if (readCheckSum == false)
                    {
                        // Erstes STX, Prüfsummenempfang beginnt
                        readCheckSum = true;
                    }
                    else
                    {  
                        // Prüfsumme wurde komplett empfangen              
                        checkSumStr = checkSum + "";
                        // buffer still holds any data characters received after the last LF, which
                        // then end up before the checksum digits.
                        listener.lineReceived(res.getString("DataReceiver_Pruefsumme_empfangen_") + buffer.toString(), count);
                        listener.lineReceived(res.getString("DataReceiver_Pruefsumme_berechnet_") + checkSumStr, count);
                        // Prüfsummen vergleich
                        if (buffer.toString().equals(checkSumStr) == true)
                            listener.received(RECEIVE_OK,res.getString("DataReceiver_Uebertragung"));
                        else
                            listener.received(RECEIVE_CHECKSUM,res.getString("DataReceiver_Pruefsummenfehler"));    
                        break;
                    }
                }
                else if (readCheckSum == true)
                {
                    // Zeichen der empfangenen Prüfsumme
                    buffer.append(ch);
                }
                else if (ch != 0x0d && ch != 0x0a)
                {
                    // Datenzeichen
                    buffer.append(ch);
                    // Every character but CR and LF counts, a tab as well, matching the sender,
                    // which sums the line without "\r\n".
                    checkSum += ch;
                }  
                else if (ch == 0x0a)
                {   
                    // LF ends a line; CR is dropped by falling through all branches.
                    count += 1;
                    listener.lineReceived(buffer.toString(), count);
                    writer.println(buffer);
                    buffer.setLength(0);
                }
            }
            serialConnection.closeConnection();           
        }
        catch(SerialConnectionException scex)
        {
            scex.printStackTrace();
            listener.received(RECEIVE_SERIALEXCEPTION,scex.getLocalizedMessage());
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            listener.received(RECEIVE_EXCEPTION,ex.getMessage());
        }
        // Cleared before the abort callback so isReceiving is already false there; on abort the
        // loop exits without a result callback, so only RECEIVE_ABORT is reported.
        receiveThread = null;
        if(abortFlag == true)
            listener.received(RECEIVE_ABORT,res.getString("DataReceiver_Uebertragung1"));
    }
}
