package de.valnetia.serial;

/**
 * Checked exception for port lookup, open, configuration and write failures, carrying either the
 * driver message or a localized text.
 */
public class SerialConnectionException extends Exception {

    public SerialConnectionException( String message ) {
        super( message );
    }
    public SerialConnectionException(){ }
}
