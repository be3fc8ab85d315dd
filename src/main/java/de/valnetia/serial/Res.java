/*
 * Maps the message keys used for connection errors, transfer results and dialog labels to German
 * texts, several of them MessageFormat patterns that take one {0} argument.
 */
package de.valnetia.serial;

import java.util.ListResourceBundle;

/**
 * Base bundle loaded by getBundle("de.valnetia.serial.Res"). It holds the German texts and is the
 * fallback for any key that a locale-specific bundle such as Res_en lacks.
 */
public class Res extends ListResourceBundle
{
    /**
     * Created as String[][] though typed Object[][], so storing a non-String element throws
     * ArrayStoreException. A pattern such as "{0} Bytes übertragen" formatted with 512 gives "512
     * Bytes übertragen". Each key must be spelled identically in Res_en, or that locale shows the
     * German text.
     */
    static final Object[][] contents = new String[][]
    {
    {"DataReceiver_Uebertragung_unvollst", "Übertragung unvollständig"},
    {"DataReceiver_Pruefsumme_empfangen_", "Prüfsumme empfangen: "},
    {"DataReceiver_Pruefsumme_berechnet_", "Prüfsumme berechnet: "},
    {"DataReceiver_Uebertragung", "Übertragung erfolgreich"},
    {"DataReceiver_Pruefsummenfehler", "Prüfsummenfehler"},
    {"DataReceiver_Uebertragung1", "Übertragung abgebrochen"},
    {"DataSender_Uebertragung", "Übertragung abgeschlossen"},
    {"DataSender_Uebertragung1", "Übertragung abgebrochen"},
    {"DataSenderDialog_Send", "Sende {0} an Mobida"},
    {"DataSenderDialog_Error", "Datei {0} nicht gefunden"},
    {"MultiConnection_Transfer_abgebrochen", "Transfer abgebrochen"},
    {"MultiConnection_Transfer_erfolgreich", "Transfer erfolgreich"},
    {"MultiConnection_Transfer_fehlerhaft", "Transfer fehlerhaft"},
    {"MultiTransferDialog_Send", "Übertrage {0} an Mobida"},
    {"MultiTransferDialog_Error", "Datei {0} nicht gefunden"},
    {"MultiTransferDialog_lblFile_Text", "Programm übertragen und neu gestartet"},
    {"MultiTransferDialog_lblFile_TextErr", "Programm übertragen aber Fehler beim Starten ({0})"},
    {"SerialConnection_Error_opening_i_o", "Fehler beim Öffnen der I/O Streams"},
    {"SerialConnection_too_many_listeners", "Zu viele Listener hinzugefügt"},
    {"SerialConnection_Unsupported_parameter", "Nicht unterstützter Parameter"},
    {"SerialConnection_Unsupported_flow", "Nicht unterstütztes Protokoll"},
    {"SerialConnection_read_mit_timeout", "Lesevorgang ohne Timeout"},
    {"SerialConnection_BREAK_RECEIVED", "\n--- BREAK EMPFANGEN ---\n"},
    {"btnCancel_Text", "Abbrechen"},
    {"TransferDialog_Title", "Dateiübertragung"},
    {"TransferDialog_btnCancel_Text", "Schließen"},
    {"TransferDialog_Bytes_transfered", "{0} Bytes übertragen"},
    };
    /**
     * ListResourceBundle builds its key table from this array on the first lookup, and a null key
     * or value makes that loading fail with NullPointerException.
     */
    public Object[][] getContents()
    {
        // Returns the static array itself, not a copy, so every instance of this bundle reads the
        // same rows.
        return contents;
    }
}
