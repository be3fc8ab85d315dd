package de.valnetia.serial;

/**
 * Callbacks come from the send thread, not the caller's thread.
 */
public interface DataSenderListener
{
    /**
     * Wird aufgerufen wenn eine Zeile gesendet wurde
     */
    public void lineSent( String line, int lineNumber);
    /**
     * Wird nach Beendigung der Funktion aufgerufen
     */
    public void sent( int sendResult, String message );
}
