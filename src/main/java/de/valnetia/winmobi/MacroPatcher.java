package de.valnetia.winmobi;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ResourceBundle;

/**
 * Copies an executable to a new file and writes the macro file into the buffer that follows the
 * marker.
 */
public class MacroPatcher
{
  static ResourceBundle res = ResourceBundle.getBundle("de.valnetia.winmobi.Res");

  // byte sequence that marks the start of the macro buffer in the executable
  static final char[] MAGIC = { 18, 52, 86, 120, 135, 101, 67, 33 };

  static final String ERR_MACRONOTFOUND = res.getString("MacroPatcher_Makropuffer_nicht");

  static final String ERR_MACROTOBIG = res.getString("MacroPatcher_Makropuffer_fuer_Makro");

  protected RandomAccessFile exein;
  protected RandomAccessFile exeout;
  protected FileInputStream macro;
  private int filePos;

  public MacroPatcher(String exe_in, String exe_out, String _macro)
    throws IOException
  {
    this.exein = new RandomAccessFile(exe_in, "r");
    try
    {
      this.exeout = new RandomAccessFile(exe_out, "rw");
      this.macro = new FileInputStream(_macro);
    }
    catch (IOException ex)
    {
      // The caller gets no patcher to close, so what was opened is closed here.
      this.exein.close();
      if (this.exeout != null)
        this.exeout.close();
      throw ex;
    }
  }

  /**
   * Copies each input byte to the output as it is read; with copy false a 0 is written instead.
   * Returns -1 at end of input.
   */
  protected int read(boolean copy)
    throws Exception
  {
    int val;
    try
    {
      val = this.exein.readByte() & 0xFF;
      write(copy ? val : 0);
    }
    catch (EOFException ex)
    {
      val = -1;
    }
    return val;
  }

  protected void write(int val)
    throws IOException
  {
    this.exeout.writeByte(val);
  }

  /**
   * Advances the input past the bytes the macro replaced, so input and output stay aligned.
   */
  protected void flush()
    throws IOException
  {
    this.exein.skipBytes(this.filePos);
  }

  public void patch()
    throws Exception
  {
    this.exeout.setLength(0L);
    int magicIndex = 0;
    this.filePos = 0;
    boolean macroFound = false;
    try
    {
      while (true)
      {
        int val = read(true);
        if (val < 0) {
          break;
        }
        if (!macroFound) {
          // On a mismatch the count restarts, at 1 when the current byte is the marker's first byte
          // (which occurs nowhere else in the marker), else at 0.
          if (val == MAGIC[magicIndex])
            ++magicIndex;
          else {
            magicIndex = (val == MAGIC[0]) ? 1 : 0;
          }
          if (magicIndex != MAGIC.length)
            continue;
          // buffer size follows the marker as a little-endian 16-bit value
          int macroBufSize = read(false) + read(false) * 256;
          if (macroBufSize <= 0) {
            throw new Exception(ERR_MACRONOTFOUND);
          }
          while (true) {
            val = this.macro.read();
            if (val < 0) {
              break;
            }
            ++this.filePos;
            write(val);
            // The check runs after each write, so a macro must be at least one byte shorter than the
            // buffer to leave room for the 255 end byte.
            if (this.filePos >= macroBufSize) {
              throw new Exception(ERR_MACROTOBIG);
            }
          }
          this.filePos += 1;
          write(255);

          flush();

          // After this, the rest of the input is copied unchanged and later marker bytes are not
          // looked for.
          macroFound = true;
        }
      }
    }
    finally
    {
      // Closed also when the patch fails, e.g. on a macro too big for its buffer.
      this.exein.close();
      this.exeout.close();
      this.macro.close();
    }

    if (!macroFound)
      throw new Exception(ERR_MACRONOTFOUND);
  }
}
