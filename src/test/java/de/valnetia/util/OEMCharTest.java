/*
 * Checks OEMChar's mapping to code page 437: the checking conversion refuses a character without a
 * code, while the plain conversion puts '?' in its place.
 */
package de.valnetia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class OEMCharTest {

    @Test
    void umlautsGetTheirCodePage437Codes() throws Exception {
        assertEquals("\u0084\u0094\u0081\u008e\u0099\u009a\u00e1 Ab1", OEMChar.toOEMStringCheck("äöüÄÖÜß Ab1"));
    }

    @Test
    void characterWithoutCodeIsRefusedOrReplaced() {
        assertThrows(OEMChar.NotImplCharException.class, () -> OEMChar.toOEMStringCheck("5 €"));
        assertEquals("5 ?", OEMChar.toOEMString("5 €"));
    }
}
