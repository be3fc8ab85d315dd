package de.valnetia.util;

/**
 * Block cipher in feedback mode for byte arrays and hex strings.
 */

public class JCrypt {

/**
 * Creates a crypt with the given key.
 */
 JCrypt(String key) {
  // The key is space-padded and only its first 16 bytes are used (see setKey(String)). This
  // constructor is package-private, so callers outside the package use the static shortcuts.
  setKey(key);
 }

 /**
  * Feedback registers. Both start at zero, so every new instance begins the same stream. Each
  * encrypt or decrypt call on an instance continues where the previous call stopped, so decrypting
  * needs an instance whose registers match those the encryption started with, such as a fresh one.
  */
 protected int IV0 = 0;
 protected int IV1 = 0;


/**
 * Encrypts a block of data.
 *
 * @param src array for the source-data. (!!! byte[] !!!)
 * @param srcOff start position in the source array.
 * @param dest array for the destination-data. (!!! byte[] !!!)
 * @param destOff start position in the destination array.
 * @param len data length - end position in the source array only until srcOff+len.
*/
    public synchronized void encrypt(byte[] src, int srcOff, byte[] dest, int destOff, int len) {
        // Works on local copies of the registers and writes them back only after the loop, so a
        // call that throws leaves the stored registers as they were.
        int[] out = new int[2];
        int iv0 = IV0, iv1 = IV1;
        int end = srcOff + len;
        try {
            // Each step reads 8 bytes of src as two big-endian ints, even when fewer than 8 remain
            // before end.
            for (int si = srcOff, di = destOff; si < end; si += 8, di += 8) {
                // Feedback step: the cipher runs on the previous ciphertext held in iv0/iv1. XOR
                // with the plaintext gives this block's ciphertext, which stays in iv0/iv1 as the
                // next feedback.
                encrypt(iv0, iv1, out);
                iv0 = out[0];
                iv1 = out[1];
                iv0 ^= ((src[si + 3] & 0xff) | (src[si + 2] & 0xff) << 8 | (src[si + 1] & 0xff) << 16
                    | (src[si] & 0xff) << 24);
                iv1 ^= ((src[si + 7] & 0xff) | (src[si + 6] & 0xff) << 8 | (src[si + 5] & 0xff) << 16
                    | (src[si + 4] & 0xff) << 24);
                if (di + 8 <= end) {
                    dest[di + 3] = (byte)(iv0 & 0xff);
                    dest[di + 2] = (byte)((iv0 >>> 8) & 0xff);
                    dest[di + 1] = (byte)((iv0 >>> 16) & 0xff);
                    dest[di] = (byte)((iv0 >>> 24) & 0xff);
                    dest[di + 7] = (byte)(iv1 & 0xff);
                    dest[di + 6] = (byte)((iv1 >>> 8) & 0xff);
                    dest[di + 5] = (byte)((iv1 >>> 16) & 0xff);
                    dest[di + 4] = (byte)((iv1 >>> 24) & 0xff);
                }
                else {
                    // For a short last block only end - di bytes are written. Falling through from
                    // case n writes dest[di+n-1] down to dest[di], e.g. 3 writes dest[di+2],
                    // dest[di+1], dest[di].
                    switch (end - di) {
                    // cases fall through
                    case 7:
                        dest[di + 6] = (byte)((iv1 >>> 8) & 0xff);
                    case 6:
                        dest[di + 5] = (byte)((iv1 >>> 16) & 0xff);
                    case 5:
                        dest[di + 4] = (byte)((iv1 >>> 24) & 0xff);
                    case 4:
                        dest[di + 3] = (byte)(iv0 & 0xff);
                    case 3:
                        dest[di + 2] = (byte)((iv0 >>> 8) & 0xff);
                    case 2:
                        dest[di + 1] = (byte)((iv0 >>> 16) & 0xff);
                    case 1:
                        dest[di] = (byte)((iv0 >>> 24) & 0xff);
                    }
                }
            }
            // Kept so the next call continues the same stream.
            IV0 = iv0;
            IV1 = iv1;
        }
        catch (Exception e) {}
    }

/**
 * Decrypts a block of data.
 *
 * @param src array for the sourcedata. (!!! byte[] !!!)
 * @param srcOff start position in the source array.
 * @param dest array for the destination-data. (!!! byte[] !!!)
 * @param destOff start position in the destination array.
 * @param len data length - end position in the source array only until srcOff+len.
*/
    public synchronized void decrypt(byte[] src, int srcOff, byte[] dest, int destOff, int len) {
        int[] out = new int[2];
        int iv0 = IV0, iv1 = IV1;
        int end = srcOff + len;
        try {
            for (int si = srcOff, di = destOff; si < end; si += 8, di += 8) {
                // The keystream comes from the previous ciphertext, so the cipher runs before
                // iv0/iv1 are replaced by this block's ciphertext.
                decrypt(iv0, iv1, out);
                iv0 = (src[si + 3] & 0xff) | (src[si + 2] & 0xff) << 8 | (src[si + 1] & 0xff) << 16
                    | (src[si] & 0xff) << 24;
                iv1 = (src[si + 7] & 0xff) | (src[si + 6] & 0xff) << 8 | (src[si + 5] & 0xff) << 16
                    | (src[si + 4] & 0xff) << 24;
                int plain0 = out[0] ^ iv0;
                int plain1 = out[1] ^ iv1;
                if (di + 8 <= end) {
                    dest[di + 3] = (byte)(plain0 & 0xff);
                    dest[di + 2] = (byte)((plain0 >>> 8) & 0xff);
                    dest[di + 1] = (byte)((plain0 >>> 16) & 0xff);
                    dest[di] = (byte)((plain0 >>> 24) & 0xff);
                    dest[di + 7] = (byte)(plain1 & 0xff);
                    dest[di + 6] = (byte)((plain1 >>> 8) & 0xff);
                    dest[di + 5] = (byte)((plain1 >>> 16) & 0xff);
                    dest[di + 4] = (byte)((plain1 >>> 24) & 0xff);
                }
                else {
                    switch (end - di) {
                    // cases fall through
                    case 7:
                        dest[di + 6] = (byte)((plain1 >>> 8) & 0xff);
                    case 6:
                        dest[di + 5] = (byte)((plain1 >>> 16) & 0xff);
                    case 5:
                        dest[di + 4] = (byte)((plain1 >>> 24) & 0xff);
                    case 4:
                        dest[di + 3] = (byte)(plain0 & 0xff);
                    case 3:
                        dest[di + 2] = (byte)((plain0 >>> 8) & 0xff);
                    case 2:
                        dest[di + 1] = (byte)((plain0 >>> 16) & 0xff);
                    case 1:
                        dest[di] = (byte)((plain0 >>> 24) & 0xff);
                    }
                }
            }
            // the ciphertext block is the feedback value for the next call
            IV0 = iv0;
            IV1 = iv1;
        }
        catch (Exception e) {}
    }

    /**
     * 52 = 8 rounds of 6 subkeys plus 4 for the output step. Each entry holds a 16-bit value.
     */
    protected int[] key_schedule = new int[52];

/**
 * Sets the key for the actual Crypt.
 * The first 8 integers of the key schedule are simply
 *  - the first 16 bytes of the key.
 * The following integers are calculated out of the previous ones,
 * such that each value is a "circular shift" of the
 * previous. Next wave wraps back to the first eight. etc.
 *
 * @param key key for the encryption...
*/
    public void setKey(byte[] key) {
        // key must hold at least 16 bytes; bytes past the 16th are ignored.
        int j = 0, k = 0;
        for (int i = 0; i < 8; i++) {
            // Big-endian byte pairs, e.g. bytes 0x12, 0x34 give 0x1234.
            key_schedule[i] = ((key[2 * i] & 0xff) << 8) | (key[2 * i + 1] & 0xff);
        }
        for (int i = 8; i < 52; i++) {
            j++;
            // Each group of eight words is the previous group's 128 bits rotated left by 25. New
            // word n is old word n+1 shifted left 9, joined with the top 7 bits of old word n+2,
            // with indices wrapping inside the old group.
            key_schedule[k + j + 7] = ((key_schedule[k + ((j) & 7)] << 9) | (key_schedule[k + ((j + 1) & 7)] >>> 7)) & 0xffff;
            // When j reaches 8 the group is full: k moves on by 8 and j restarts at 0. The last
            // group stops after 4 words, at index 51.
            k += (j & 8);
            j &= 7;
        }
    }

/**
 * Encrypts one block given as two integers and returns the result in out.
 *
 * @param l first integer.
 * @param r second integer.
 * @param out array for the result.
*/
    public final void encrypt(int l, int r, int[] out) {
        // Additions run in int and may carry past 16 bits. The & 0xffff before each mulop and the
        // packing into out drop those bits.
        int x1, x2, x3, x4, t2;
        int t1 = 0, i = 0;

        // Four 16-bit words, high half of l first.
        x1 = l >>> 16;
        x2 = l & 0xffff;
        x3 = r >>> 16;
        x4 = r & 0xffff;
        for (int round = 0; round < 8; round++) {
            x1 = mulop(x1 & 0xffff, key_schedule[i++]);
            x2 += key_schedule[i++];
            x3 += key_schedule[i++];
            x4 = mulop(x4 & 0xffff, key_schedule[i++]);
            t1 = x1 ^ x3;
            t2 = x2 ^ x4;
            t1 = mulop(t1 & 0xffff, key_schedule[i++]);
            t2 = t1 + t2;
            t2 = mulop(t2 & 0xffff, key_schedule[i++]);
            t1 += t2;
            x1 ^= t2;
            x4 ^= t1;
            t1 ^= x2;
            x2 = t2 ^ x3;
            x3 = t1;
        }
        // The output step swaps the middle words back; t1 already equals x3 from the last round.
        t2 = x2;
        x1 = mulop(x1 & 0xffff, key_schedule[i++]);
        x2 = t1 + key_schedule[i++];
        x3 = (t2 + key_schedule[i++]) & 0xffff;
        x4 = mulop(x4 & 0xffff, key_schedule[i]);
        // The shift drops any bits of x1 above 16; x3 is masked above.
        out[0] = ((x1 << 16) | (x2 & 0xffff));
        out[1] = ((x3 << 16) | (x4 & 0xffff));
    }

/**
 * Decrypts one block given as two integers and returns the result in out.
 * The feedback mode only needs the forward cipher, so this delegates to encrypt.
 *
 * @param l first integer.
 * @param r second integer.
 * @param out array for the result.
*/
    public final void decrypt(int l, int r, int[] out) { encrypt(l, r, out); }

/**
 * Calculates the multiplication a * b (mod 65537) used by the cipher.
*/
    public static final int mulop(int a, int b) {
        // Operands are 0..65535, with 0 standing for 65536. The product can exceed int range, but
        // its low 32 bits are exact, so ab is read as unsigned below.
        int ab = a * b;

        // Zero only when a or b is zero, since both are below 65536.
        if (ab != 0) {
            int lo = ab & 0xffff;
            int hi = (ab >>> 16) & 0xffff;
            // Since 65536 ≡ -1 mod 65537, lo - hi is the residue; adding 1 when it is negative
            // makes its low 16 bits right. Only the low 16 bits are meaningful, and callers mask
            // with 0xffff.
            return lo - hi + ((lo < hi) ? 1 : 0);
        }
        else {
            if (a == 0) {
                // a stands for 65536 ≡ -1, so the product is -b, whose low 16 bits equal 1 - b.
                return 1 - b;
            }
            else {
                return 1 - a;
            }
        }
    }

/**
 * Encryption for byte[], returns a byte[].
 *
 * @param src data to encrypt.
*/
    public byte[] encrypt(byte[] src) {
        byte[] dest = new byte[src.length];
        encrypt(src, 0, dest, 0, src.length);
        return dest;
    }

/**
 * Decryption for byte[], returns a byte[];
 *
 * @param src data to decrypt.
*/
    public byte[] decrypt(byte[] src) {
        byte[] dest = new byte[src.length];
        decrypt(src, 0, dest, 0, src.length);
        return dest;
    }

/**
 * Encryption for String, returns a String hex-representation.
 *
 * @param src data to encrypt.
*/
    public String encrypt(String src) {
        // Matches the trim in decrypt(String), which strips the padding again; leading and
        // trailing blanks of src are lost.
        src = src.trim();
        // Pads with spaces to a multiple of 16. 65536 is itself a multiple of 16, e.g. length 5
        // gives 65531 % 16 = 11 spaces, 16 in all.
        src += "                ".substring(0, (65536 - src.length()) % 16);
        return bytesToHex(encrypt(src.getBytes()));
    }

/**
 * Decryption for String, returns a String.
 *
 * @param src data to decrypt.
*/
    public String decrypt(String src) {
        // Expects the dashed format produced by bytesToHex.
        return new String(decrypt(hexToBytes(src))).trim();
    }

/**
 * setKey for String.
 *
 * @param key encryptionkey to set.
*/
    public void setKey(String key) {
        // The 16 appended spaces supply the 16 bytes setKey(byte[]) reads. Shorter keys end up
        // space-padded; longer ones are cut.
        setKey((key + "                ").getBytes());
    }

/**
 * Static shortcut.
 *
 * @see #encrypt
*/
    public static String encrypt(String src, String key) {
        // A new instance starts its registers at zero, so these two shortcuts reverse each other.
        return new JCrypt(key).encrypt(src);
    }

/**
 * Static shortcut.
 *
 * @see #decrypt
*/
    public static String decrypt(String src, String key) {
        return new JCrypt(key).decrypt(src);
    }

/**
 * Formats a array of bytes as hex-representation to a string.
 *
 * @param src data to convert.
*/
    public static String bytesToHex(byte[] src) {
        StringBuffer dest = new StringBuffer();
        for (int i = 0; i < src.length; i++) {
            // A dash after every 4 bytes, e.g. bytes 00 11 AA BB CC give "0011AABB-CC".
            if (((i % 4) == 0) && (i > 0)) {
                dest.append('-');
            }
            String bStr = Integer.toHexString(src[i] & 0xff);
            // Leading zero so every byte takes exactly two digits.
            if (bStr.length() == 1) {
                dest.append('0');
            }
            dest.append(bStr);
        }
        return dest.toString().toUpperCase();
    }

/**
 * Converts a hex-representation to an array of bytes.
 * Ignoring the '-' characters of bytesToHex.
 *
 * @param src text with hex-representations.
*/
    public static byte[] hexToBytes(String src) {
        // Each 4-byte group is 8 digits plus a dash, and the last group has no dash, so 35 chars
        // give (35+1)/9*4 = 16 bytes. A trailing incomplete group is dropped.
        byte[] dest = new byte[((src.length() + 1)/9)*4];
        int j = 0;
        for (int i = 0; i < dest.length; i++) {
            if (((i % 4) == 0) && (i > 0)) {
                // Steps over the dash before each new group.
                j++;
            }
            try {
                dest[i] = (byte)Integer.parseInt(src.substring(j, j + 2), 16);
            }
            catch (Exception ex) {
                // A pair that is not hex becomes 0.
                dest[i] = 0;
            }
            j += 2;
        }
        return dest;
    }
}
