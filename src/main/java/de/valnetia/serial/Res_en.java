/*
 * Gives the English texts for the same keys as the German base table, chosen by
 * ResourceBundle.getBundle when the requested or default locale is English.
 */
package de.valnetia.serial;

import java.util.ListResourceBundle;

/**
 * Found through the naming rule "base name plus _en", with Res as its parent for any key missing
 * here.
 */
public class Res_en extends ListResourceBundle
{
    /**
     * Placeholders must stay as {0}, because callers pass the same MessageFormat argument whatever
     * the locale. The BREAK marker keeps its leading and trailing newlines so that it stands on
     * its own line within received text.
     */
    static final Object[][] contents = new String[][]
    {
    {"DataReceiver_Uebertragung_unvollst", "Transfer incomplete"},
    {"DataReceiver_Pruefsumme_empfangen_", "Received CheckSum: "},
    {"DataReceiver_Pruefsumme_berechnet_", "Calculated CheckSum: "},
    {"DataReceiver_Uebertragung", "Transfer successfully"},
    {"DataReceiver_Pruefsummenfehler", "Checksum Error"},
    {"DataReceiver_Uebertragung1", "Transfer canceled"},
    {"DataSender_Uebertragung", "Transfer successfully"},
    {"DataSender_Uebertragung1", "Transfer canceled"},
    {"DataSenderDialog_Send", "Sending {0} to terminal"},
    {"DataSenderDialog_Error", "File {0} not found"},
    {"MultiConnection_Transfer_abgebrochen", "Transfer canceled"},
    {"MultiConnection_Transfer_erfolgreich", "Transfer successfully"},
    {"MultiConnection_Transfer_fehlerhaft", "Transfer erroneous"},
    {"MultiTransferDialog_Send", "Sending {0} to terminal"},
    {"MultiTransferDialog_Error", "File {0} not found"},
    {"MultiTransferDialog_lblFile_Text", "Program transfered and started"},
    {"MultiTransferDialog_lblFile_TextErr", "Programm transfered but error while starting ({0})"},
    {"SerialConnection_Error_opening_i_o", "Error opening i/o streams"},
    {"SerialConnection_too_many_listeners", "too many listeners added"},
    {"SerialConnection_Unsupported_parameter", "Unsupported parameter"},
    {"SerialConnection_Unsupported_flow", "Unsupported flow control"},
    {"SerialConnection_read_mit_timeout", "read with no timeout"},
    {"SerialConnection_BREAK_RECEIVED", "\n--- BREAK RECEIVED ---\n"},
    {"btnCancel_Text", "Cancel"},
    {"TransferDialog_Title", "Filetransfer"},
    {"TransferDialog_btnCancel_Text", "Close"},
    {"TransferDialog_Bytes_transfered", "{0} Bytes transfered"},
    };
    /**
     * ListResourceBundle reads this array when it builds its lookup table for the first key
     * request.
     */
    public Object[][] getContents()
    {
        return contents;
    }
}
