/*
 * Wraps one javax.comm serial port. openConnection looks the port up by name, opens it, configures
 * it from a SerialParameters object and registers this object for data, break and ownership
 * events. serialEvent appends incoming bytes to a character buffer as the driver delivers events,
 * and read() drains that buffer one character at a time; wait/notify on this object's monitor
 * links the two sides. Writes go straight to the port's output stream, one byte per character.
 * closeConnection releases the streams, the port and the listener; openConnection calls it first,
 * so reopening with changed parameters takes a single call.
 */
package de.valnetia.serial;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ResourceBundle;
import java.util.TooManyListenersException;

import javax.comm.CommPortIdentifier;
import javax.comm.CommPortOwnershipListener;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

public class SerialConnection
            implements SerialPortEventListener, CommPortOwnershipListener {

    /**
     * Loaded once for the class with the default locale; the texts of exceptions and console
     * messages come from here.
     */
    static ResourceBundle res = ResourceBundle.getBundle("de.valnetia.serial.Res");

    private SerialParameters parameters;
    private OutputStream os;
    private InputStream is;
    private CommPortIdentifier portId;
    /**
     * Null until the first open succeeds, and still points at the port after it has been closed.
     */
    public SerialPort sPort;
    /**
     * Set only at the very end of openConnection, so a failed open leaves it false and
     * closeConnection then does nothing.
     */
    private boolean open;
    /**
     * Holds received characters that have not yet been read; serialEvent appends to it and read
     * consumes from it, both under this object's monitor.
     */
    private StringBuffer inputBuffer = new StringBuffer();

    public SerialConnection(SerialParameters parameters) {
        this.parameters = parameters;
        open = false;
    }

    /**
     * Each failure after the port has been opened closes it again before throwing, so a failed
     * call does not keep the port owned.
     */
    public void openConnection() throws SerialConnectionException {
        // Discards characters left from an earlier session, even when no connection was open.
        inputBuffer.setLength(0);
        closeConnection();
        try {
            portId = CommPortIdentifier.getPortIdentifier( parameters.getPortName() );
        } catch ( NoSuchPortException e ) {
            throw new SerialConnectionException(e.getMessage());
        }

        try {
            // Waits up to 1000 ms for another owner to release the port before PortInUseException
            // is thrown.
            sPort = (SerialPort) portId.open( "JEL", 1000 );
        } catch ( PortInUseException e ) {
            throw new SerialConnectionException(e.getMessage());
        }

        try {
            setConnectionParameters();
        } catch ( SerialConnectionException e ) {
            sPort.close();
            throw e;
        }

        try {
            os = sPort.getOutputStream();
            is = sPort.getInputStream();
        } catch ( IOException e ) {
            sPort.close();
            throw new SerialConnectionException(res.getString("SerialConnection_Error_opening_i_o"));
        }

        try {
            sPort.addEventListener( this );
        } catch ( TooManyListenersException e ) {
            sPort.close();
            throw new SerialConnectionException(res.getString("SerialConnection_too_many_listeners"));
        }

        // Without these two flags serialEvent would get no DATA_AVAILABLE or BI events, and read()
        // would only ever time out.
        sPort.notifyOnDataAvailable( true );

        sPort.notifyOnBreakInterrupt( true );

        try {
            // A 30 ms receive timeout bounds each is.read() in serialEvent. Drivers that cannot
            // set it are tolerated, and the open still succeeds.
            sPort.enableReceiveTimeout( 30 );
        } catch ( UnsupportedCommOperationException e ) {}

        portId.addPortOwnershipListener( this );

        open = true;
    }

    /**
     * Needs sPort already open. If the port rejects the values, the port's current settings are
     * written back into parameters so that the object matches what the port really uses. A
     * rejected flow-control mode rolls nothing back.
     */
    public void setConnectionParameters() throws SerialConnectionException {
        int oldBaudRate = sPort.getBaudRate();
        int oldDatabits = sPort.getDataBits();
        int oldStopbits = sPort.getStopBits();
        int oldParity   = sPort.getParity();

        try {
            sPort.setSerialPortParams(parameters.getBaudRate(),
                    parameters.getDatabits(),
                    parameters.getStopbits(),
                    parameters.getParity());
        } catch ( UnsupportedCommOperationException e ) {
            parameters.setBaudRate(oldBaudRate);
            parameters.setDatabits(oldDatabits);
            parameters.setStopbits(oldStopbits);
            parameters.setParity(oldParity);
            throw new SerialConnectionException(res.getString("SerialConnection_Unsupported_parameter"));
        }

        try {
            // OR-ing the input and output flag sets gives one mode value that covers both
            // directions.
            sPort.setFlowControlMode( parameters.getFlowControlIn()
                    | parameters.getFlowControlOut() );
        } catch ( UnsupportedCommOperationException e ) {
            throw new SerialConnectionException(res.getString("SerialConnection_Unsupported_flow"));
        }
    }

    /**
     * Returns at once unless a connection is open, so repeated calls and calls after a failed open
     * do nothing.
     */
    public void closeConnection() {
        if ( !open ) {
            return;
        }

        if ( sPort != null ) {
            try {
                // A failure while closing the streams is only printed; the port is still closed
                // and the ownership listener removed.
                os.close();
                is.close();
            } catch ( IOException e ) {
                System.err.println( e );
            }

            sPort.close();

            portId.removePortOwnershipListener( this );
        }

        inputBuffer.setLength(0);
        open = false;
    }

    /**
     * Waits at most 500 ms for input.
     */
    public synchronized char read() {
        return read( 500 );
    }

    /**
     * Waits only when the buffer is empty, and only once. A timeout, or a notify for an event that
     * added nothing, ends in the 0x100 result, which lies above every byte value. A timeout of 0
     * makes Object.wait block until the next notify, hence the console warning. Example: with
     * buffer "OK\n" this returns 'O' and leaves "K\n".
     */
    public synchronized char read( int timeout ) {

        if ( inputBuffer.length() == 0 ) {
            try {
                if ( timeout == 0 ) {
                    System.out.println( res.getString("SerialConnection_read_mit_timeout") );
                }
                // wait releases the monitor so that serialEvent can append and notify in the
                // meantime; an interruption is swallowed and treated like a timeout.
                wait( timeout );
            } catch ( Exception e ) {}
        }

        // 0x100 signals that no character arrived
        if ( inputBuffer.length() == 0 ) {
            return (char) 0x100;
        }

        char c = inputBuffer.charAt( 0 );
        // Taking from the front keeps characters in arrival order.
        inputBuffer.deleteCharAt( 0 );

        return c;
    }

    /**
     * String.getBytes replaces characters that ISO-8859-1 cannot map with '?' bytes.
     */
    public void write( String text ) throws SerialConnectionException {
        try {
            // One byte a char (0..255, as OEMChar gives them), whatever the platform's charset.
            os.write( text.getBytes( "ISO-8859-1" ) );
        } catch ( IOException e ) {
            throw new SerialConnectionException( e.getMessage() );
        }
    }

    /**
     * OutputStream.write(int) keeps only the low 8 bits, so char 0x0141 goes out as 0x41. A
     * buffLength above buff.length throws ArrayIndexOutOfBoundsException after the earlier bytes
     * have been sent.
     */
    public void write( char[] buff, int buffLength ) throws SerialConnectionException {
        try {
            for ( int i = 0; i < buffLength; i++ ) {
                os.write( buff[ i ] );
            }
        } catch ( IOException e ) {
            throw new SerialConnectionException( e.getMessage() );
        }
    }

    /**
     * A negative byte is sign-extended to int, but only its low 8 bits are written, so (byte)0xFF
     * still goes out as 0xFF.
     */
    public void write( byte[] buff, int buffLength ) throws SerialConnectionException {
        try {
            for ( int i = 0; i < buffLength; i++ ) {
                os.write( buff[ i ] );
            }
        } catch ( IOException e ) {
            throw new SerialConnectionException( e.getMessage() );
        }
    }

    public void write( char c ) throws SerialConnectionException {
        try {
            os.write( c );
        } catch ( IOException e ) {
            throw new SerialConnectionException( e.getMessage() );
        }
    }

    /**
     * Holds the line in break state for 1000 ms; needs a port opened by openConnection, because
     * sPort is null before that.
     */
    public void sendBreak() {
        sPort.sendBreak( 1000 );
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Synchronized like read, so buffer changes and notify happen under the monitor that read
     * waits on. Event types other than break and data are ignored.
     */
    public synchronized void serialEvent( SerialPortEvent e ) {
        switch ( e.getEventType() ) {

            case SerialPortEvent.BI :
                // The marker goes into the data stream itself, so a reader gets it as ordinary
                // characters between received bytes.
                inputBuffer.append(res.getString("SerialConnection_BREAK_RECEIVED"));
                notify();
                break;

            case SerialPortEvent.DATA_AVAILABLE :
                int newData = 0;
                // read up to end of stream or end of line
                while ( newData != -1 && newData != '\n') {
                    try {
                        newData = is.read();
                        if ( newData != -1 ) {
                            // Each byte becomes a char from 0 to 255. A '\n' is stored before the
                            // loop ends, and any later bytes are left in the stream.
                            inputBuffer.append( (char) newData );
                        } else {
                            break;
                        }
                    } catch ( IOException ex ) {
                        System.err.println( ex );
                        // Returns without notify, so a waiting read wakes only when its timeout
                        // runs out.
                        return;
                    }
                }
                // notify wakes a single waiting reader; any others keep waiting until their
                // timeout or a later notify.
                notify();
                break;
        }
    }

    /**
     * Nothing here gives up the port when another application asks for it.
     */
    public void ownershipChange( int type ) {}
}
