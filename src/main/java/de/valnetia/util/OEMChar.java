package de.valnetia.util;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

/**
 * Converts text to the terminals' code page IBM437 (the code page of their fonts). The result holds
 * one char per byte (0..255), as SerialConnection sends it.
 */
public class OEMChar {

    static final Charset OEM = Charset.forName("IBM437");

    /** Thrown for a character that the terminal's code page lacks. */
    public static class NotImplCharException extends Exception {
        public NotImplCharException(String message) {
            super(message);
        }
    }

    /** Converts text, throwing NotImplCharException for a character without a code. */
    public static String toOEMStringCheck(String text) throws NotImplCharException {
        try {
            // A new encoder reports unmappable characters by default, so encode throws and the
            // whole text becomes the message.
            return toChars(OEM.newEncoder().encode(CharBuffer.wrap(text)));
        } catch (CharacterCodingException e) {
            throw new NotImplCharException(text);
        }
    }

    /** Converts text, giving '?' for a character without a code. */
    public static String toOEMString(String text) {
        // getBytes puts the charset's replacement byte in place of a character without a code
        // instead of throwing.
        return toChars(ByteBuffer.wrap(text.getBytes(OEM)));
    }

    private static String toChars(ByteBuffer bytes) {
        StringBuffer oem = new StringBuffer();
        while (bytes.hasRemaining())
            oem.append((char) (bytes.get() & 0xFF));
        return oem.toString();
    }
}
