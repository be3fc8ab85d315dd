package de.valnetia.serial;

/**
 * Callbacks come from the receive thread, not the caller's thread.
 */
public interface DataReceiverListener
{
    /**
     * Wird aufgerufen wenn eine Zeile empfangen wurde
     */
    public void lineReceived( String line, int lineNumber);
    /**
     * Wird nach Beendigung der Funktion aufgerufen
     */
    public void received( int receiveResult, String message );
}
