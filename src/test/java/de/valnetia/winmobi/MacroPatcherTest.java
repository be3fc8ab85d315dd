/*
 * Checks that MacroPatcher copies an EXE runtime and MacroPatcherS2 rewrites S-record runtimes so
 * that a macro file sits right after the MAGIC marker, with the rest of the file unchanged.
 * macro() writes test macros into the temp dir and indexOf finds the marker. assertPatched then
 * compares the input and output bytes around that point. For S-record files, s2Data decodes the
 * data and checks every checksum, and s2Records builds such files with a chosen record split and
 * line ending.
 */
package de.valnetia.winmobi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Both patchers on the stand-in runtimes in stubs/engines. */
class MacroPatcherTest {

    /**
     * assertPatched puts the patch point at the first byte after the first occurrence of this
     * sequence in the input.
     */
    static final byte[] MAGIC = { 18, 52, 86, 120, (byte) 135, 101, 67, 33 };

    /**
     * JUnit gives each test a fresh directory, which holds every macro and patched output it
     * writes.
     */
    @TempDir
    Path dir;

    Path macro(int size) throws Exception {
        byte[] m = new byte[size];
        for (int i = 0; i < size; i++)
            m[i] = (byte) (1 + i % 200);
        // The size is part of the name, so macro(4096) and macro(0x1100) in one test get separate
        // files.
        return Files.write(dir.resolve("m" + size + ".jmb"), m);
    }

    static int indexOf(byte[] data, byte[] part) {
        // The bound i + part.length <= data.length keeps the range compare inside data; the first
        // match wins.
        for (int i = 0; i + part.length <= data.length; i++)
            if (Arrays.equals(data, i, i + part.length, part, 0, part.length))
                return i;
        return -1;
    }

    /** Checks that out equals in except for size and buffer, and that the macro and 255 follow the marker. */
    static void assertPatched(byte[] in, byte[] out, byte[] macro) {
        // A marker found at 100, for example, gives at = 108.
        int at = indexOf(in, MAGIC) + MAGIC.length;
        assertEquals(in.length, out.length);
        assertArrayEquals(Arrays.copyOf(in, at), Arrays.copyOf(out, at));
        // The two bytes after the marker must be 0 in the output, whatever they held in the input.
        assertArrayEquals(new byte[] { 0, 0 }, Arrays.copyOfRange(out, at, at + 2));
        assertArrayEquals(macro, Arrays.copyOfRange(out, at + 2, at + 2 + macro.length));
        assertEquals((byte) 255, out[at + 2 + macro.length]);
        // With at = 108 and a 4096-byte macro, the macro fills 110 to 4205, 255 sits at 4206, and
        // bytes from 4207 on must match the input.
        assertArrayEquals(Arrays.copyOfRange(in, at + 3 + macro.length, in.length),
                Arrays.copyOfRange(out, at + 3 + macro.length, out.length));
    }

    @Test
    void exePatchedAfterMarkerTooLargeAndMissingMarkerRefused() throws Exception {
        String engine = "stubs/engines/PT600MAC.EXE";
        Path out = dir.resolve("PT600MAC.EXE");
        Path macro = macro(4096);
        new MacroPatcher(engine, out.toString(), macro.toString()).patch();
        assertPatched(Files.readAllBytes(Path.of(engine)), Files.readAllBytes(out), Files.readAllBytes(macro));

        // 0x1100 is 4352 bytes, and it must fail with exactly the ERR_MACROTOBIG text.
        Exception tooBig = assertThrows(Exception.class,
                () -> new MacroPatcher(engine, out.toString(), macro(0x1100).toString()).patch());
        assertEquals(MacroPatcher.ERR_MACROTOBIG, tooBig.getMessage());

        // Three hundred zero bytes cannot contain MAGIC, whose bytes are all nonzero.
        Path noMarker = Files.write(dir.resolve("OTHER.EXE"), new byte[300]);
        Exception missing = assertThrows(Exception.class,
                () -> new MacroPatcher(noMarker.toString(), out.toString(), macro.toString()).patch());
        assertEquals(MacroPatcher.ERR_MACRONOTFOUND, missing.getMessage());
    }

    /** The data bytes of the S2 records, after checking every record's checksum. */
    static byte[] s2Data(Path file) throws Exception {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (String line : Files.readAllLines(file)) {
            // The two type characters are skipped and each later pair of hex digits is one byte. A
            // 44-character line with 16 data bytes gives 21 bytes: count, three address bytes,
            // data and checksum.
            byte[] rec = new byte[line.length() / 2 - 1];
            int sum = 0;
            for (int i = 0; i < rec.length; i++) {
                rec[i] = (byte) Integer.parseInt(line.substring(2 + 2 * i, 4 + 2 * i), 16);
                sum += rec[i] & 0xFF;
            }
            // count, address, data and checksum add up to 0xFF in their low byte
            assertEquals(0xFF, sum & 0xFF, line);
            // Only S2 records add data, taken from index 4 up to the checksum. Addresses are not
            // read, so data are joined in file order.
            if (line.startsWith("S2"))
                data.write(rec, 4, rec.length - 5);
        }
        return data.toByteArray();
    }

    @Test
    void sRecordRuntimesPatchedWithValidChecksums() throws Exception {
        Path macro = macro(4096);
        for (String name : List.of("DPBMAC.MOT", "PHLMAC1.S2")) {
            Path engine = Path.of("stubs/engines", name);
            Path out = dir.resolve(name);
            new MacroPatcherS2(engine.toString(), out.toString(), macro.toString()).patch();
            // Equal file sizes show the patch rewrites hex digits in place.
            assertEquals(Files.size(engine), Files.size(out));
            assertPatched(s2Data(engine), s2Data(out), Files.readAllBytes(macro));
        }
    }

    /** S2 records of the data, the first one with first bytes and the others with 16, each line ending in eol. */
    static String s2Records(byte[] data, int first, String eol) {
        StringBuilder file = new StringBuilder();
        // A first of 0 gives an empty first record, then records of 16 bytes. Math.min shortens
        // the last one.
        for (int at = 0, n = first; at < data.length; at += n, n = 16) {
            n = Math.min(n, data.length - at);
            // The count byte n + 4 covers three address bytes, the data and the checksum. The
            // address adds up byte by byte.
            int sum = n + 4 + (at >> 16) + (at >> 8 & 0xFF) + (at & 0xFF);
            file.append(String.format("S2%02X%06X", n + 4, at));
            for (int i = at; i < at + n; i++) {
                file.append(String.format("%02X", data[i]));
                sum += data[i] & 0xFF;
            }
            // For n = 1, at = 0 and data 0x10, the sum is 5 + 0x10 = 0x15 and the checksum is
            // 0xEA, so all bytes total 0xFF, as s2Data checks.
            file.append(String.format("%02X", 0xFF - (sum & 0xFF))).append(eol);
        }
        return file.toString();
    }

    @Test
    void sRecordBufferSizeAcrossARecordEndAndLfLineEnds() throws Exception {
        byte[] data = s2Data(Path.of("stubs/engines/DPBMAC.MOT"));
        int at = indexOf(data, MAGIC) + MAGIC.length;
        data[at] = (byte) 0xFF; // a buffer size of 0x11FF, whose low byte ends a record
        Path macro = macro(100);
        for (String eol : List.of("\r\n", "\n")) {
            // The records cover 0 to first-1 and then 16 bytes each, so data[at] ends a record.
            // With at = 40 and first = 9, the records run 0 to 8, 9 to 24 and 25 to 40.
            Path engine = Files.writeString(dir.resolve("CUT.MOT"), s2Records(data, (at + 1) % 16, eol));
            Path out = dir.resolve("OUT.MOT");
            new MacroPatcherS2(engine.toString(), out.toString(), macro.toString()).patch();
            // the same lines with the same endings, only data and checksums changed
            assertEquals(Files.readString(engine).replaceAll("[0-9A-F]", ""), Files.readString(out).replaceAll("[0-9A-F]", ""));
            assertPatched(data, s2Data(out), Files.readAllBytes(macro));
        }
    }
}
