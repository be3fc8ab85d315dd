/*
 * Interprets a byte-coded program loaded from a file. start copies the file into macroBuf, appends
 * the 0xFF end marker and starts a thread on run. run reads one command byte after another through
 * macroPtr and hands each to a do method, which reads its own operands from the same buffer.
 * Variables live in dataRecord, are filled by DATADEF and are addressed by 1-based line and item
 * bytes, while inputRes and chkRes carry results from input, menu and lookup commands to later IF
 * jumps. Records move between variables and fixed-length text lines in files under the program's
 * directory, with format, formatNum, parseNum, formatDate and formatTime converting values to and
 * from field text. stop interrupts the thread, and start waits until run has cleared t before
 * loading a new program.
 */
package de.valnetia.winmobi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import de.valnetia.winmobi.MacroParser.DataItem;
import de.valnetia.winmobi.MacroParser.DataRecord;

/**
 * Runs as its own Runnable, so the fields below are read by the interpreter thread and also by the
 * caller of start and stop; only t is volatile.
 */
public class MobidaSimulator extends MobidaViewer implements Runnable {

   /**
    * Supplies the texts shown in dialogs and on the screen, looked up by key.
    */
   static ResourceBundle res         = ResourceBundle.getBundle("de.valnetia.winmobi.Res");
   /**
    * Fifty blanks whose prefixes clear screen fields and pad empty records, so any width cut from
    * it must stay within 0 to 50.
    */
   final static String   SPACES      = "                                                  ";
   /**
    * Ten nines that formatNum cuts down to cap a value whose integer part is too long, which
    * limits num and frac to at most 10 there.
    */
   final static String   NINES       = "9999999999";

   /**
    * Ends every stored record and is counted into each record's length, so record sizes on disk
    * follow the platform separator.
    */
   final static String   lineSeparator = System.getProperty("line.separator");

   /**
    * Key codes compared with the characters getKey returns in the input, menu and debug loops.
    */
   char                  KEY_STORNO, KEY_BACKSPACE, KEY_CLRALL, KEY_EXIT, KEY_ENTER, KEY_LEFT, KEY_RIGHT, KEY_UP, KEY_DOWN, KEY_F1,
         KEY_F2, KEY_F3, KEY_F4, KEY_DEBUG;

   /**
    * Labels that the input and menu forms draw on the bottom line as key hints.
    */
   String                STR_STORNO, STR_EXIT, STR_ENTER, STR_RIGHT, STR_LEFT, STR_UP, STR_DOWN, STR_F1, STR_F2, STR_F3, STR_F4;

   /**
    * Interpreter thread. run keeps looping only while t is the current thread and sets it to null
    * when it ends, which start polls for.
    */
   volatile Thread       t;

   File                  macroFile;
   /**
    * dataFile is the program path with its extension replaced by .dat, the target of dataSend;
    * dataDir is the program's directory plus separator, prefixed to every data file name.
    */
   String                dataFile, dataDir;
   /**
    * One program byte per int; 4097 slots hold up to 4096 program bytes plus the 0xFF end marker.
    */
   int[]                 macroBuf    = new int[4097];
   /**
    * Index of the next byte to interpret; the do methods move it past the operands they read, and
    * doGOTO sets it outright.
    */
   int                   macroPtr;
   /**
    * inputRes holds the outcome of the last INPUT, MENU, INKEY, RECEIVE or LOOKUP and is tested by
    * IF token 1; chkRes is 1 when the last entered text passed the EAN check and is tested bitwise
    * by IF token 6.
    */
   int                   inputRes, chkRes;
   boolean               debugFlag;
   /**
    * Set by PARAM token 4; when false, INPUT does not switch alpha mode on.
    */
   boolean               canSetAlpha = true;

   /**
    * Plain decimal pattern that always uses a dot, whatever the default locale.
    */
   DecimalFormat          df          = new DecimalFormat("########0.#########", new DecimalFormatSymbols(Locale.US));
   /**
    * Number of records defined by DATADEF so far, and the slot that the next definition takes.
    */
   int                   recordCount = 0;

   /**
    * Digit width that SET hands to parseNum when it turns text into a value for a number variable.
    */
   final int             INT_LEN = 18;

   /**
    * Byte budget against which dataAvail reports the free space left by the DATA file.
    */
   int                   memSize     = 10000;
   /**
    * Record definitions indexed by line number minus one; a program with more than ten DATADEF
    * commands runs past the array and throws ArrayIndexOutOfBoundsException.
    */
   DataRecord[]          dataRecord  = new DataRecord[10];

   /**
    * keyTokenMap maps a key token from the program to the key value getBarKey returns;
    * keyDisplayMap gives the text that TEXT type 0x20 shows for a token.
    */
   char[]                keyTokenMap;
   String[]              keyDisplayMap;

   /**
    * Opened by fileOpen and closed by fileClose around each LOOKUP; fileRead seeks in it by
    * 0-based record number and needs it open.
    */
   private RandomAccessFile lookupFile;

   /**
    * Resets once the viewer is initialized; before that no program has run.
    */
   void resetMobida() {
      if (initialized) {
         // stop only interrupts, so the thread may still be running when the fields below are
         // cleared.
         stop();
         recordCount = 0;
         macroPtr = 0;
         Arrays.fill(macroBuf, 0);
         inputRes = 0;
         macroFile = null;
         dataFile = null;
         dataDir = null;
         debugFlag = false;
         // The viewer's own state is reset last, after the interpreter fields.
         super.resetMobida();
      }
   }

   void start(File macroFile) throws Exception {
      // A program that still runs is stopped, and its thread has ended, before the buffer is
      // loaded again.
      stop();
      while (t != null) {
         Thread.sleep(10);
      }
      resetMobida();
      this.macroFile = macroFile;
      // For /dir/prog.mac this gives /dir/prog.dat; a name without a dot makes lastIndexOf return
      // -1, and substring then throws.
      dataFile = macroFile.getAbsolutePath().substring(0, macroFile.getAbsolutePath().lastIndexOf('.')) + ".dat";

      dataDir = macroFile.getParent() + File.separator;
      FileInputStream in = new FileInputStream(macroFile);
      int i;
      // Reads the file byte by byte up to 4096 bytes, so a longer file is cut off; i ends on the
      // slot after the last byte read.
      for (i = 0; i < macroBuf.length - 1; i++) {
         int b = in.read();
         if (b < 0) {
            break;
         }
         macroBuf[i] = b;
      }
      // 0xFF marks the end of the macro program
      macroBuf[i] = 0xFF;
      inputRes = 0;
      debugFlag = false;
      recordCount = 0;
      in.close();

      // A former program has ended above, so a new interpreter thread runs the loaded one.
      if (t == null) {
         t = new Thread(this);
         // run draws on the viewer's screen, so the thread starts only after initialized is set,
         // and the caller blocks until then.
         while (!initialized) {
            Thread.currentThread().sleep(100);
         }
         t.start();
      }

   }

   /**
    * Reads the DATA file line by line and joins the lines with newline characters, so platform
    * separators become \n. If the file is missing or unreadable, the exception is swallowed and
    * the text read so far is returned, which may be empty.
    */
   String getFileData() {
      StringBuffer data = new StringBuffer();
      data.setLength(0);
      try {
         BufferedReader inData = new BufferedReader(new FileReader(dataDir + "DATA"));
         String line;
         while ((line = inData.readLine()) != null) {
            data.append(line);
            data.append('\n');
         }
         inData.close();
      } catch (Exception e) {
      }
      return data.toString();
   }

   /**
    * Only requests the end. run checks the interrupt flag before each command and leaves when an
    * InterruptedException reaches it.
    */
   void stop() {
      if (t != null) {
         t.interrupt();
      }
   }

   /**
    * Ends the interpreter when the component is removed, before the superclass handles the
    * removal.
    */
   public void removeNotify() {
      stop();
      super.removeNotify();
   }


   /**
    * Example: memSize 10000 and a 3000-byte DATA file give (10000 - 3000) / 1024 = 6, since
    * integer division truncates; a file larger than memSize gives a negative result.
    */
   int dataAvail() {
      int freeMem = (memSize - (int) dataSize()) / 1024;
      return freeMem;
   }

   long dataSize() {
      return size("DATA");
   }

   /**
    * File.length returns 0 for a file that does not exist, so a missing file counts as empty here
    * and in dataExist.
    */
   long size(String fileName) {
      File f = new File(dataDir + fileName);
      return f.length();
   }

   boolean dataExist() {
      return dataSize() > 0;
   }

   /**
    * Record size 1 and position 0 give seek position -1, which store turns into the end of the
    * file, so each call appends one line.
    */
   void dataStore(String data) {
      store("DATA", data, 1, 0);
   }

   /**
    * Reads the line that starts at record pos, counted from 1, where each record is recSize bytes.
    * Example: pos 3 with recSize 21 seeks to byte 42. A position below 1 or at or past the end
    * returns an empty string. Read-write mode creates a missing file, which then reads as empty.
    */
   String load(String fileName, int recSize, int pos) {
      try {
         RandomAccessFile fs = new RandomAccessFile(dataDir + fileName, "rw");
         // The product is computed in int and widened afterwards.
         long seekPos = (pos - 1) * recSize;
         if (seekPos >= 0 && seekPos < fs.length()) {
            fs.seek(seekPos);
            String data = fs.readLine();
            fs.close();
            return data;
         } else {
            fs.close();
            return "";
         }
      } catch (IOException e) {
         e.printStackTrace();
         // The error is shown in a dialog; whichever button is pressed, the method returns an
         // empty string.
         if (JOptionPane.CANCEL_OPTION == JOptionPane.showConfirmDialog(this, e.getMessage(), "Fehler", JOptionPane.OK_CANCEL_OPTION,
                                                JOptionPane.ERROR_MESSAGE)) {
         }
         return "";
      }
   }

   /**
    * Writes dataStr and then a line separator at record pos, counted from 1. A position inside the
    * file overwrites in place, so records stay aligned only when dataStr plus the separator fills
    * recSize. Example: with recSize 10, pos 1 writes at byte 0 and pos 4 on a 30-byte file
    * appends. writeBytes keeps only the low byte of each char.
    */
   void store(String fileName, String dataStr, int recSize, int pos) {
      try {
         RandomAccessFile fs = new RandomAccessFile(dataDir + fileName, "rw");
         long seekPos = (pos - 1) * recSize;
         // positions outside the file append at the end
         if (seekPos < 0 || seekPos > fs.length()) {
            seekPos = fs.length();
         }
         fs.seek(seekPos);
         fs.writeBytes(dataStr);
         fs.writeBytes(lineSeparator);
         fs.close();
      } catch (IOException e) {
         e.printStackTrace();
         // The error is shown in a dialog; either button leaves the file as far as it was written.
         if (JOptionPane.CANCEL_OPTION == JOptionPane.showConfirmDialog(this, e.getMessage(), "Fehler", JOptionPane.OK_CANCEL_OPTION,
                                                JOptionPane.ERROR_MESSAGE)) {
         }
      }
   }

   /**
    * An empty name stands for the DATA file. The boolean that delete returns is not checked, so a
    * missing file passes without notice.
    */
   void dataErase(String fileName) {
      if (fileName.length() == 0)
         fileName = "DATA";
      File f = new File(dataDir + fileName);
      f.delete();
   }

   /**
    * Only an empty name does anything: the DATA contents, with newline line ends, are written to
    * the .dat file beside the program, and the path is shown.
    */
   void dataSend(String fileName) {
      if (fileName.length() == 0) {
         try {
            FileWriter fs = new FileWriter(dataFile);
            fs.write(getFileData());
            fs.close();
            JOptionPane.showMessageDialog(this, MessageFormat.format(res.getString("MobidaSimulator_DataSend"), dataFile));
         } catch (IOException e) {
            e.printStackTrace();
            if (JOptionPane.CANCEL_OPTION == JOptionPane.showConfirmDialog(this, e.getMessage(), res.getString("Fehler"), JOptionPane.OK_CANCEL_OPTION,
                                                   JOptionPane.ERROR_MESSAGE)) {
            }
         }
      }
   }

   /**
    * Copies nothing. It checks that the named file in the program directory can be read and
    * reports that to the user, and the result decides inputRes in doRECEIVEFILE.
    */
   boolean dataReceive(String fileName) {
      File f = new File(dataDir + fileName);
      if (f.canRead()) {
         JOptionPane.showMessageDialog(this, MessageFormat.format(res.getString("MobidaSimulator_DataReceive"), fileName));
      } else {
         JOptionPane.showMessageDialog(this, MessageFormat.format(res.getString("MobidaSimulator_DataReceiveErr"), f
               .getAbsolutePath()));
      }
      return f.canRead();
   }

   /**
    * The length is cast to int and is 0 for a missing file, which IF token 4 treats as false.
    */
   int fileLength(String fileName) {
      File f = new File(dataDir + fileName).getAbsoluteFile();
      return (int) f.length();
   }

   void fileOpen(String fileName) throws IOException {
      File f = new File(dataDir + fileName);
      String fn = f.getAbsolutePath();
      // Opened read-only, so a missing file throws FileNotFoundException, which doLOOKUP turns
      // into inputRes 255.
      lookupFile = new RandomAccessFile(fn, "r");
   }

   void fileClose() throws IOException {
      lookupFile.close();
   }

   /**
    * Record numbers here count from 0, unlike load and store. At the end of the file readLine
    * returns null, which append writes as the text null.
    */
   void fileRead(StringBuffer line, int recNr, int recSize) throws IOException {
      lookupFile.seek(recNr * recSize);
      line.setLength(0);
      line.append(lookupFile.readLine());
   }

   /**
    * Flips debug mode and shows the new state. Another press of the debug key flips it again, and
    * any other key ends the loop; the input loops call this on the debug key, so debug output can
    * be switched during entry.
    */
   void doDEBUG() throws InterruptedException {
      do {
         debugFlag = !debugFlag;
         clrScr();
         textAt(0, 0, 0, debugFlag ? "Debugging ON" : "Debugging OFF");
      } while (getKey() == KEY_DEBUG);
   }

   /**
    * Bits of form: 1 pads or cuts to width l, 2 aligns left, 4 fills with zeros when aligned
    * right. Aligned left, the text is padded with blanks or cut to its first l characters; aligned
    * right, the last l are kept. Example: form 5, l 4 turns 42 into 0042, and form 1, l 4 turns
    * 12345 into 2345. Without bit 1, str is returned unchanged.
    */
   String format(int form, int l, String str) {
      StringBuffer formStr = new StringBuffer(l);
      boolean fill = (form & 1) == 1;
      boolean links = (form & 2) == 2;
      boolean fnull = (form & 4) == 4;

      int s = str.length();
      if (fill) {
         formStr.setLength(l);
         if (links)
            for (int i = 0; i < l; i++)
               formStr.setCharAt(i, (i < s ? str.charAt(i) : ' '));
         else
            for (int i = l - 1; i >= 0; i--)
               formStr.setCharAt(i, ((s + i - l) >= 0 ? str.charAt(s + i - l) : (fnull ? '0' : ' ')));
      } else
         formStr = new StringBuffer(str);

      return formStr.toString();
   }

   String intToStr(long val) {
      return "" + val;
   }

   /**
    * Zero-padded to l digits through format; longer values keep only their last l digits, so 123
    * with l 2 gives 23.
    */
   String intToStrL0(long val, int l) {
      return format(5, l, "" + val);
   }

   double strToDouble(String str) {
      return strToDouble(str, 0, 0);
   }

   /**
    * num and frac are not read. A trailing minus moves to the front and the first comma becomes a
    * dot, so 12,5- gives -12.5. Empty or unparsable text gives 0, because charAt on an empty
    * string throws and the catch returns 0.
    */
   double strToDouble(String str, int num, int frac) {
      str = str.trim();
      StringBuffer strBuf = new StringBuffer(str);
      try {
         if (str.charAt(str.length() - 1) == '-') {
            strBuf.deleteCharAt(str.length() - 1);
            strBuf.insert(0, '-');
         }
         int pos = strBuf.indexOf(",");
         if (pos >= 0) {
            strBuf.replace(pos, pos + 1, ".");
         }
         return Double.parseDouble(strBuf.toString());
      } catch (Exception ex) {
         return 0;
      }
   }

   /**
    * Writes the value as integer part, dot and exactly 18 fraction digits, so 2.5 becomes
    * 2.500000000000000000. Magnitudes of 1E18 and more are capped at 1E18. formatNum later rounds
    * this text to a variable's width.
    */
   String doubleToStr(double val) {
      double x;
      long v, n;
      if (val >= 0)
         x = val;
      else
         x = -val;
      if (x >= 1E18)
         x = 1E18;
      v = (long) x;

      n = (long) ((x - v) * 1E18);

      return (val < 0 ? "-" : "") + intToStr(v) + '.' + intToStrL0(n, 18);
   }

   /**
    * Turns field text back into plain number text: leading zeros dropped, a dot for the decimal
    * point, fraction cut to frac digits with trailing zeros removed. Example: 00012.50 with num 5
    * and frac 2 gives 12.5. Fraction digits beyond frac are dropped, not rounded.
    */
   String parseNum(int form, int num, int frac, String str) {
      StringBuffer formStr = new StringBuffer();
      boolean fill = true;
      int cut = -1;
      // Form codes of 64 and above give an empty string.
      if (form < 64) {
         // Bit 16 clear means the sign leads and set means it trails; bit 32 means packed text
         // without a separator, where the point sits after the first num characters.
         boolean vorzv = (form & 16) != 16;
         boolean pack = (form & 32) == 32;
         int s = str.length();
         // A negative num marks a signed field; its magnitude is the count of integer positions.
         boolean vorz = num < 0;
         if (num < 0)
            num = -num;
         if (vorz) {
            boolean neg = false;
            if (vorzv && s > 0) {
               neg = str.charAt(0) == '-';
               if (str.charAt(0) == '-' || str.charAt(0) == '+' || str.charAt(0) == ' ') {
                  str = str.substring(1);
                  s--;
               }
            } else if (s > 0) {
               neg = str.charAt(s - 1) == '-';
            }
            if (neg)
               formStr.append('-');
         }

         // Packed example: 001250 with num 4 and frac 2 skips the two zeros, places the point
         // after index 3 to get 12., adds 5 and moves cut past it, adds 0 without moving cut, and
         // so ends as 12.5.
         for (int i = 0; i < s; i++) {
            char c = str.charAt(i);
            if (c >= '0' && c <= '9' && (!fill || c != '0')) {
               formStr.append(c);
               fill = false;
               // Once the point is placed, cut moves past each non-zero fraction digit while frac
               // lasts; the setLength below then removes trailing zeros and any digits beyond
               // frac.
               if (cut > 0 && frac-- > 0 && c != '0') {
                  cut = formStr.length();
               }
            }
            // The point goes after the num-th character or at the first dot or comma in unpacked
            // text. If no significant digit came before it, a 0 is added, so 0000 with num 4 gives
            // 0.
            if (cut < 0 && (i == num - 1 || (!pack && (c == '.' || c == ',')))) {
               if (fill)
                  formStr.append('0');
               cut = formStr.length();
               formStr.append('.');
            }
         }
         // cut stays -1 when no point was placed, and then everything collected is kept.
         if (cut > 0) {
            formStr.setLength(cut);
         }
      }
      return formStr.toString();
   }

   /**
    * Formats number text for display or storage. Form bits: 1 pads to num integer positions, 2
    * pads on the right instead, 4 pads with zeros, 8 writes a comma, 16 puts the sign last, 32
    * leaves out the separator. A negative num adds a sign position. Example: form 5, num -4, frac
    * 2 turns -12.5 into -0012.50.
    */
   String formatNum(int form, int num, int frac, String str) {
      StringBuffer formStr = new StringBuffer();
      // Thirty slots are filled by index and cut to i at the end, so a formatted field can be at
      // most 30 characters wide.
      formStr.setLength(30);
      int l, n, s, i = 0, fracs = 0;
      boolean neg = false;
      if (form < 64) {
         boolean fill = (form & 1) == 1;
         boolean links = (form & 2) == 2;
         boolean fnull = (form & 4) == 4;
         boolean komma = (form & 8) == 8;
         boolean vorzv = (form & 16) != 16;
         boolean pack = (form & 32) == 32;
         boolean vorz = num < 0;
         if (num < 0)
            num = -num;

         // An empty value formats as zero.
         if (str.length() == 0)
            str = "0";
         neg = str.charAt(0) == '-';
         if (neg)
            str = str.substring(1);

         s = str.length();
         // nums counts integer digits and fracs fraction digits; 12.345 gives 2 and 3.
         int nums = str.indexOf('.');
         fracs = 0;
         if (nums < 0)
            nums = s;
         else
            fracs = s - nums - 1;

         // round the fraction, or cap the value with nines if the integer part is too long
         while (nums > num || fracs > frac) {
            // Rounds half up at frac digits. Example: 12.345 with frac 2 has l 5 and n 4; the 5 at
            // index 5 raises the 4 to 5, and cutting to 5 characters leaves 12.35.
            if (nums <= num) {
               StringBuffer buf = new StringBuffer(str);
               l = nums + 1 + frac;
               n = l - (buf.charAt(l - 1) == '.' ? 2 : 1);
               if (buf.charAt(l) > '4') {
                  buf.setCharAt(n, (char) (buf.charAt(n) + 1));
               }
               buf.setLength(l);
               fracs = frac;
               // Carries past 9. Example: 9.996 with num 2 and frac 2 becomes 9.9: and then 9.0:,
               // the carry ripples left over the point, and the first digit overflows into the
               // rebuild below, which gives 10.00.
               while (buf.charAt(n) > '9') {
                  buf.setCharAt(n, '0');
                  l = n;
                  // A carry out of the first digit rebuilds the text as 1, nums zeros, a point and
                  // frac zeros; nums grows by one, and the outer loop checks again whether it now
                  // exceeds num.
                  if (l == 0 || l == 1 && buf.charAt(0) == '.') {
                     buf.setLength(buf.length() + 1);
                     buf.setCharAt(0, '1');
                     for (i = 1; i < nums + 1; i++)
                        buf.setCharAt(i, '0');
                     buf.setCharAt(i++, '.');
                     for (l = 0; l < frac; l++)
                        buf.setCharAt(i++, '0');
                     nums++;
                     break;
                  }
                  n = l - (buf.charAt(l - 1) == '.' ? 2 : 1);
                  buf.setCharAt(n, (char) (buf.charAt(n) + 1));
               }
               str = buf.toString();
            } else {
               // Too many integer digits: every position becomes 9, so 12345 with num 3 and frac 1
               // becomes 999.9.
               str = NINES.substring(0, num) + (frac > 0 ? "." + NINES.substring(0, frac) : "");
               nums = num;
               fracs = frac;
            }
            s = str.length();
         }
         i = 0;

         // A signed field always gets a sign position, blank for values that are not negative.
         if (vorzv && vorz)
            formStr.setCharAt(i++, neg ? '-' : ' ');
         // Right-aligned padding goes before the digits, with zeros only when bit 4 is set.
         if (fill && !links)
            for (int j = 0; j < num - nums; j++)
               formStr.setCharAt(i++, fnull ? '0' : ' ');
         for (int j = 0; j < nums; j++)
            formStr.setCharAt(i++, str.charAt(j));
         // Missing fraction digits are filled with zeros, so 12.5 with frac 2 shows as 12.50; with
         // frac 0 any fraction is left out.
         if (frac > 0) {
            if (!pack)
               formStr.setCharAt(i++, komma ? ',' : '.');
            for (int j = nums + 1; j < s; j++)
               formStr.setCharAt(i++, str.charAt(j));
            for (int j = 0; j < frac - fracs; j++)
               formStr.setCharAt(i++, '0');
         }
         // Left-aligned padding is always blanks, whatever bit 4 says.
         if (fill && links) {
            for (int j = 0; j < num - nums; j++)
               formStr.setCharAt(i++, ' ');
         }
         if (!vorzv && vorz)
            formStr.setCharAt(i++, neg ? '-' : ' ');
      }

      formStr.setLength(i);
      return formStr.toString();
   }

   /**
    * Bits of form: 1 adds seconds, 2 leaves out the colons, and 4, 8 and 16 give only hours,
    * minutes or seconds, checked in that order. Example: form 1 gives HH:MM:SS and form 3 gives
    * HHMMSS, each field two digits.
    */
   String formatTime(int form) {
      StringBuffer formStr = new StringBuffer();
      boolean sec = (form & 1) == 1;
      boolean pack = (form & 2) == 2;
      boolean honly = (form & 4) == 4;
      boolean monly = (form & 8) == 8;
      boolean sonly = (form & 16) == 16;
      Calendar c = Calendar.getInstance();
      int h = c.get(Calendar.HOUR_OF_DAY);
      int m = c.get(Calendar.MINUTE);
      int s = c.get(Calendar.SECOND);
      if (honly)
         formStr.append(intToStrL0(h, 2));
      else if (monly)
         formStr.append(intToStrL0(m, 2));
      else if (sonly)
         formStr.append(intToStrL0(s, 2));
      else {
         formStr.append(intToStrL0(h, 2));
         if (!pack)
            formStr.append(':');
         formStr.append(intToStrL0(m, 2));
         if (sec) {
            if (!pack)
               formStr.append(':');
            formStr.append(intToStrL0(s, 2));
         }
      }
      return formStr.toString();
   }

   /**
    * Bits of form: 1 puts the year first, 64 the month first, otherwise the day leads; 2 uses two
    * year digits; 4 leaves out the separator; 128 uses a slash, even when packed; 8, 16 and 32
    * give only the year, month or day and win over the order bits.
    */
   String formatDate(int form) {
      StringBuffer formStr = new StringBuffer();
      boolean ymd = (form & 1) == 1;
      boolean year2 = (form & 2) == 2;
      boolean pack = (form & 4) == 4;
      boolean yonly = (form & 8) == 8;
      boolean monly = (form & 16) == 16;
      boolean donly = (form & 32) == 32;
      boolean mdy = (form & 64) == 64;
      boolean slash = (form & 128) == 128;
      String sep = "";
      if (slash)
         sep = "/";
      else if (!pack)
         sep = ".";

      Calendar c = Calendar.getInstance();
      int y = c.get(Calendar.YEAR);
      int m = c.get(Calendar.MONTH) + 1;
      int d = c.get(Calendar.DAY_OF_MONTH);
      int i = year2 ? 2 : 4;
      if (yonly)
         formStr.append(intToStrL0(y, i));
      else if (monly)
         formStr.append(intToStrL0(m, 2));
      else if (donly)
         formStr.append(intToStrL0(d, 2));
      else if (ymd) {
         formStr.append(intToStrL0(y, i)).append(sep).append(intToStrL0(m, 2)).append(sep).append(intToStrL0(d, 2));
      } else if (mdy) {
         formStr.append(intToStrL0(m, 2)).append(sep).append(intToStrL0(d, 2)).append(sep).append(intToStrL0(y, i));
      } else {
         formStr.append(intToStrL0(d, 2)).append(sep).append(intToStrL0(m, 2)).append(sep).append(intToStrL0(y, i));
      }
      return formStr.toString();
   }

   /**
    * Numeric entry at x,y into str. A negative l allows a leading minus, and frac allows a point
    * followed by frac digits. Returns 255 on the exit key and 0 on Enter once something is typed;
    * other keys beep. Text already in str is shown and kept, which INPUT uses to pass the first
    * key typed.
    */
   int formInputAt(int x, int y, StringBuffer str, int l, int frac) throws InterruptedException {
      boolean vorz = l < 0;
      if (vorz)
         l = -l;
      // Clears the full field width. Example: l -5 with frac 2 clears 5 + 2 + 1 for the sign + 1
      // for the point = 9 cells.
      textAt(x, y, 0, SPACES.substring(0, l + frac + (vorz ? 1 : 0) + (frac > 0 ? 1 : 0)));
      textAt(0, charY - 1, 0, SPACES.substring(0, charX));
      textAt(2, charY - 1, 0, STR_ENTER);
      textAt(12, charY - 1, 0, STR_EXIT);

      // frac_pos is the index of the typed point, or -1 while none is typed.
      int pos = 0, frac_pos = -1;
      if (frac < 0)
         frac = 0;
      gotoXY(x, y);
      switchCursor(true);
      if (str.length() > 0) {
         if (str.length() > l)
            str.setLength(l);
         textAt(x, y, 0, str.toString());
         pos = str.length();
      }
      char ch = 0;
      while (true) {
         ch = getKey();
         if (ch == KEY_DEBUG)
            doDEBUG();
         if (ch == KEY_EXIT) {
            switchCursor(false);
            textAt(0, charY - 1, 0, SPACES.substring(0, charX));
            return 255;
         } else if (ch >= '0' && ch <= '9' && ((frac_pos == -1 && pos < l + ((str.length() > 0 && str.charAt(0) == '-') ? 1 : 0)) || (frac_pos > -1 && pos - frac_pos <= frac))) {
            str.append(ch);
            textAt(x, y, 0, str.toString());
            pos++;
         } else if (ch == KEY_BACKSPACE && pos > 0) {
            pos--;
            str.deleteCharAt(pos);
            // Deleting the point brings back integer entry.
            if (pos == frac_pos)
               frac_pos = -1;
            textAt(x + pos, y, 0, " ");
            gotoXY(x + pos, y);
         } else if (ch == KEY_CLRALL) {
            // The typed characters are blanked on screen and the buffer is emptied.
            for (int i = 0; i < pos; i++) {
               str.setCharAt(i, ' ');
            }
            textAt(x, y, 0, SPACES.substring(0, pos));
            pos = 0;
            frac_pos = -1;
            str.setLength(0);
            gotoXY(x, y);
         } else if (ch == '.' && pos > 0 && frac > 0 && frac_pos == -1) {
            str.append(ch);
            textAt(x, y, 0, str.toString());
            frac_pos = pos;
            pos++;
         } else if (ch == '-' && pos == 0 && vorz) {
            str.append(ch);
            textAt(x, y, 0, str.toString());
            pos++;
         } else if (ch == KEY_ENTER && pos > 0) {
            switchCursor(false);
            textAt(0, charY - 1, 0, SPACES.substring(0, charX));
            return 0;
         } else {
            beep();
         }
      }
   }

   /**
    * Text entry at x,y into str: any character from a blank upwards is taken until l characters
    * are typed. Returns 255 on the exit key and 0 on Enter once something is typed.
    */
   int formInputAlpha(int x, int y, StringBuffer str, int l) throws InterruptedException {
      int pos = 0;
      textAt(x, y, 0, SPACES.substring(0, l));
      textAt(0, charY - 1, 0, SPACES.substring(0, charX));
      textAt(2, charY - 1, 0, STR_ENTER);
      textAt(12, charY - 1, 0, STR_EXIT);

      gotoXY(x, y);
      switchCursor(true);
      if (str.length() > 0) {
         if (str.length() > l)
            str.setLength(l);
         textAt(x, y, 0, str.toString());
         pos = str.length();
      }
      char ch = 0;
      while (true) {
         ch = getKey();
         if (ch == KEY_DEBUG)
            doDEBUG();
         if (ch == KEY_EXIT) {
            switchCursor(false);
            textAt(0, charY - 1, 0, SPACES.substring(0, charX));
            return 255;
         } else if (ch == KEY_BACKSPACE && pos > 0) {
            pos--;
            str.deleteCharAt(pos);
            textAt(x + pos, y, 0, " ");
            gotoXY(x + pos, y);
         } else if (ch == KEY_CLRALL) {
            textAt(x, y, 0, SPACES.substring(0, pos));
            pos = 0;
            str.setLength(0);
            gotoXY(x, y);
         } else if (ch == KEY_ENTER && pos > 0) {
            switchCursor(false);
            textAt(0, charY - 1, 0, SPACES.substring(0, charX));
            return 0;
         } else if (ch >= ' ' && pos < l) {
            str.append(ch);
            textAt(x, y, 0, str.toString());
            pos++;
         } else {
            beep();
         }
      }
   }

   /**
    * Shows items from row y with the 1-based entry def highlighted and lets the user move with up
    * and down or jump with the keys 1 to count. Enter returns the chosen number as a character
    * code, so the third item gives '3', which is 51. The exit key returns 1 only when the first
    * exit key value is 1.
    */
   int formMenuAt(int x, int y, int def, ArrayList items, ArrayList exitKeyList) throws InterruptedException {
      for (int i=0;i<items.size();i++) {
         textAt(x, y + i, i == def - 1 ? 1 : 0, items.get(i).toString());
      }
      int count = items.size();
      textAt(1, 7, 0, STR_UP);
      textAt(2, 7, 0, STR_DOWN);
      textAt(3, 7, 0, STR_ENTER);
      // The exit hint and the exit key both depend only on the first element of exitKeyList being
      // 1.
      if (exitKeyList.size()>0 && ((Integer)exitKeyList.get(0)).intValue()==1)
         textAt(12, 7, 0, STR_EXIT);

      int old_sel = 1, old_offs = 0, selected = 1, offset = 0;
      if (def > 0 && def <= count)
         old_sel = selected = def;

      while (true) {
         char ch = getKey();
         if (ch == KEY_DEBUG)
            doDEBUG();
         // A number key moves the highlight without confirming; Enter is still needed.
         if (ch >= '1' && ch <= '1' + count - 1) {
            selected = ch - '0';
         } else if (ch == KEY_UP) {
            if (selected > 1)
               selected--;
            else
               beep();
         } else if (ch == KEY_DOWN) {
            if (selected < count)
               selected++;
            else
               beep();
         } else if (ch == KEY_ENTER) {
            return selected + '0';
         } else if (ch == KEY_EXIT) {
            if (exitKeyList.size()>0 && ((Integer)exitKeyList.get(0)).intValue()==1)
               return 1;
            else
               beep();
         } else
            beep();

         // Redraws the previous row plainly and the new row highlighted.
         if (selected != old_sel) {
            textAt(x, old_sel + y - 1 - offset, 0, items.get(old_sel - offset - 1).toString());
            textAt(x, selected + y - 1 - offset, 1, items.get(selected - offset - 1).toString());
            old_sel = selected;
         }
         if (offset != old_offs) {
            for (int i = offset; i < count && i < 7 - y + offset; i++) {
               textAt(x, y + i - offset, 0, items.get(i - offset).toString());
            }
            old_offs = offset;
         }
      }
   }

   /**
    * Reads a zero-terminated string from macroBuf, one char per int, and leaves macroPtr after the
    * zero; an empty string is just the zero byte.
    */
   String getMacroString() {
      StringBuffer s = new StringBuffer();
      while (macroBuf[macroPtr] != 0) {
         s.append((char) macroBuf[macroPtr++]);
      }
      macroPtr++;
      return s.toString();
   }

   /**
    * Defines the next record from a list of items ended by a zero byte. Each item starts with a
    * type byte and a format byte; N adds a num byte and a frac byte, A adds a length byte, and
    * either may have '=' and a default string; C takes a constant string; D and T take the current
    * date or time text.
    */
   void doDATADEF() throws InterruptedException {
      // An empty definition creates no record but still uses up its terminator.
      if (macroBuf[macroPtr] != 0) {
         int c = 0;
         DataRecord rec = new DataRecord();
         // The record takes slot recordCount, so the order of DATADEF commands fixes the line
         // numbers that later commands use.
         dataRecord[recordCount] = rec;
         // The length starts with the separator, so it matches what store writes per record and
         // what load and LOOKUP use as record size.
         rec.length = lineSeparator.length();
         while (macroBuf[macroPtr] != 0) {
            DataItem item = rec.item[c] = new DataItem();
            item.dataTyp = (byte) macroBuf[macroPtr++];
            item.dataFormat = (byte) macroBuf[macroPtr++];
            item.dataLen = 0;
            if (debugFlag) {
               clrScr();
               textAt(0, 0, 0, "DATADEF   " + item.dataTyp + "," + item.dataFormat);
            }
            if (item.dataTyp == 'N') {
               // The byte cast turns values 128 to 255 negative, which marks a signed field.
               item.dataNum = (byte) macroBuf[macroPtr++];
               item.dataFrac = macroBuf[macroPtr++];
               // Width is digits plus fraction plus one for a sign and one for a point. Example:
               // num -5, frac 2 gives 5 + 2 + 1 + 1 = 9.
               item.dataLen = (item.dataNum > 0 ? item.dataNum : -item.dataNum) + item.dataFrac;
               if (item.dataNum < 0)
                  item.dataLen++;
               if (item.dataFrac > 0)
                  item.dataLen++;

               if (macroBuf[macroPtr] == '=') {
                  macroPtr++;
                  item.dataStr.append(getMacroString());
               }
               if (debugFlag)
                  textAt(0, 1, 0, item.dataLen + "," + item.dataNum + "," + item.dataFrac);
            } else if (item.dataTyp == 'A') {
               item.dataLen = macroBuf[macroPtr++];
               if (macroBuf[macroPtr] == '=') {
                  macroPtr++;
                  item.dataStr.append(getMacroString());
               }
               if (debugFlag)
                  textAt(0, 1, 0, item.dataLen + "");
            } else if (item.dataTyp == 'C') {
               item.dataStr.append(getMacroString());
               item.dataLen = item.dataStr.length();
               if (debugFlag)
                  textAt(0, 2, 0, item.dataStr.toString());
            } else if (item.dataTyp == 'D') {
               item.dataStr.append(formatDate(item.dataFormat));
               item.dataLen = item.dataStr.length();
            } else if (item.dataTyp == 'T') {
               item.dataStr.append(formatTime(item.dataFormat));
               item.dataLen = item.dataStr.length();
            }
            if (debugFlag)
               getKey();
            rec.length += item.dataLen;
            c++;
         }
         dataRecord[recordCount].count = c;
         recordCount++;
      }
      macroPtr++;
   }


   void doGOTO() throws InterruptedException {
      // target address is stored little-endian
      int offset = macroBuf[macroPtr++];
      // Example: the bytes 0x34 and 0x12 give 52 + 18 * 256 = 4660. Targets index macroBuf
      // directly, so target 0 restarts the program.
      offset += macroBuf[macroPtr++] * 256;
      macroPtr = offset;
      if (debugFlag) {
         clrScr();
         textAt(0, 0, 0, "GOTO " + offset);
         getKey();
      }
   }

   void doCLEAR() {
      clrScr();
   }

   /**
    * Operands are x, y and a byte whose high nibble picks the source (0x00 literal string, 0x10
    * variable, 0x20 key label) and whose low nibble is the display attribute. In debug mode the
    * text is moved to row 2, below the trace.
    */
   void doTEXT() throws InterruptedException {
      StringBuffer strBuf = new StringBuffer();
      int x = macroBuf[macroPtr++];
      int y = macroBuf[macroPtr++];
      int typ = macroBuf[macroPtr] & 0xF0;
      int attr = macroBuf[macroPtr++] & 0x0F;
      if (debugFlag) {
         clrScr();
         textAt(0, 0, 0, "TEXT " + x + "," + y + "," + typ + "," + attr);
         x = 0;
         y = 2;
      }
      if (typ == 0x00) {
         strBuf.append(getMacroString());
      } else if (typ == 0x20) {
         int key = macroBuf[macroPtr++];
         strBuf.append(keyDisplayMap[key]);
      } else if (typ == 0x10) {
         int lineNr = macroBuf[macroPtr++] - 1;
         int dataNr = macroBuf[macroPtr++] - 1;
         DataItem item = dataRecord[lineNr].item[dataNr];
         if (item.dataTyp == 'D') {
            // Date and time variables are brought up to date before they are shown; replace swaps
            // out up to their first twenty characters.
            item.dataStr.replace(0, 20, formatDate(item.dataFormat));
         } else if (item.dataTyp == 'T') {
            item.dataStr.replace(0, 20, formatTime(item.dataFormat));
         }
         if (debugFlag)
            textAt(0, 1, 0, "VAR " + lineNr + "," + dataNr);
         // The field's old contents are blanked cell by cell over the full width before the new
         // text is drawn.
         for (int i = 0; i < item.dataLen; i++)
            textAt(x + i, y, 0, " ");
         if (item.dataTyp == 'N') {
            // Numbers are shown with form 0: no padding, a dot, and rounding to dataFrac digits.
            strBuf.append(formatNum(0, item.dataNum, item.dataFrac, item.dataStr.toString()));
         } else {
            strBuf.append(item.dataStr);
         }
      }
      textAt(x, y, attr, strBuf.toString());
      if (debugFlag)
         getKey();
   }

   /**
    * Operands are x, y, the default entry, then item strings up to a zero byte, then exit key
    * bytes up to a zero byte; inputRes receives the menu's result.
    */
   void doMENU() throws InterruptedException {
      int x, y, d;
      ArrayList text = new ArrayList();
      ArrayList keys = new ArrayList();
      x = macroBuf[macroPtr++];
      y = macroBuf[macroPtr++];
      d = macroBuf[macroPtr++];
      while (macroBuf[macroPtr] != 0)
         text.add(getMacroString());
      macroPtr++;
      while (macroBuf[macroPtr] != 0) {
         keys.add(new Integer(macroBuf[macroPtr++]));
      }
      macroPtr++;
      inputRes = formMenuAt(x, y, d, text, keys);
   }

   /**
    * Layout: a condition byte whose bit 0x80 negates it, the condition's operands, then a two-byte
    * jump target. Token 1 compares inputRes, 5 barRes, 6 tests bits of chkRes, 2 asks whether DATA
    * has content, 4 whether a file is non-empty, 3 whether a variable is empty or numerically
    * zero, and 0x41 to 0x44 compare two terms. Other tokens count as false.
    */
   void doIF() throws InterruptedException {
      boolean ifTrue = false;
      int ifToken = (macroBuf[macroPtr] & 0x7F);
      boolean ifNot = (macroBuf[macroPtr++] & 0x80) == 0x80;

      if (ifToken == 0x01) {
         int ifVal = macroBuf[macroPtr++];
         ifTrue = ifVal == inputRes;
      } else if (ifToken == 0x05) {
         int ifVal = macroBuf[macroPtr++];
         ifTrue = ifVal == barRes;
      } else if (ifToken == 0x06) {
         int ifVal = macroBuf[macroPtr++];
         // True when every bit of ifVal is set in chkRes, so value 1 jumps after a valid EAN
         // entry.
         ifTrue = (chkRes & ifVal) == ifVal;
      } else if (ifToken == 0x02) {
         ifTrue = dataExist();
      } else if (ifToken == 0x04) {
         String fileName = getMacroString();
         ifTrue = fileLength(fileName) > 0;
      } else if (ifToken == 0x03) {
         int lineNr = macroBuf[macroPtr++] - 1;
         int dataNr = macroBuf[macroPtr++] - 1;
         // A number variable holding 0.00 counts as empty as well.
         ifTrue = dataRecord[lineNr].item[dataNr].dataStr.length() == 0;
         if (!ifTrue && dataRecord[lineNr].item[dataNr].dataTyp == 'N') {
            ifTrue = strToDouble(dataRecord[lineNr].item[dataNr].dataStr.toString()) == 0;
         }
      } else if ((ifToken >= 0x41) && (ifToken < 0x80)) {
         boolean compString = true;
         String term1, term2;
         // a leading byte 1..30 references a variable, otherwise a literal string follows
         int lineNr = macroBuf[macroPtr] - 1;
         if (lineNr < 0 || lineNr >= 30) {
            term1 = getMacroString();
         } else {
            macroPtr++;
            int dataNr = macroBuf[macroPtr++] - 1;
            term1 = dataRecord[lineNr].item[dataNr].dataStr.toString();
            if (dataRecord[lineNr].item[dataNr].dataTyp == 'N')
               compString = false;
         }
         lineNr = macroBuf[macroPtr] - 1;
         if (lineNr < 0 || lineNr >= 30) {
            term2 = getMacroString();
         } else {
            macroPtr++;
            int dataNr = macroBuf[macroPtr++] - 1;
            term2 = dataRecord[lineNr].item[dataNr].dataStr.toString();
            if (dataRecord[lineNr].item[dataNr].dataTyp == 'N')
               compString = false;
         }
         // Text comparison works by char code, so 10 sorts before 9 here.
         if (compString) {
            if (ifToken == 0x41) {
               ifTrue = term1.equals(term2);
            } else if (ifToken == 0x42) {
               ifTrue = !term1.equals(term2);
            } else if (ifToken == 0x43) {
               ifTrue = term1.compareTo(term2) < 0;
            } else if (ifToken == 0x44) {
               // 0x44 is less-or-equal, for texts as for numbers
               ifTrue = term1.compareTo(term2) <= 0;
            }
         } else {
            // A number variable on either side makes the comparison numeric; text that does not
            // parse counts as 0.
            double val1 = strToDouble(term1);
            double val2 = strToDouble(term2);
            if (ifToken == 0x41) {
               ifTrue = val1 == val2;
            } else if (ifToken == 0x42) {
               ifTrue = val1 != val2;
            } else if (ifToken == 0x43) {
               ifTrue = val1 < val2;
            } else if (ifToken == 0x44) {
               ifTrue = val1 <= val2;
            }
         }
      }
      if (debugFlag) {
         clrScr();
         textAt(0, 0, 0, "IF " + ifToken + "," + (ifNot ? 1 : 0) + "," + (ifTrue ? 1 : 0));
         getKey();
      }
      // Jumps when the condition and the negate bit differ; otherwise the two address bytes are
      // skipped.
      if (ifNot ^ ifTrue) {
         doGOTO();
      } else {
         macroPtr += 2;
      }
   }

   /**
    * Waits until a key mapped through keyTokenMap to one of the listed tokens is pressed; inputRes
    * then holds the token, not the key.
    */
   void doINKEY() throws InterruptedException {
      // Operands are x and y for the cursor, then key tokens up to a zero byte.
      int x = macroBuf[macroPtr++];
      int y = macroBuf[macroPtr++];
      ArrayList keys = new ArrayList();
      while (macroBuf[macroPtr] != 0)
         keys.add(new Integer(macroBuf[macroPtr++]));
      macroPtr++;
      gotoXY(x, y);
      while (true) {
         // Unlisted keys, and results of 0 or below, are skipped without a beep, and the wait goes
         // on.
         inputRes = getBarKey(1, null);
         if (inputRes > 0) {
            for (int i = 0; i < keys.size(); i++) {
               if (keyTokenMap[((Integer) keys.get(i)).intValue()] == inputRes) {
                  inputRes = ((Integer) keys.get(i)).intValue();
                  if (debugFlag) {
                     clrScr();
                     textAt(0, 0, 0, "INPUT " + inputRes);
                     getKey();
                  }
                  return;
               }
            }
         }
      }
   }

   /**
    * Weights the digits 1, 3, 1, 3 and so on from the left over all but the last character and
    * checks the last against (10 - sum mod 10) mod 10. Example: 123 sums 1 + 6 = 7, and 9993 mod
    * 10 = 3 matches the last digit. Non-digits add nothing but still shift the weights; 10000
    * keeps the difference positive.
    */
   boolean isChkSumMod10(String data) {
      int ch, chkSum = 0;
      for (int i = 0; i < data.length() - 1; i++) {
         ch = data.charAt(i) - '0';
         if (ch >= 0 && ch <= 9) {
            chkSum += (1 + i % 2 * 2) * ch;
         }
      }
      chkSum = (10000 - chkSum) % 10;
      return chkSum == data.charAt(data.length() - 1) - '0';
   }

   /**
    * Only 13-character text can pass, so a shorter entry leaves chkRes at 0.
    */
   boolean isChkEAN(String data) {
      return data.length() == 13 && isChkSumMod10(data);
   }

   /**
    * Operands are x, y, a flag byte whose bit 1 allows typing, the variable's line and item, then
    * key tokens up to a zero byte. Ends with inputRes 255 on exit, 0 on confirmed typing, 254
    * after a scan, or the token of a listed key.
    */
   void doINPUT() throws InterruptedException {
      int x = macroBuf[macroPtr++];
      int y = macroBuf[macroPtr++];
      int barKey = macroBuf[macroPtr++];
      int lineNr = macroBuf[macroPtr++] - 1;
      int dataNr = macroBuf[macroPtr++] - 1;
      StringBuffer inpBuf = new StringBuffer();
      DataItem item = dataRecord[lineNr].item[dataNr];
      ArrayList keys = new ArrayList();
      while (macroBuf[macroPtr] != 0)
         keys.add(new Integer(macroBuf[macroPtr++]));
      macroPtr++;

      // Alpha mode is tied to typing into a text variable; it is switched off on every way out,
      // even when canSetAlpha kept it from being switched on.
      boolean alpha = ((barKey & 1) == 1) && item.dataTyp == 'A';
      if (alpha && canSetAlpha)
         switchAlpha(alpha);

      if (debugFlag) {
         clrScr();
         textAt(0, 0, 0, "INPUT");
      }
      while (true) {
         textAt(x, y, 0, SPACES.substring(0, item.dataLen));
         if (item.dataTyp == 'N') {
            textAt(x, y, 0, formatNum(0, item.dataNum, item.dataFrac, item.dataStr.toString()));
         } else {
            textAt(x, y, 0, item.dataStr.toString());
         }
         // Listed keys force typing mode in the call, so those keys can arrive as positive
         // results.
         inputRes = getBarKey((barKey | (keys.size()>0?1:0)), inpBuf);
         if (inputRes > 0) {
            for (int i = 0; i < keys.size(); i++) {
               if (keyTokenMap[((Integer) keys.get(i)).intValue()] == inputRes) {
                  inputRes = ((Integer) keys.get(i)).intValue();
                  if (debugFlag) {
                     clrScr();
                     textAt(0, 0, 0, "INPUT " + inputRes);
                     getKey();
                  }
                  if (alpha)
                     switchAlpha(false);
                  return;
               }
            }
            if ((barKey & 1) == 1) {
               // The first key typed starts the form and is kept as its first character: a digit
               // or, for signed fields, a minus for numbers, and a digit or capital letter for
               // text.
               if (item.dataTyp == 'N' && ((inputRes >= '0' && inputRes <= '9') || (item.dataNum < 0 && inputRes == '-'))) {
                  textAt(x, y, 0, SPACES.substring(0, item.dataLen));
                  inpBuf.setLength(0);
                  inpBuf.append((char) inputRes);
                  inputRes = formInputAt(x, y, inpBuf, item.dataNum, item.dataFrac);
                  chkRes = isChkEAN(inpBuf.toString()) ? 1 : 0;
                  break;
               } else if (item.dataTyp == 'A'
                     && ((inputRes >= '0' && inputRes <= '9') || (inputRes >= 'A' && inputRes <= 'Z'))) {
                  textAt(x, y, 0, SPACES.substring(0, item.dataLen));
                  inpBuf.setLength(0);
                  inpBuf.append((char) inputRes);
                  inputRes = formInputAlpha(x, y, inpBuf, item.dataLen);
                  chkRes = isChkEAN(inpBuf.toString()) ? 1 : 0;
                  break;
               }
            }
            // Any other key beeps, and the loop redraws the field and waits again.
            beep();
         } else {
            // barcode scanned into inpBuf
            textAt(x, y, 0, SPACES.substring(0, item.dataLen));
            if (inpBuf.length() > item.dataLen)
               inpBuf.setLength(item.dataLen);
            textAt(x, y, 0, inpBuf.toString());
            // 254 marks a scanned value, which IF token 1 can test.
            inputRes = 254;
            chkRes = isChkEAN(inpBuf.toString()) ? 1 : 0;
            break;
         }
      }
      // On exit the old value is shown again and the variable keeps it.
      if (inputRes == 255) {
         textAt(x, y, 0, SPACES.substring(0, item.dataLen));
         if (item.dataTyp == 'N') {
            textAt(x, y, 0, formatNum(0, item.dataNum, item.dataFrac, item.dataStr.toString()));
         } else {
            textAt(x, y, 0, item.dataStr.toString());
         }
      } else {
         // The variable takes over inpBuf itself; a typed number stays as entered, such as -12.5,
         // until PUTDATA formats it.
         item.dataStr = inpBuf;
      }
      if (alpha)
         switchAlpha(false);
      if (debugFlag) {
         clrScr();
         textAt(0, 0, 0, "INPUT " + inputRes);
         textAt(0, 1, 0, item.dataStr.toString());
         getKey();
      }
   }

   /**
    * Operands are the target line and item, an operator character, then a source. For text
    * targets, = replaces and + appends, cut to the field width. For number targets, = + - * / work
    * on values, and the result is written by doubleToStr. Division by zero and unknown operators
    * give 0.
    */
   void doSET() throws InterruptedException {
      int lineNr = macroBuf[macroPtr++] - 1;
      int dataNr = macroBuf[macroPtr++] - 1;
      int op = macroBuf[macroPtr++];
      String term;
      DataItem item = dataRecord[lineNr].item[dataNr];
      // The source byte is only peeked here, so a literal string cannot start with a byte from 1
      // to 31.
      lineNr = macroBuf[macroPtr] - 1;
      // value 31 introduces a built-in function, 1..30 a variable, otherwise a literal
      if (lineNr == 30) {
         macroPtr++;
         int funcToken = macroBuf[macroPtr++];
         if (funcToken == 1) {
            // Function 1 is free space in kilobytes, 2 is the length of the record named by the
            // next byte including the separator, 3 is the size of the named file.
            term = (dataAvail()) + "";
         } else if (funcToken == 2) {
            lineNr = macroBuf[macroPtr++] - 1;
            term = (dataRecord[lineNr].length) + "";
         } else if (funcToken == 3) {
            term = (size(getMacroString())) + "";
         } else
            term = "";
      } else if (lineNr >= 0 && lineNr < 30) {
         macroPtr++;
         dataNr = macroBuf[macroPtr++] - 1;
         term = dataRecord[lineNr].item[dataNr].dataStr.toString();
         // Text placed in a number variable is normalized first. Example: 0012,50 gives 12.5,
         // because with width 18 only the comma can place the point in a text this short.
         if (item.dataTyp == 'N' && dataRecord[lineNr].item[dataNr].dataTyp != 'N')
            term = parseNum(item.dataFormat, (item.dataNum < 0 ? -INT_LEN : INT_LEN), INT_LEN, term);
      } else {
         term = getMacroString();
         if (item.dataTyp == 'N')
            term = parseNum(item.dataFormat, (item.dataNum < 0 ? -INT_LEN : INT_LEN), INT_LEN, term);
      }

      if (item.dataTyp == 'A') {
         if (op == '=') {
            item.dataStr.setLength(0);
            item.dataStr.append(term);
         }
         if (op == '+') {
            item.dataStr.append(term);
         }
         if (item.dataStr.length() > item.dataLen)
            item.dataStr.setLength(item.dataLen);
      } else if (item.dataTyp == 'N') {
         double val1, val2, newVal = 0;
         val1 = strToDouble(item.dataStr.toString());
         val2 = strToDouble(term);
         if (op == '=') {
            newVal = val2;
         } else if (op == '+') {
            newVal = val1 + val2;
         } else if (op == '-') {
            newVal = val1 - val2;
         } else if (op == '*') {
            newVal = val1 * val2;
         } else if (op == '/' && val2 != 0) {
            newVal = val1 / val2;
         }
         item.dataStr.setLength(0);
         item.dataStr.append(doubleToStr(newVal));
      }
   }

   /**
    * Splits the named record's last loaded or built text back into its variables.
    */
   void doGETDATA() throws InterruptedException {
      int lineNr = macroBuf[macroPtr++] - 1;
      getData(lineNr);
      if (debugFlag) {
         clrScr();
         textAt(0, 0, 0, "GETDATA");
         getKey();
         clrScr();
      }
   }

   /**
    * Builds the record text from its items in order: date and time items get the current values,
    * numbers go through formatNum and other types through format, each with the item's format
    * byte. Only padded fields keep later fields at fixed offsets.
    */
   void doPUTDATA() throws InterruptedException {
      int lineNr = macroBuf[macroPtr++] - 1;
      StringBuffer dataBuf = dataRecord[lineNr].dataBuf;
      dataBuf.setLength(0);
      for (int i = 0; i < dataRecord[lineNr].count; i++) {
         DataItem item = dataRecord[lineNr].item[i];
         String dataStr;
         if (item.dataTyp == 'D') {
            dataStr = formatDate(item.dataFormat);
         } else if (item.dataTyp == 'T') {
            dataStr = formatTime(item.dataFormat);
         } else if (item.dataTyp == 'N') {
            dataStr = formatNum(item.dataFormat, item.dataNum, item.dataFrac, item.dataStr.toString());
         } else {
            dataStr = format(item.dataFormat, item.dataLen, item.dataStr.toString());
         }
         dataBuf.append(dataStr);
         if (item.dataTyp == 'N') {
            // Number variables then hold the normalized value of what was written, so 0042.50
            // becomes 42.5; replace swaps out up to 255 old characters.
            item.dataStr.replace(0, 255, parseNum(item.dataFormat, item.dataNum, item.dataFrac, dataStr));
         } else if (item.dataTyp == 'A') {
            item.dataStr.replace(0, 255, dataStr);
         }
      }
      if (debugFlag) {
         clrScr();
         textAt(0, 0, 0, "PUTDATA");
         textAt(0, 1, 0, dataBuf.toString());
         getKey();
         clrScr();
      }
   }

   /**
    * Appends the text that the last PUTDATA for this record built; the record is not rebuilt here,
    * so PUTDATA must run first for new values to be stored.
    */
   void doSTOREDATA() throws InterruptedException {
      int lineNr = macroBuf[macroPtr++] - 1;
      String dataBuf = dataRecord[lineNr].dataBuf.toString();
      dataStore(dataBuf);
      if (debugFlag) {
         clrScr();
         textAt(0, 0, 0, "STOREDATA");
         textAt(0, 1, 0, dataBuf);
         getKey();
         clrScr();
      }
   }

   /**
    * Operands are a file name, the record number, then the position, as a variable or a literal
    * string. The position counts from 1, and the record's length, separator included, is the
    * record size. Example: length 15 with pos 3 reaches byte 30.
    */
   void doLOADSTORE(boolean load) throws InterruptedException {
      String fileName = getMacroString();
      int recNr = macroBuf[macroPtr++] - 1;
      DataRecord rec = dataRecord[recNr];
      String dataBuf = rec.dataBuf.toString();
      int recSize = rec.length;
      int lineNr = macroBuf[macroPtr] - 1;
      int dataNr, pos;
      if (lineNr >= 0 && lineNr < 30) {
         macroPtr++;
         dataNr = macroBuf[macroPtr++] - 1;
         // The position text is parsed as a number and truncated, so 2.9 gives record 2.
         pos = (int) strToDouble(dataRecord[lineNr].item[dataNr].dataStr.toString());
      } else {
         pos = (int) strToDouble(getMacroString());
      }

      if (load) {
         rec.dataBuf.setLength(0);
         rec.dataBuf.append(load(fileName, recSize, pos));
         getData(recNr);
      } else {
         store(fileName, dataBuf, recSize, pos);
      }
      if (debugFlag) {
         clrScr();
         if (load)
            textAt(0, 0, 0, "LOAD");
         else
            textAt(0, 0, 0, "STORE");
         textAt(0, 1, 0, rec.dataBuf.toString());
         textAt(0, 2, 0, pos + "");
         getKey();
         clrScr();
      }
   }

   void doTRANSFERFILE() {
      dataSend(getMacroString());
   }

   void doDELETEFILE() {
      dataErase(getMacroString());
   }

   void doRECEIVEFILE() {
      inputRes = dataReceive(getMacroString()) ? 0 : 255;
   }

   void doPAUSE() throws InterruptedException {
      getKey();
   }

   /**
    * Cuts the record's text into its items in order, dataLen characters each. Text items take the
    * raw slice including blanks; number items get parseNum's result. Example: with items A5 and
    * N3, the line ABC  042 gives the text ABC  and the number 42. Other types keep their value but
    * still use up their width.
    */
   void getData(int lineNr) {
      DataRecord rec = dataRecord[lineNr];
      String line = rec.dataBuf.toString();
      // pad short records with blanks so every field can be cut out
      while (line.length() < rec.length)
         line += "          ";
      int beg = 0;
      for (int dataNr = 0; dataNr < rec.count; dataNr++) {
         DataItem item = rec.item[dataNr];
         String str = line.substring(beg, beg + item.dataLen);
         if (item.dataTyp == 'A') {
            item.dataStr.replace(0, item.dataStr.length(), str);
         } else if (item.dataTyp == 'N') {
            str = parseNum(item.dataFormat, item.dataNum, item.dataFrac, str.trim());
            item.dataStr.replace(0, item.dataStr.length(), str);
         }
         beg += item.dataLen;
      }
   }

   /**
    * Compares whole-number strings by aligning them from the right and padding the shorter with
    * zeros. A negative value is less than a non-negative one, and two negatives reverse the digit
    * order. Example: 42 against 123 compares 0 with 1 first and gives -1; -5 against -12 gives 1.
    */
   int numcmp(String num1, String num2) {
      int len1 = num1.length();
      int len2 = num2.length();
      int i, inv;
      char c1, c2;
      inv = 1;
      if (len1 > 0 && num1.charAt(0) == '-') {
         num1 = num1.substring(1);
         len1--;
         if (len2 <= 0 || num2.charAt(0) != '-') {
            return -1;
         } else {
            num2 = num2.substring(1);
            len2--;
            inv = -1;
         }
      } else if (len2 > 0 && num2.charAt(0) == '-') {
         return 1;
      }
      i = len1 > len2 ? len1 : len2;
      while (i > 0) {
         c1 = len1 >= i ? num1.charAt(len1 - i) : '0';
         c2 = len2 >= i ? num2.charAt(len2 - i) : '0';
         if (c1 > c2)
            return inv;
         else if (c1 < c2)
            return -inv;
         i--;
      }
      return 0;
   }

   /**
    * Operands are a search value, as a variable or literal, a file name, and the line and item of
    * the key field. Found: the record is loaded into the variables and inputRes is 0. Not found or
    * failed: inputRes is 255.
    */
   void doLOOKUP(boolean binary) {
      int dataNr;
      int lineNr = macroBuf[macroPtr] - 1;
      String searchVal;
      if (lineNr >= 0 && lineNr < 30) {
         macroPtr++;
         dataNr = macroBuf[macroPtr++] - 1;
         searchVal = dataRecord[lineNr].item[dataNr].dataStr.toString();
      } else {
         searchVal = getMacroString();
      }
      String fileName = getMacroString();
      lineNr = macroBuf[macroPtr++] - 1;
      dataNr = macroBuf[macroPtr++] - 1;
      DataRecord rec = dataRecord[lineNr];
      DataItem item = dataRecord[lineNr].item[dataNr];
      try {
         fileOpen(fileName);
         try {
            // The record's length is the record size in the file; a trailing partial record is not
            // searched.
            int fileRecs = fileLength(fileName) / rec.length;
            int low = 0;
            int high = fileRecs - 1;
            // cmp starts non-zero, so an empty file counts as not found.
            int cmp = 1;
            // binary search on a sorted file, otherwise linear scan
            while (low <= high) {
               int mid = low;
               if (binary)
                  mid = (low + high) / 2;
               fileRead(rec.dataBuf, mid, rec.length);
               getData(lineNr);
               String str = item.dataStr.toString();
               if (item.dataTyp == 'N') {
                  double numVal = strToDouble(str);
                  double locSearch = strToDouble(searchVal);
                  cmp = new Double(numVal).compareTo(new Double(locSearch));
               } else {
                  // Text keys are compared including the field's trailing blanks.
                  cmp = (str.compareTo(searchVal));
               }
               if (cmp == 0)
                  break;
               else if (binary) {
                  if (cmp < 0)
                     low = mid + 1;
                  else if (cmp > 0)
                     high = mid - 1;
               } else
                  low++;
            }
            if (cmp != 0) {
               inputRes = 255;
               if (low < fileRecs) {
                  // Loads the record at the insertion point, the first one after the value.
                  fileRead(rec.dataBuf, low, rec.length);
                  getData(lineNr);
               } else {
                  rec.dataBuf.setLength(0);
                  rec.dataBuf.append(SPACES);
                  getData(lineNr);
               }
            } else
               inputRes = 0;
         } finally {
            fileClose();
         }
      } catch (Exception ex) {
         // On an error inputRes is 255, and the variables keep whatever was last read.
         inputRes = 255;
      }
   }

   /**
    * A token byte and a value string; only token 4 has an effect. A value starting with y, Y, t or
    * T, or equal to ON in any case, turns alpha switching on; an empty value throws in charAt,
    * which run reports in its error dialog.
    */
   void doPARAM() {
      int paramToken = macroBuf[macroPtr++];
      String paramValue = getMacroString();
      if (paramToken == 0x04)
         canSetAlpha = "yYtT".indexOf(paramValue.charAt(0)) >= 0 || paramValue.toUpperCase().equals("ON");
   }

   void doBEEP() {
      beep();
   }

   /**
    * Operands are a variable's line and item, a character list, and a token. Example: with the
    * list of digits, 12-34 becomes 1234 under either mode, keeping digits or with token 2 removing
    * the minus.
    */
   void doFILTER() {
      int lineNr = macroBuf[macroPtr++] - 1;
      int dataNr = macroBuf[macroPtr++] - 1;
      DataItem item = dataRecord[lineNr].item[dataNr];
      String filterValue = getMacroString();
      int filterToken = macroBuf[macroPtr++];
      StringBuffer val = item.dataStr;
      // token 2 removes the listed characters, otherwise only listed characters are kept
      for (int i = val.length() - 1; i >= 0; i--) {
         if ((filterToken == 0x02) ^ (filterValue.indexOf(val.charAt(i)) < 0))
            val.deleteCharAt(i);
      }
   }

   /**
    * Lists codes 0 to 254 eight per screen with the glyph for each. Pressing 1 at the end of a
    * screen stops the listing; a final key press is then awaited.
    */
   void showFont() throws InterruptedException {
      for (int i = 0; i < 255; i++) {
         if (i % 8 == 0) {
            clrScr();
         }
         textAt(0, i % 8, 0, "" + i);
         textAt(4, i % 8, 0, "" + (char) i);
         if ((i + 1) % 8 == 0 && getKey() == '1') {
            break;
         }
      }
      getKey();
   }

   /**
    * Runs until the end marker, until stop() interrupts the thread, or until the user cancels
    * after an error. InterruptedException ends the thread without the closing screen.
    */
   public void run() {
      try {
         char c = 0;
         macroPtr = 0;
         switchCursor(false);

         // The loop stops at the 0xFF marker or when t is no longer this thread.
         while (Thread.currentThread() == t && macroBuf[macroPtr] != 0xFF) {
            try {
               // stop() ends a program that never waits for a key as well
               if (Thread.interrupted())
                  throw new InterruptedException();
               int macroBef = macroBuf[macroPtr++];
               // Debug trace: shows the command byte and the next position and waits for a key.
               // Exit ends the program, the debug key toggles debugging, 1 lists the font, and
               // other keys show key codes until Enter.
               if (debugFlag) {
                  clrScr();
                  textAt(0, 0, 0, res.getString("MobidaSimulator_Befehl"));
                  textAt(0, 1, 0, "" + macroBef);
                  textAt(0, 2, 0, "" + macroPtr);
                  c = getKey();
                  if (c == KEY_EXIT) {
                     break;
                  }
                  if (c == KEY_DEBUG) {
                     doDEBUG();
                  } else if (c == '1') {
                     showFont();
                  } else {
                     while (c != '\r') {
                        textAt(0, 3, 0, res.getString("MobidaSimulator_Taste"));
                        textAt(0, 4, 0, "" + (int) c);
                        c = getKey();
                     }
                  }
               }
               switch (macroBef) {
                  case 0x00:
                     // Byte 0x00 is skipped as a no-op.
                     continue;
                  case 0x01:
                     doGOTO();
                     continue;
                  case 0x02:
                     doCLEAR();
                     continue;
                  case 0x03:
                     doTEXT();
                     continue;
                  case 0x04:
                     doMENU();
                     continue;
                  case 0x05:
                     doIF();
                     continue;
                  case 0x06:
                     doINPUT();
                     continue;
                  case 0x07:
                     doSET();
                     continue;
                  case 0x08:
                     doPUTDATA();
                     continue;
                  case 0x09:
                     doSTOREDATA();
                     continue;
                  case 0x0A:
                     doTRANSFERFILE();
                     continue;
                  case 0x0B:
                     doDELETEFILE();
                     continue;
                  case 0x0C:
                     doPAUSE();
                     continue;
                  case 0x0D:
                     doLOOKUP(true);
                     continue;
                  case 0x0E:
                     doLOOKUP(false);
                     continue;
                  case 0x0F:
                     doRECEIVEFILE();
                     continue;
                  case 0x10:
                     doPARAM();
                     continue;
                  case 0x11:
                     doINKEY();
                     continue;
                  case 0x12:
                     doBEEP();
                     continue;
                  case 0x13:
                     doFILTER();
                     continue;
                  case 0x14:
                     doLOADSTORE(false);
                     continue;
                  case 0x15:
                     doLOADSTORE(true);
                     continue;
                  case 0xF0:
                     doDATADEF();
                     continue;
                  case 0xFE:
                     doDEBUG();
                     continue;
                  // An unknown byte is shown with its position; after a key press the next byte is
                  // read as a command.
                  default:
                     clrScr();
                     textAt(0, 0, 0, res.getString("MobidaSimulator_Unbekannter"));
                     textAt(0, 1, 0, res.getString("MobidaSimulator_Befehl"));
                     textAt(0, 2, 0, "" + macroBef);
                     textAt(0, 3, 0, "" + macroPtr);
                     getKey();
                     continue;
               }
            } catch (Exception e) {
               // Rethrown so that the outer catch ends the thread without the closing screen.
               if (e instanceof InterruptedException)
                  throw (InterruptedException)e;
               e.printStackTrace();
               // Cancel ends the program; OK continues with the next command.
               if (JOptionPane.CANCEL_OPTION == JOptionPane.showConfirmDialog(this, e.getMessage(), res.getString("Fehler"), JOptionPane.OK_CANCEL_OPTION,
                                                      JOptionPane.ERROR_MESSAGE)) {
                  break;
               }
            }
         }
         // Normal end: the closing message waits for a key, and clearing t lets a waiting start
         // load the next program.
         switchCursor(false);
         clrScr();
         textAt(0, 1, 0, res.getString("MobidaSimulator_Programm_beendet"));
         getKey();
         t = null;
         closeForm();
      } catch (InterruptedException e) {
         // An interrupted thread still clears t, so start can go on.
         t = null;
      }
   }

}
