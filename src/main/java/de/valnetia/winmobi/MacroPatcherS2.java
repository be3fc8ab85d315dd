package de.valnetia.winmobi;

import java.io.IOException;

/**
 * Same patch, applied to a Motorola S-record text file; every touched line is rewritten with a
 * fresh checksum.
 */
public class MacroPatcherS2 extends MacroPatcher
{
  SLine sline = null;

  int lineIndex;
  long linePos;

  public MacroPatcherS2(String exe_in, String exe_out, String _macro)
    throws IOException
  {
    super(exe_in, exe_out, _macro);
  }

  protected int read(boolean copy)
    throws Exception
  {
    int val;
    // When the current line is used up, it loads the next line and writes it to the output at the
    // same offset.
    if (this.lineIndex == this.sline.bytes) {
      this.linePos = this.exein.getFilePointer();
      if (this.linePos == this.exein.length())
        return -1;
      this.sline.putLine(this.exein.readLine());
      this.exeout.seek(this.linePos);
      this.exeout.writeBytes(this.sline.getLine() + eol());
      this.lineIndex = 0;
    }
    val = this.sline.getByte(this.lineIndex++);
    if (!copy) {
      // Zeroes the byte inside the buffered line and writes the line again, since the next read
      // may load the next line before a flush writes this one.
      this.sline.putByte(this.lineIndex - 1, 0);
      this.exeout.seek(this.linePos);
      this.exeout.writeBytes(this.sline.getLine() + eol());
    }
    return val;
  }

  protected void flush()
    throws IOException
  {
    // Writes the edited line back at its start, then resumes input right after it.
    long newPos = this.exein.getFilePointer();
    this.exeout.seek(this.linePos);
    this.exeout.writeBytes(this.sline.getLine() + eol());

    this.linePos = newPos;
    this.exein.seek(this.linePos);
    this.lineIndex = 0;
  }

  /**
   * The ending of the line last read, CR LF or a bare LF, so that a line written back keeps the
   * length of its input line and the next line does not overwrite its end.
   */
  String eol()
    throws IOException
  {
    return this.exein.getFilePointer() - this.linePos == this.sline.line.length() + 1 ? "\n" : "\r\n";
  }

  protected void write(int val)
    throws IOException
  {
    // When the line is full, it writes it out and loads the next input line before storing the
    // byte.
    if (this.lineIndex == this.sline.bytes) {
      flush();
      this.sline.putLine(this.exein.readLine());
    }
    this.sline.putByte(this.lineIndex++, val);
  }

  public void patch()
    throws Exception
  {
    this.sline = new SLine();
    super.patch();
  }

  // one S-record line of the hex file, with checksum recalculation
  static class SLine
  {
    String line = "";
    int bytes = 0;
    int offset = 0;

    String type() {
      return this.line.substring(0, 2);
    }

    int getHex(int index) {
      try {
        return Integer.parseInt(this.line.substring(index << 1, (index << 1) + 2), 16);
      } catch (Exception e) {
      }
      // Returns -1 when the pair is not valid hex or lies past the end of the line.
      return -1;
    }

    int getByte(int index) {
      return getHex(index + 5 + this.offset);
    }

    void putByte(int index, int val) {
      this.line = this.line.substring(0, index + 5 + this.offset << 1) + Integer.toHexString(val >> 4 & 0xF).toUpperCase() + Integer.toHexString(val & 0xF).toUpperCase() + this.line.substring(index + 6 + this.offset << 1);
    }

    void putLine(String _line) {
      this.line = _line;
      this.offset = (type().equals("S3") ? 1 : 0);
      // Gives the data length. Example: S2 with count 20 gives 20 - 3 address - 1 checksum = 16
      // data bytes.
      this.bytes = (getHex(1) - 4 - this.offset);
    }

    String getLine() {
      int checkSum = 0;

      // Sums the count, address and data bytes; the checksum is 255 minus the low byte of that
      // sum.
      for (int i = 1; i <= this.bytes + 4 + this.offset; ++i) {
        checkSum += getHex(i);
      }
      putByte(this.bytes, 255 - (checkSum & 0xFF));

      return this.line;
    }
  }
}
