package de.valnetia.serial;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Terminal protocol of the Unitech PT600 and PT630 over a SerialConnection. Every frame, both ways:
 * STX, address, command or status, payload, ETX, two hex digits of the sum of address, command and
 * payload modulo 256, CR LF. The results are those of DataSender: 0 OK, 1 checksum, 2 timeout,
 * 3 serial exception, 4 unexpected answer, 5 aborted.
 */
public class MultiConnection
{
    static ResourceBundle res = ResourceBundle.getBundle("de.valnetia.serial.Res");

    /** Bytes of the file in one B frame */
    static final int BLOCKSIZE = 64;

    protected SerialConnection serialConnection;

    /**
     * Holds the payload of the last answer that passed the frame, checksum and address checks; a
     * failed command leaves the earlier value in place.
     */
    private String received = "";
    /**
     * Cleared at the start of every download and read before each block, so abort() stops the
     * transfer at the next block boundary, never inside a frame.
     */
    private boolean abortFlag;

    /** Free bytes in the terminal's RAM */
    public static class RamSize
    {
        public int free;

        public String toString()
        {
            return "(" + free + " Bytes)";
        }
    }

    /** Free bytes in the terminal's flash memory */
    public static class FlashSize extends RamSize {}

    public MultiConnection(SerialConnection serialConnection)
    {
        this.serialConnection = serialConnection;
    }

    /**
     * Payload of the last answer
     */
    public String getReceived()
    {
        return received;
    }

    /**
     * Stops a running download
     */
    public void abort()
    {
        abortFlag = true;
    }

    /**
     * Sends one command frame and reads the answer frame; its payload goes to received, its
     * status character is returned in status[0].
     */
    int command(char addr, char cmd, String payload, char[] status)
    {
        try
        {
            // The port is opened on the first command and left open for the ones that follow.
            if (serialConnection.isOpen() == false)
                serialConnection.openConnection();
        }
        catch (SerialConnectionException ex)
        {
            return DataSender.SEND_SERIALEXCEPTION;
        }
        // The checksum covers exactly this text (address, command and payload), without STX and
        // ETX.
        String body = "" + addr + cmd + payload;
        try
        {
            serialConnection.write((char)0x02 + body + (char)0x03 + checkSum(body) + "\r\n");
        }
        catch (SerialConnectionException ex)
        {
            return DataSender.SEND_SERIALEXCEPTION;
        }

        // 2000 ms for the first character, then 500 ms between characters
        StringBuffer answer = new StringBuffer();
        char ch = serialConnection.read(2000);
        while (ch != '\n')
        {
            // A value above 0xff from read counts as a timeout, for the first character and
            // between characters alike; the LF itself is never appended.
            if (ch > 0xff)
                return DataSender.SEND_TIMEOUT;
            answer.append(ch);
            ch = serialConnection.read(500);
        }
        // STX address status payload ETX checksum CR
        String text = answer.toString();
        int etx = text.indexOf(0x03);
        // The shortest answer is STX, address, status, ETX, two checksum digits and CR, seven
        // chars. ETX must stand at index 3 or later with exactly three chars after it, so a
        // payload holding 0x03 fails here.
        if (text.length() < 7 || text.charAt(0) != 0x02 || etx < 3 || text.length() != etx + 4)
            return DataSender.SEND_EXCEPTION;
        body = text.substring(1, etx);
        // Compared as text, so the answer's checksum must use upper-case hex digits as checkSum
        // does.
        if (!text.substring(etx + 1, etx + 3).equals(checkSum(body)))
            return DataSender.SEND_CHECKSUM;
        // An answer from another address counts as unexpected, even with a good checksum.
        if (body.charAt(0) != addr)
            return DataSender.SEND_EXCEPTION;
        status[0] = body.charAt(1);
        received = body.substring(2);
        return DataSender.SEND_OK;
    }

    /**
     * Sends a command that must be answered with status 0
     */
    int command(char addr, char cmd, String payload)
    {
        char[] status = new char[1];
        int result = command(addr, cmd, payload, status);
        // Only a well-formed answer with a status other than '0' becomes SEND_EXCEPTION; transport
        // results pass through unchanged.
        if (result == DataSender.SEND_OK && status[0] != '0')
            return DataSender.SEND_EXCEPTION;
        return result;
    }

    /**
     * Sum of the char values modulo 256, as two upper-case hex digits padded with a zero. Example:
     * "1V" is 0x31 + 0x56 = 0x87, giving "87"; a sum of 0x10A gives "0A".
     */
    static String checkSum(String body)
    {
        int sum = 0;
        for (int i = 0; i < body.length(); i++)
            sum += body.charAt(i);
        String hex = Integer.toHexString(sum % 256).toUpperCase();
        return (hex.length() < 2) ? "0" + hex : hex;
    }

    /**
     * Version of the terminal: 0 for a PT600 or PT630 (getReceived() holds the text), 4 for
     * another terminal
     */
    public int getTermVersion(char addr)
    {
        int result = command(addr, 'V', "");
        // Only the prefix is checked; for another model received still holds its answer text.
        if (result == DataSender.SEND_OK && !(received.startsWith("PT600") || received.startsWith("PT630")))
            return DataSender.SEND_EXCEPTION;
        return result;
    }

    /**
     * Fills directory with the entries "NAME SIZE" of the RAM directory
     */
    public int getFileDirectory(char addr, Vector directory)
    {
        return getDirectory(addr, 'D', directory);
    }

    /**
     * Fills directory with the entries "NAME SIZE" of the flash directory
     */
    public int getFlashDirectory(char addr, Vector directory)
    {
        return getDirectory(addr, 'F', directory);
    }

    int getDirectory(char addr, char cmd, Vector directory)
    {
        // Cleared first, so after any failure the vector is empty.
        directory.clear();
        int result = command(addr, cmd, "");
        // The length test keeps an empty directory empty; split on an empty string would yield one
        // empty entry.
        if (result == DataSender.SEND_OK && received.length() > 0)
        {
            String[] entries = received.split(";");
            for (int i = 0; i < entries.length; i++)
                directory.add(entries[i]);
        }
        return result;
    }

    public int getFreeRam(char addr, RamSize size)
    {
        return getFree(addr, 'R', size);
    }

    public int getFreeFlash(char addr, FlashSize size)
    {
        return getFree(addr, 'S', size);
    }

    int getFree(char addr, char cmd, RamSize size)
    {
        // Serves FlashSize too, since it extends RamSize; on failure size.free keeps its previous
        // value.
        int result = command(addr, cmd, "");
        if (result == DataSender.SEND_OK)
        {
            try
            {
                size.free = Integer.parseInt(received.trim());
            }
            catch (NumberFormatException ex)
            {
                return DataSender.SEND_EXCEPTION;
            }
        }
        return result;
    }

    /**
     * Writes file to the terminal under name (W, B blocks, E) and ends with
     * listener.transferFinished
     */
    public int download(char addr, File file, String name, TransferListener listener)
    {
        abortFlag = false;
        int result;
        // The whole file is read into memory; its length is cast to int.
        byte[] data = new byte[(int)file.length()];
        try
        {
            FileInputStream in = new FileInputStream(file);
            int n = 0, read;
            // read may return fewer bytes than asked, hence the loop; an early end of file leaves
            // the rest of the array zero.
            while (n < data.length && (read = in.read(data, n, data.length - n)) > 0)
                n += read;
            in.close();
            // Example: 130 bytes are announced as "name,130" and then sent as blocks of 64, 64 and
            // 2 bytes, that is 128, 128 and 4 hex digits.
            result = command(addr, 'W', name + "," + data.length);
        }
        catch (IOException ex)
        {
            result = DataSender.SEND_EXCEPTION;
        }
        // An empty file sends no B frame and goes straight to E; an earlier failure skips the
        // loop.
        for (int pos = 0; result == DataSender.SEND_OK && pos < data.length; pos += BLOCKSIZE)
        {
            if (abortFlag)
            {
                result = DataSender.SEND_ABORT;
                break;
            }
            StringBuffer hex = new StringBuffer();
            for (int i = pos; i < data.length && i < pos + BLOCKSIZE; i++)
            {
                // Two upper-case hex digits per byte, high nibble first; & 0xF drops the sign, so
                // the byte 0xA5 (-91) becomes "A5".
                hex.append(Character.toUpperCase(Character.forDigit((data[i] >> 4) & 0xF, 16)));
                hex.append(Character.toUpperCase(Character.forDigit(data[i] & 0xF, 16)));
            }
            // status 1: the block arrived damaged, it is sent again up to three tries in all
            char[] status = new char[1];
            for (int tries = 1; ; tries++)
            {
                // Status '0' accepts the block, '1' asks for it again, anything else is an
                // unexpected answer.
                result = command(addr, 'B', hex.toString(), status);
                if (result != DataSender.SEND_OK || status[0] == '0')
                    break;
                if (status[0] != '1')
                {
                    result = DataSender.SEND_EXCEPTION;
                    break;
                }
                if (tries == 3)
                {
                    result = DataSender.SEND_CHECKSUM;
                    break;
                }
                listener.retryTransfer();
            }
            // Reports the bytes sent so far, not the block size: 64, 128 and 130 in the example
            // above.
            if (result == DataSender.SEND_OK)
                listener.bytesTransfered(Math.min(pos + BLOCKSIZE, data.length));
        }
        if (result == DataSender.SEND_OK)
        {
            // status 1: the size received differs
            char[] status = new char[1];
            result = command(addr, 'E', "", status);
            if (result == DataSender.SEND_OK && status[0] != '0')
                result = (status[0] == '1') ? DataSender.SEND_CHECKSUM : DataSender.SEND_EXCEPTION;
        }
        // The listener is told exactly once, whatever ended the transfer, including an I/O error
        // on the file.
        if (result == DataSender.SEND_OK)
            listener.transferFinished(result, res.getString("MultiConnection_Transfer_erfolgreich"));
        else if (result == DataSender.SEND_ABORT)
            listener.transferFinished(result, res.getString("MultiConnection_Transfer_abgebrochen"));
        else
            listener.transferFinished(result, res.getString("MultiConnection_Transfer_fehlerhaft"));
        return result;
    }

    /**
     * Starts the program name on the terminal: 0 when it runs; otherwise the terminal's start
     * error code, or without a valid answer the result code as in the other calls
     */
    public int runProgram(char addr, String name)
    {
        char[] status = new char[1];
        int result = command(addr, 'X', name, status);
        // Character.digit gives -1 for a status that is no decimal digit; a status digit from 1 to
        // 5 has the same value as a DataSender code.
        if (result == DataSender.SEND_OK && status[0] != '0')
            return Character.digit(status[0], 10);
        return result;
    }
}
