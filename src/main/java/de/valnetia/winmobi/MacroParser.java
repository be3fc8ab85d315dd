/*
 * Compiles macro source text in two passes: compileRecords first gathers every RECORD block into
 * dataRecord, recordList and variableList, then codeRecord emits those records and compileLine
 * turns each remaining line, through lex and the cursor helpers over toks and tp, into statement
 * bytes in code. Jumps to labels are written as two-byte placeholders that link() fills from the
 * label table, while IF blocks patch their own placeholders through ifStack when ELSE or ENDIF
 * arrives. Every fault passes through addError into errList and the log, and compile() writes the
 * binary only while errorCount is zero. The methods at the end edit parsed records and keep
 * numbering, names and ambiguity flags in step.
 */
package de.valnetia.winmobi;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Compiles the macro source (.jmc) into the binary (.jmb) that the simulators run and the patchers
 * write into the terminal's runtime. All records come first, at offset 0, then the statements; an
 * address is two bytes, low byte first, counted from the start of the binary.
 */
public class MacroParser {

   static ResourceBundle res = ResourceBundle.getBundle("de.valnetia.winmobi.Res");

   /** Size of the simulator's macro buffer. */
   final static int MAXCODE = 4096;
   /**
    * Capacity of dataRecord; compileRecords rejects an eleventh RECORD.
    */
   final static int MAXDATARECS = 10;
   /**
    * Capacity of each record's item array; compileItem rejects a twenty-first item.
    */
   final static int MAXDATAITEMS = 20;

   /**
    * One format word of an item line. The words of one group exclude each other; token is ORed
    * into the item's format byte, mask holds the bits of the group. Token 0xff (NOSIGN) sets no
    * bit: the sign is kept in the sign of dataNum.
    */
   public static class Token {
      public String name;
      /**
       * Bits ORed into the format byte; 0 marks the group's default word, which toCode leaves
       * unwritten.
       */
      public int    token;
      /**
       * Bits the group occupies; toCode masks dataFormat with it and compares the result against
       * token to find the word that was given.
       */
      public int    mask;
      /**
       * compileItem keeps one bit per group seen, so two words of one group on one item line are
       * rejected.
       */
      public int    group;
      public String info;

      Token(String name, int token, int mask, int group, String infoKey) {
         this.name = name;
         this.token = token;
         this.mask = mask;
         this.group = group;
         // The static token tables below build Tokens while the class loads, so res, declared
         // above them, is already set here.
         this.info = res.getString("MacroParser_" + infoKey);
      }
   }

   /**
    * A items have only the alignment group.
    */
   public static Token[] FormatTextToken = {
         new Token("NOALIGN", 0, 7, 1, "Text_nicht_ausrichten"),
         new Token("LEFTALIGN", 3, 7, 1, "Text_links_ausrichten"),
         new Token("RIGHTALIGN", 1, 7, 1, "Text_rechts"),
         new Token("ZEROFILL", 5, 7, 1, "Text_rechts0") };

   /**
    * Example: NOPOINT and SIGNRIGHT give 32 | 16 = 48; the mask 40 of group 3 covers COMMA's 8 and
    * NOPOINT's 32.
    */
   public static Token[] FormatNumToken = {
         new Token("NOALIGN", 0, 7, 1, "Zahl_nicht_ausrichten"),
         new Token("LEFTALIGN", 3, 7, 1, "Zahl_links_ausrichten"),
         new Token("RIGHTALIGN", 1, 7, 1, "Zahl_rechts"),
         new Token("ZEROFILL", 5, 7, 1, "Zahl_rechts0"),
         new Token("NOSIGN", 0xff, 0, 2, "Ohne_Vorzeichen"),
         new Token("SIGN", 0, 16, 2, "Vorzeichen_vorne"),
         new Token("SIGNRIGHT", 16, 16, 2, "Vorzeichen_hinten"),
         new Token("POINT", 0, 40, 3, "Punkt_verwenden"),
         new Token("COMMA", 8, 40, 3, "Komma_verwenden"),
         new Token("NOPOINT", 32, 40, 3, "Ohne_Punkt_oder_Komma") };

   /**
    * Mask 121 is 1 + 8 + 16 + 32 + 64, the bits of the order and part words. SLASH's 128 does not
    * fit a positive byte, so it leaves dataFormat negative, which toCode undoes with & 0xff.
    */
   public static Token[] FormatDateToken = {
         new Token("DMY", 0, 121, 1, "Reihenfolge_Tag_Monat"),
         new Token("MDY", 64, 121, 1, "Reihenfolge_Monat_Tag"),
         new Token("YMD", 1, 121, 1, "Reihenfolge_Jahr"),
         new Token("YEAR", 8, 121, 1, "Nur_Jahr"),
         new Token("MONTH", 16, 121, 1, "Nur_Monat"),
         new Token("DAY", 32, 121, 1, "Nur_Tag"),
         new Token("YEAR4", 0, 2, 2, "Vierstelliges_Jahr"),
         new Token("YEAR2", 2, 2, 2, "Zweistelliges_Jahr"),
         new Token("DOT", 0, 132, 3, "Mit_Trennzeichen_1"),
         new Token("NOSEP", 4, 132, 3, "Ohne_Trennzeichen"),
         new Token("SLASH", 128, 132, 3, "Mit_Trennzeichen_2") };

   /**
    * Mask 29 is 1 + 4 + 8 + 16, the bits of HMS, HOUR, MINUTE and SECOND.
    */
   public static Token[] FormatTimeToken = {
         new Token("HM", 0, 29, 1, "Std_Min"),
         new Token("HMS", 1, 29, 1, "Std_Min_Sek"),
         new Token("HOUR", 4, 29, 1, "Nur_Stunden"),
         new Token("MINUTE", 8, 29, 1, "Nur_Minuten"),
         new Token("SECOND", 16, 29, 1, "Nur_Sekunden"),
         new Token("COLON", 0, 2, 2, "Mit_Trennzeichen_"),
         new Token("NOSEP", 2, 2, 2, "Ohne_Trennzeichen") };

   // Keys in the order of their tokens, the index into the simulators' keyTokenMap.
   final static String[] KEYS = { "", "EXIT", "ENTER", "CLR", "F1", "F2", "F3", "F4", "UP", "DOWN", "LEFT", "RIGHT" };

   /**
    * compileLine dispatches on these words, and compileRecords uses the list to spot a statement
    * that ends a RECORD block left without ENDRECORD.
    */
   final static String[] STATEMENTS = { "CLEAR", "TEXT", "MENU", "INKEY", "INPUT", "SET", "PUTDATA", "STOREDATA", "LOAD",
         "STORE", "LOOKUP", "SEARCH", "TRANSFERFILE", "DELETEFILE", "RECEIVEFILE", "FILTER", "PARAM", "PAUSE", "BEEP",
         "DEBUG", "END", "GOTO", "IF", "ELSE", "ENDIF", "RECORD", "ENDRECORD" };

   /**
    * Words with a fixed meaning in operands, among them the type letters, so no record, field or
    * label can take one of these names.
    */
   final static String[] RESERVED = { "NOT", "RESULT", "DATA", "FILE", "EMPTY", "EAN", "BARTYPE", "OK", "SCANNED", "CANCEL",
         "KEYBOARD", "SCANNER", "ANY", "INVERSE", "KEEP", "REMOVE", "ALPHA", "FREEMEM", "RECLEN", "FILESIZE", "A", "N",
         "D", "T", "C" };

   static HashSet reservedWords = new HashSet();
   static {
      reservedWords.addAll(Arrays.asList(KEYS));
      reservedWords.addAll(Arrays.asList(STATEMENTS));
      reservedWords.addAll(Arrays.asList(RESERVED));
      Token[][] t = { FormatTextToken, FormatNumToken, FormatDateToken, FormatTimeToken };
      for (int i = 0; i < t.length; i++)
         for (int j = 0; j < t[i].length; j++)
            reservedWords.add(t[i][j].name);
      // KEYS starts with an empty entry so that key tokens count from 1; that entry is dropped
      // from the set.
      reservedWords.remove("");
   }

   public static boolean isReserved(String name) {
      // Names are compared in upper case, so Text and TEXT are both reserved.
      return reservedWords.contains(name.toUpperCase());
   }

   /**
    * A record definition: its items in order, and at run time the line built from them.
    */
   public static class DataRecord {
      public int          recordNr;
      public String       recordBez = "";
      public String       orgBez;
      /**
       * Source lines of the block: the RECORD line, and the ENDRECORD line, the line before the
       * statement that closed an open block, or the file's last line.
       */
      public int          firstLine, lastLine;
      /**
       * Used slots of item; slots from count on hold null.
       */
      public int          count;
      public DataItem[]   item      = new DataItem[MAXDATAITEMS];
      public int          length;
      public StringBuffer dataBuf   = new StringBuffer();

      /**
       * The record as source lines, which compile to the same record again.
       */
      public String toCode() {
         // Example: record Art with one item Nr N 5 gives RECORD Art, the line "  Nr N 5" and
         // ENDRECORD.
         StringBuffer code = new StringBuffer();
         code.append("RECORD ").append(recordBez).append('\n');
         for (int i = 0; i < count; i++)
            code.append("  ").append(item[i].toCode()).append('\n');
         code.append("ENDRECORD\n");
         return code.toString();
      }

      public String toString() {
         return res.getString("MacroParser_Datensatz_") + recordBez;
      }
   }

   /**
    * One item of a record: type A, N, D, T or C, its format byte and, at run time, its value. For
    * N, dataNum is the number of digits, negative for a signed number.
    */
   public static class DataItem {
      public int          recordNr, itemNr;
      public String       itemBez = "";
      public String       orgBez;
      /**
       * dataTyp is the type letter as a byte; dataFormat is the ORed format tokens and turns
       * negative when bit 128 is set.
       */
      public byte         dataTyp, dataFormat;
      /**
       * dataLen is the field width: the given length for A, the text length for C and the computed
       * width for N.
       */
      public int          dataLen, dataNum, dataFrac;
      public StringBuffer dataStr = new StringBuffer();

      String toCode() {
         // A constant is written back as its quoted text alone, the form compileItem reads as a C
         // item.
         if (dataTyp == 'C')
            return quote(dataStr.toString());
         StringBuffer code = new StringBuffer(itemBez).append(' ').append((char) dataTyp);
         // The first format word follows a space for D and T but a comma after the length or
         // digits of A and N, as compileItem expects.
         String sep = " ";
         if (dataTyp == 'A') {
            code.append(' ').append(dataLen);
            sep = ",";
         } else if (dataTyp == 'N') {
            // The digit count is written without its sign; the sign returns as the SIGN or
            // SIGNRIGHT word.
            code.append(' ').append(Math.abs(dataNum));
            // Zero decimals are left out, since compileItem defaults them to 0.
            if (dataFrac > 0)
               code.append(',').append(dataFrac);
            sep = ",";
         }
         Token[] tokens = formatTokens(dataTyp);
         for (int i = 0; i < tokens.length; i++) {
            // Words with token 0 are group defaults and NOSIGN's 0xff sets no bit, so neither is
            // written; another word is written when its bits are set, e.g. COMMA when dataFormat &
            // 40 equals 8.
            Token t = tokens[i];
            // The sign words stand for the sign of dataNum, SIGNRIGHT also for bit 16.
            boolean write = (t.mask == 16) ? dataNum < 0 && ((dataFormat & 16) == t.token)
                  : t.token != 0 && t.token != 0xff && ((dataFormat & 0xff & t.mask) == t.token);
            if (write) {
               code.append(sep).append(t.name);
               sep = ",";
            }
         }
         // Only A and N items carry a start value, written quoted after =.
         if ((dataTyp == 'A' || dataTyp == 'N') && dataStr.length() > 0)
            code.append(" = ").append(quote(dataStr.toString()));
         return code.toString();
      }

      public String toString() {
         switch (dataTyp) {
            case 'A':
               return res.getString("MacroParser_AlphaFeld_") + itemBez + "(" + dataLen + ")";
            case 'N':
               return res.getString("MacroParser_NumFeld_") + itemBez + "(" + dataNum + "," + dataFrac + ")";
            case 'D':
               return res.getString("MacroParser_Datum_") + itemBez;
            case 'T':
               return res.getString("MacroParser_Zeit_") + itemBez;
            default:
               return res.getString("MacroParser_Konstante_") + dataStr + "\"";
         }
      }
   }

   /**
    * A text that holds a double quote is wrapped in single quotes. A string read by lex never
    * holds both kinds, as it ends at the next quote of its own kind.
    */
   static String quote(String s) {
      return (s.indexOf('"') >= 0) ? "'" + s + "'" : "\"" + s + "\"";
   }

   static Token[] formatTokens(int typ) {
      // Any other type, C included, has no format words and gets an empty table.
      return typ == 'A' ? FormatTextToken : typ == 'N' ? FormatNumToken : typ == 'D' ? FormatDateToken
            : typ == 'T' ? FormatTimeToken : new Token[0];
   }

   /**
    * An error or a warning; sorted by line, then in the order found. The summary entry has line 0
    * and sorts first.
    */
   public static class MacroError implements Comparable {
      public int lineNr;
      int        seqNr;
      boolean    warning;
      String     message;

      MacroError(int lineNr, int seqNr, boolean warning, String message) {
         this.lineNr = lineNr;
         this.seqNr = seqNr;
         this.warning = warning;
         this.message = message;
      }

      public int compareTo(Object o) {
         MacroError e = (MacroError) o;
         // Ordered by line, then by seqNr; since addError increments seqNr for each entry, no two
         // messages compare equal and the TreeSet errList keeps all of them.
         return (lineNr != e.lineNr) ? lineNr - e.lineNr : seqNr - e.seqNr;
      }

      public String toString() {
         // The summary entry, with seqNr -1, prints only its text, without a line prefix.
         if (seqNr < 0)
            return message;
         return res.getString(warning ? "MacroParser_WARNUNG" : "MacroParser_FEHLER") + res.getString("MacroParser_in_Zeile")
               + lineNr + ": " + message;
      }
   }

   /**
    * Where a name is used in a statement: line from 1, column from 0 and the length of the whole
    * written text (Rec.Field when qualified).
    */
   public static class Ref {
      public int lineNr, colStartNr, colLength;

      Ref(int lineNr, int colStartNr, int colLength) {
         this.lineNr = lineNr;
         this.colStartNr = colStartNr;
         this.colLength = colLength;
      }
   }

   /**
    * A record or a field with its uses.
    */
   public static class Variable {
      /**
       * Filled by variable() and record() while statements compile; the editing methods move or
       * replace these lists by name.
       */
      public List    refs = new ArrayList();
      /**
       * Set by updateAmbiguous when the field name appears in more than one record.
       */
      public boolean isAmbiguous;
   }

   /**
    * Upper-case names to their Variable: record names, or fields as "REC.FIELD".
    */
   public static class VariableList extends TreeMap {
      /**
       * Keys are stored in upper case, so each lookup upper-cases its name first.
       */
      public Variable getVar(String name) {
         return (Variable) get(name.toUpperCase());
      }

      public boolean isDefined(String name) {
         return containsKey(name.toUpperCase());
      }

      public boolean isDefined(String rec, String field) {
         // Field keys join record and field with a dot, e.g. ART.NR.
         return containsKey((rec + '.' + field).toUpperCase());
      }
   }

   /**
    * The binary grew past the simulator's buffer.
    */
   public static class MacroCoderException extends Exception {
      /**
       * The message gets MAXCODE as text.
       */
      MacroCoderException() {
         super(MessageFormat.format(res.getString("MacroParser_MacroCoderException"), new Object[] { "" + MAXCODE }));
      }
   }

   /** A fault in the current line; the compiler goes on with the next line. */
   static class ParseError extends Exception {
      ParseError(String message) {
         super(message);
      }
   }

   /** A word, number, string or symbol of a line, with its column. */
   static class Tok {
      /**
       * An END token closes every list from lex, so the cursor never runs past the line.
       */
      final static int WORD = 1, NUM = 2, STR = 3, SYM = 4, END = 0;
      int    typ;
      String text;
      /**
       * col is the first column and end the column after the last character, so end - col is the
       * written length; for a string both include the quotes.
       */
      int    col, end;

      Tok(int typ, String text, int col, int end) {
         this.typ = typ;
         this.text = text;
         this.col = col;
         this.end = end;
      }
   }

   static class Label {
      String name;
      int    lineNr, addr = -1;
      /**
       * Set by link() when some jump names the label; an unused label draws a warning.
       */
      boolean used;
   }

   /**
    * pos is the offset of a two-byte placeholder in code. label is the target name, null for an
    * open IF block and ELSE for an open ELSE part on ifStack.
    */
   static class Fixup {
      int    pos, lineNr;
      String label;
   }

   public int          errorCount, warnCount;
   public int          recordCount;
   /**
    * Records in source order; a record's recordNr is its index here.
    */
   public DataRecord[] dataRecord   = new DataRecord[MAXDATARECS];
   /**
    * Record names; variableList holds field keys such as REC.FIELD.
    */
   public VariableList recordList   = new VariableList();
   public VariableList variableList = new VariableList();

   String              inFileName, text;
   OutputStream        out;
   /**
    * Sorted by MacroError.compareTo.
    */
   TreeSet             errList;
   PrintWriter         log;

   int                 seqNr;
   /**
    * Starts at MAXCODE bytes and only grows, by doubling in emit.
    */
   byte[]              code     = new byte[MAXCODE];
   int                 codeLen;
   /**
    * Set at the first overflow past MAXCODE, so the overflow is reported once.
    */
   boolean             codeFull;
   /**
    * Upper-case label name to its Label.
    */
   TreeMap             labels   = new TreeMap();
   /**
    * Every jump placeholder that names a label, resolved in link().
    */
   ArrayList           fixups   = new ArrayList();
   /**
    * Open IF and ELSE blocks, innermost last; each placeholder is patched at the matching ELSE or
    * ENDIF.
    */
   ArrayList           ifStack  = new ArrayList();

   // the line being compiled
   int                 lineNr;
   /**
    * Tokens of the current line and the index of the current token, shared by all parsing helpers;
    * lex and a reset of tp come before compileLine or compileItem.
    */
   ArrayList           toks;
   int                 tp;

   /**
    * out and log are closed when compile() ends, so they serve one compilation.
    */
   public MacroParser(String inFileName, String text, OutputStream out, TreeSet errList, PrintWriter log) {
      this.inFileName = inFileName;
      this.text = text;
      this.out = out;
      this.errList = errList;
      this.log = log;
   }

   /**
    * Compiles the text. The binary is written only when no error was found; both streams are
    * closed.
    */
   public boolean compile() throws IOException {
      try {
         log.println(res.getString("MacroParser_Uebersetze") + inFileName);
         // The limit -1 keeps trailing empty lines, so lines.length counts every line, which
         // compileRecords uses as lastLine of an unclosed block.
         String[] lines = text.split("\n", -1);
         boolean[] recordLine = new boolean[lines.length];
         // Records go first so that statements may use fields defined further down; their lines
         // are marked in recordLine and skipped below.
         compileRecords(lines, recordLine);
         // The records are emitted at offset 0, so statement code and label addresses start after
         // them.
         for (int i = 0; i < recordCount; i++) {
            try {
               codeRecord(dataRecord[i]);
            } catch (MacroCoderException e) {
               addError(dataRecord[i].firstLine, false, e.getMessage());
            }
         }
         // Each statement line compiles on its own: a fault skips only the rest of that line, and
         // any other runtime failure is reported as an unknown error at that line.
         for (int i = 0; i < lines.length; i++) {
            if (recordLine[i])
               continue;
            lineNr = i + 1;
            try {
               toks = lex(lines[i]);
               tp = 0;
               compileLine();
            } catch (ParseError e) {
               addError(lineNr, false, e.getMessage());
            } catch (MacroCoderException e) {
               addError(lineNr, false, e.getMessage());
            } catch (RuntimeException e) {
               addError(lineNr, false, res.getString("MacroParser_Unbekannter_Fehler"));
            }
         }
         // An IF or ELSE still on ifStack lacks its ENDIF; it is reported at the IF's line.
         for (int i = 0; i < ifStack.size(); i++) {
            Fixup f = (Fixup) ifStack.get(i);
            addError(f.lineNr, false, msg("ERR_NOEND", "IF"));
         }
         // Linking runs even after errors, so undefined labels are reported as well.
         link();
         writeLists();
         // Warnings alone do not stop the binary from being written.
         if (errorCount == 0) {
            out.write(code, 0, codeLen);
            log.println(res.getString("MacroParser_Makrodatei"));
         }
         if (errorCount + warnCount > 0) {
            errList.add(new MacroError(0, -1, false, res.getString("MacroParser_Errors") + errorCount + "  "
                  + res.getString("MacroParser_Warnings") + warnCount));
         }
         log.println(res.getString(errorCount == 0 ? "MacroParser_Erfolgreich_beendet" : "MacroParser_Beendet_mit_Fehlern"));
         log.println(res.getString("MacroParser_Errors") + errorCount);
         log.println(res.getString("MacroParser_Warnings") + warnCount);
      } finally {
         out.close();
         log.close();
      }
      return errorCount == 0;
   }

   void addError(int lineNr, boolean warning, String message) {
      // seqNr keeps the order of finding among messages of the same line.
      MacroError e = new MacroError(lineNr, seqNr++, warning, message);
      if (warning)
         warnCount++;
      else
         errorCount++;
      errList.add(e);
      log.println(e);
   }

   static String msg(String key, Object arg) {
      // The argument becomes a String first, so MessageFormat prints numbers without digit
      // grouping.
      return MessageFormat.format(res.getString("MacroParser_" + key), new Object[] { "" + arg });
   }

   static ParseError err(String key) {
      return new ParseError(res.getString("MacroParser_" + key));
   }

   static ParseError err(String key, Object arg) {
      return new ParseError(msg(key, arg));
   }

   // ---------------------------------------------------------------- lexer

   ArrayList lex(String line) throws ParseError {
      ArrayList list = new ArrayList();
      int i = 0, n = line.length();
      while (i < n) {
         char c = line.charAt(i);
         int start = i;
         // A semicolon starts a comment up to the line end, also right after code.
         if (c == ';') {
            break;
         } else if (c <= ' ') {
            i++;
            continue;
         } else if (isLetter(c)) {
            while (i < n && (isLetter(line.charAt(i)) || isDigit(line.charAt(i))))
               i++;
            list.add(new Tok(Tok.WORD, line.substring(start, i), start, i));
         } else if (isDigit(c)) {
            while (i < n && isDigit(line.charAt(i)))
               i++;
            list.add(new Tok(Tok.NUM, line.substring(start, i), start, i));
         } else if (c == '"' || c == '\'') {
            i = line.indexOf(c, start + 1);
            if (i < 0)
               throw err("ERR_NOCHAR", "" + c);
            i++;
            list.add(new Tok(Tok.STR, line.substring(start + 1, i - 1), start, i));
         } else {
            // Two-character symbols are <>, <=, +=, -=, *=, /= and >=; any other symbol is one
            // character. Example: x+=1 gives x, +=, 1.
            i++;
            if (i < n && ((c == '<' && (line.charAt(i) == '>' || line.charAt(i) == '=')) || ("+-*/>".indexOf(c) >= 0 && line.charAt(i) == '=')))
               i++;
            list.add(new Tok(Tok.SYM, line.substring(start, i), start, i));
         }
      }
      list.add(new Tok(Tok.END, "", n, n));
      return list;
   }

   static boolean isLetter(char c) {
      return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
   }

   static boolean isDigit(char c) {
      return c >= '0' && c <= '9';
   }

   Tok tok() {
      return (Tok) toks.get(tp);
   }

   Tok next() {
      // Stops at END, so reading past the line keeps returning END.
      Tok t = tok();
      if (t.typ != Tok.END)
         tp++;
      return t;
   }

   boolean isSym(String s) {
      return tok().typ == Tok.SYM && tok().text.equals(s);
   }

   boolean isWord(String s) {
      return tok().typ == Tok.WORD && tok().text.equalsIgnoreCase(s);
   }

   boolean atEnd() {
      return tok().typ == Tok.END;
   }

   /**
    * Moves to argument n: after the first one a comma must stand before it.
    */
   void arg(int n) throws ParseError {
      // Example: TEXT 5 3 fails at argument 2 with a missing comma, and TEXT 5,3 fails with
      // argument 3 missing.
      if (n > 1) {
         if (atEnd())
            throw err("ERR_NOARG", "" + n);
         if (!isSym(","))
            throw err("ERR_NOCHAR", ",");
         next();
      }
      if (atEnd())
         throw err("ERR_NOARG", "" + n);
   }

   /** True when a further argument follows; the comma is read. */
   boolean moreArgs() {
      if (isSym(",")) {
         next();
         return true;
      }
      return false;
   }

   /**
    * Every statement calls this before its first emit, so a line with a syntax fault adds no bytes
    * to code.
    */
   void endOfLine() throws ParseError {
      if (!atEnd())
         throw err("Zeilenende_erwartet");
   }

   int number(int n, int min, int max) throws ParseError {
      if (tok().typ != Tok.NUM)
         throw err("Zahl_erwartet");
      Tok t = next();
      // A text over 12 digits becomes Long.MAX_VALUE and fails the range check, so parseLong
      // cannot overflow; leading zeros count too, so 0000000000001 is rejected.
      long v = t.text.length() > 12 ? Long.MAX_VALUE : Long.parseLong(t.text);
      if (v < min || v > max)
         throw new ParseError(MessageFormat.format(res.getString("MacroParser_ERR_MINMAX"), new Object[] { "" + n, "" + min, "" + max }));
      return (int) v;
   }

   String string() throws ParseError {
      if (tok().typ != Tok.STR)
         throw err("Text_erwartet");
      return next().text;
   }

   /**
    * Same as string(), with its own message.
    */
   String fileName() throws ParseError {
      if (tok().typ != Tok.STR)
         throw err("Dateiname_erwartet");
      return next().text;
   }

   /**
    * Returns the key's index in KEYS, from 1 for EXIT to 11 for RIGHT.
    */
   int key() throws ParseError {
      int k = keyToken(tok());
      if (k < 0)
         throw err("Tastenbezeichner");
      next();
      return k;
   }

   static int keyToken(Tok t) {
      if (t.typ == Tok.WORD)
         for (int i = 1; i < KEYS.length; i++)
            if (KEYS[i].equalsIgnoreCase(t.text))
               return i;
      return -1;
   }

   // ---------------------------------------------------------------- records

   /**
    * First pass: the RECORD blocks, wherever they stand, so that statements may use every field.
    */
   void compileRecords(String[] lines, boolean[] recordLine) {
      // rec is null while the current block's RECORD line was faulty; its item lines are then
      // checked but not stored.
      DataRecord rec = null;
      boolean inRecord = false;
      int recLine = 0;
      for (int i = 0; i < lines.length; i++) {
         lineNr = i + 1;
         try {
            // A line that fails to lex outside a block is left unmarked, and the second pass
            // reports it; inside a block it is marked and reported here, so it is not reported
            // twice.
            try {
               toks = lex(lines[i]);
            } catch (ParseError e) {
               if (inRecord) {
                  recordLine[i] = true;
                  throw e;
               }
               continue;
            }
            tp = 0;
            Tok t = tok();
            String word = t.typ == Tok.WORD ? t.text.toUpperCase() : "";
            if (word.equals("RECORD")) {
               // A RECORD inside an open block reports the earlier block as unclosed at its RECORD
               // line and starts the new one.
               if (inRecord)
                  addError(recLine, false, msg("ERR_NOEND", "RECORD"));
               recordLine[i] = true;
               inRecord = true;
               recLine = lineNr;
               // Cleared before the checks, so a rejected name leaves the block's items unstored.
               rec = null;
               next();
               if (tok().typ != Tok.WORD)
                  throw err("Bezeichner_erwartet");
               String name = next().text;
               if (isReserved(name))
                  throw err("ERR_ISRESERVED", name);
               if (recordList.isDefined(name))
                  throw err("ERR_VAREXIST", name);
               if (recordCount == MAXDATARECS)
                  throw err("ERR_MAXDATARECS", "" + MAXDATARECS);
               endOfLine();
               rec = new DataRecord();
               rec.recordNr = recordCount;
               rec.recordBez = name;
               rec.firstLine = lineNr;
               dataRecord[recordCount++] = rec;
               // The new Variable has no refs; statements add them in the second pass.
               recordList.put(name.toUpperCase(), new Variable());
            } else if (word.equals("ENDRECORD")) {
               recordLine[i] = true;
               if (!inRecord)
                  throw err("ERR_NORECORD");
               inRecord = false;
               if (rec != null)
                  rec.lastLine = lineNr;
               next();
               endOfLine();
               // the runtime skips a record without items (F0 00), so the records after it would shift
               if (rec != null && rec.count == 0)
                  throw err("Bezeichner_erwartet");
            } else if (inRecord) {
               // A statement word at the start ends the block, unless the second token is a single
               // A, N, D or T: then it is an item named like a statement, such as TEXT A 10, which
               // compileItem rejects as reserved.
               Tok t2 = (Tok) toks.get(1);
               if (Arrays.asList(STATEMENTS).contains(word) && !(t2.typ == Tok.WORD && "ANDT".indexOf(t2.text.toUpperCase()) >= 0 && t2.text.length() == 1)) {
                  // a statement, not an item named like one, ends the block that lacks its ENDRECORD
                  inRecord = false;
                  if (rec != null)
                     rec.lastLine = lineNr - 1;
                  addError(recLine, false, msg("ERR_NOEND", "RECORD"));
                  continue;
               }
               // Item lines are marked even when they fail, so the second pass never reads them as
               // statements.
               recordLine[i] = true;
               if (!atEnd())
                  compileItem(rec);
            }
         } catch (ParseError e) {
            addError(lineNr, false, e.getMessage());
         }
      }
      // A block still open at the end runs to the last line.
      if (inRecord) {
         if (rec != null)
            rec.lastLine = lines.length;
         addError(recLine, false, msg("ERR_NOEND", "RECORD"));
      }
      // Runs once every field is known.
      updateAmbiguous();
   }

   /**
    * One item line: Name A length[,format...] [= "start"], Name N digits[,decimals][,format...]
    * [= "start"], Name D [format...], Name T [format...] or "text".
    */
   void compileItem(DataRecord rec) throws ParseError {
      DataItem item = new DataItem();
      // A bare string is a constant text item; it has no name and gets no variableList entry.
      if (tok().typ == Tok.STR) {
         item.dataTyp = 'C';
         item.dataStr.append(next().text);
         item.dataLen = item.dataStr.length();
      } else {
         if (tok().typ != Tok.WORD)
            throw err("Bezeichner_erwartet");
         item.itemBez = next().text;
         if (isReserved(item.itemBez))
            throw err("ERR_ISRESERVED", item.itemBez);
         // Duplicates are checked within this record only; the same field name in another record
         // is allowed and flagged ambiguous later.
         if (rec != null && variableList.isDefined(rec.recordBez, item.itemBez))
            throw err("ERR_VAREXIST", item.itemBez);
         String typ = tok().typ == Tok.WORD ? tok().text.toUpperCase() : "";
         if (!(typ.equals("A") || typ.equals("N") || typ.equals("D") || typ.equals("T")))
            throw err("Typ_A_N_D_T_erwartet");
         next();
         item.dataTyp = (byte) typ.charAt(0);
         // n numbers the arguments for messages: the length or digit count is 1, the decimals 2,
         // and format words follow.
         int n = 1;
         boolean formats = true;
         if (typ.equals("A")) {
            arg(n);
            item.dataLen = number(n++, 1, 40);
            formats = moreArgs();
         } else if (typ.equals("N")) {
            arg(n);
            item.dataNum = number(n++, 1, 18);
            formats = moreArgs();
            // A number after the comma gives the decimals; a word starts the format words.
            if (formats && tok().typ == Tok.NUM) {
               item.dataFrac = number(n++, 0, 10);
               formats = moreArgs();
            }
         } else {
            // D and T items take their first format word without a comma.
            formats = tok().typ == Tok.WORD;
         }
         int groups = 0;
         boolean signed = false;
         Token[] tokens = formatTokens(item.dataTyp);
         while (formats) {
            if (tok().typ != Tok.WORD)
               throw err(atEnd() ? "ERR_NOARG" : "ERR_ILLEGALARG", "" + n);
            Token t = null;
            for (int i = 0; i < tokens.length && t == null; i++)
               if (tokens[i].name.equalsIgnoreCase(tok().text))
                  t = tokens[i];
            if (t == null)
               throw err("ERR_UNKNOWNCONST", tok().text);
            // Example: N 5,LEFTALIGN,RIGHTALIGN fails at argument 3, as both words belong to group
            // 1.
            if ((groups & (1 << t.group)) != 0)
               throw err("ERR_ILLEGALARG", "" + n);
            next();
            groups |= 1 << t.group;
            // NOSIGN adds no bit and leaves the number unsigned, the same as giving no sign word.
            if (t.token != 0xff)
               item.dataFormat |= t.token;
            // SIGN and SIGNRIGHT both have mask 16, so either one makes the number signed.
            signed = signed || t.mask == 16;
            n++;
            formats = moreArgs();
         }
         // A signed number is kept as a negative digit count, which codeRecord emits as it stands.
         if (signed)
            item.dataNum = -item.dataNum;
         // Width is digits plus decimals, plus one for a sign and one for the decimal separator;
         // e.g. N 5,2,SIGN gives 5 + 2 + 1 + 1 = 9.
         if (item.dataTyp == 'N')
            item.dataLen = Math.abs(item.dataNum) + item.dataFrac + (signed ? 1 : 0) + (item.dataFrac > 0 ? 1 : 0);
         // Only A and N items take a start value after =.
         if ((item.dataTyp == 'A' || item.dataTyp == 'N') && isSym("=")) {
            next();
            item.dataStr.append(string());
         }
      }
      endOfLine();
      // With rec null the line was only checked.
      if (rec == null)
         return;
      if (rec.count == MAXDATAITEMS)
         throw err("ERR_MAXDATAITEMS", "" + MAXDATAITEMS);
      item.recordNr = rec.recordNr;
      item.itemNr = rec.count;
      rec.item[rec.count++] = item;
      if (item.dataTyp != 'C')
         variableList.put((rec.recordBez + '.' + item.itemBez).toUpperCase(), new Variable());
   }

   /**
    * A field name standing in more than one record must be written with its record.
    */
   void updateAmbiguous() {
      // Example: keys ART.NR and BEST.NR mark both fields ambiguous.
      for (Iterator it = variableList.entrySet().iterator(); it.hasNext();) {
         Map.Entry e = (Map.Entry) it.next();
         // The key from the dot on, e.g. .NR of ART.NR; keeping the dot stops X.ANR from matching.
         // The count includes the key itself, so n > 1 means another record shares the name.
         String field = ((String) e.getKey()).substring(((String) e.getKey()).indexOf('.'));
         int n = 0;
         for (Iterator it2 = variableList.keySet().iterator(); it2.hasNext();)
            if (((String) it2.next()).endsWith(field))
               n++;
         ((Variable) e.getValue()).isAmbiguous = n > 1;
      }
   }

   // ---------------------------------------------------------------- code

   void emit(int b) throws MacroCoderException {
      // A full buffer is doubled so compilation can go on. At the first overflow the byte being
      // emitted is dropped and MacroCoderException reports it at the current line; codeFull then
      // stays set, later overflows only grow the buffer, and the error keeps compile() from
      // writing the binary.
      if (codeLen == code.length) {
         code = Arrays.copyOf(code, code.length * 2);
         if (!codeFull) {
            codeFull = true;
            throw new MacroCoderException();
         }
      }
      code[codeLen++] = (byte) b;
   }

   void emitString(String s) throws MacroCoderException {
      // Each char goes out as its low eight bits, followed by a terminating 0.
      for (int i = 0; i < s.length(); i++)
         emit(s.charAt(i));
      emit(0);
   }

   void emitVar(DataItem item) throws MacroCoderException {
      // Record and item go out numbered from 1.
      emit(item.recordNr + 1);
      emit(item.itemNr + 1);
   }

   void patch(int pos, int addr) {
      // Low byte first; the address is an offset from the start of the binary.
      code[pos] = (byte) addr;
      code[pos + 1] = (byte) (addr >> 8);
   }

   void codeRecord(DataRecord rec) throws MacroCoderException {
      // Layout: F0, then per item its type letter and format byte; for N the signed digit count
      // and the decimals, for A the length, for C the zero-ended text; for A or N with a start
      // value '=' and that text; a 0 ends the record. Example: Menge N 3,SIGN gives 'N', 0, 0xFD
      // (-3), 0.
      emit(0xF0);
      for (int i = 0; i < rec.count; i++) {
         DataItem item = rec.item[i];
         emit(item.dataTyp);
         emit(item.dataFormat);
         if (item.dataTyp == 'N') {
            emit(item.dataNum);
            emit(item.dataFrac);
         } else if (item.dataTyp == 'A') {
            emit(item.dataLen);
         } else if (item.dataTyp == 'C') {
            emitString(item.dataStr.toString());
         }
         if ((item.dataTyp == 'N' || item.dataTyp == 'A') && item.dataStr.length() > 0) {
            emit('=');
            emitString(item.dataStr.toString());
         }
      }
      emit(0);
   }

   /** An address placeholder for a label, set in link(). */
   void emitLabel(Tok t) throws MacroCoderException {
      // The placeholder is two zero bytes at the current position, later patched by link().
      Fixup f = new Fixup();
      f.pos = codeLen;
      f.lineNr = lineNr;
      f.label = t.text;
      fixups.add(f);
      emit(0);
      emit(0);
   }

   void link() {
      log.println(res.getString("MacroParser_Sprungmarkenzuweisu"));
      // The first loop marks used labels so unused ones can be warned about; the second patches
      // every placeholder or reports its undefined label at the jump's line.
      for (int i = 0; i < fixups.size(); i++) {
         Label l = (Label) labels.get(((Fixup) fixups.get(i)).label.toUpperCase());
         if (l != null)
            l.used = true;
      }
      for (Iterator it = labels.values().iterator(); it.hasNext();) {
         Label l = (Label) it.next();
         if (!l.used)
            addError(l.lineNr, true, msg("WARN_LBLNOREF", l.name));
      }
      log.println(res.getString("MacroParser_Linking"));
      for (int i = 0; i < fixups.size(); i++) {
         Fixup f = (Fixup) fixups.get(i);
         Label l = (Label) labels.get(f.label.toUpperCase());
         if (l == null)
            addError(f.lineNr, false, msg("ERR_LBLNODEF", f.label));
         else
            patch(f.pos, l.addr);
      }
   }

   void writeLists() {
      log.println(res.getString("MacroParser_Datensatzliste"));
      for (int i = 0; i < recordCount; i++) {
         log.println(dataRecord[i]);
         for (int j = 0; j < dataRecord[i].count; j++)
            log.println("  " + dataRecord[i].item[j]);
      }
      log.println(res.getString("MacroParser_Variablenliste"));
      VariableList[] lists = { recordList, variableList };
      for (int i = 0; i < lists.length; i++) {
         for (Iterator it = lists[i].entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            log.println(e.getKey());
            List refs = ((Variable) e.getValue()).refs;
            for (int j = 0; j < refs.size(); j++) {
               Ref r = (Ref) refs.get(j);
               log.println("  " + res.getString("MacroParser_Ref_") + r.colStartNr + res.getString("MacroParser_Zeile_") + r.lineNr);
            }
         }
      }
      log.println(res.getString("MacroParser_Sprungmarkenliste"));
      for (Iterator it = labels.values().iterator(); it.hasNext();) {
         Label l = (Label) it.next();
         log.println(l.name + " " + res.getString("MacroParser_Addr_") + l.addr);
      }
   }

   // ---------------------------------------------------------------- statements

   void compileLine() throws ParseError, MacroCoderException {
      if (atEnd())
         return;
      // A word followed by a colon defines a label at the current codeLen, the start of whatever
      // code comes next; a label may stand alone on its line.
      if (tok().typ == Tok.WORD && ((Tok) toks.get(1)).typ == Tok.SYM && ((Tok) toks.get(1)).text.equals(":")) {
         String name = next().text;
         next();
         if (isReserved(name))
            throw err("ERR_ISRESERVED", name);
         // Label names are compared in upper case.
         if (labels.containsKey(name.toUpperCase()))
            throw err("ERR_LBLEXIST", name);
         Label l = new Label();
         l.name = name;
         l.lineNr = lineNr;
         l.addr = codeLen;
         labels.put(name.toUpperCase(), l);
         if (atEnd())
            return;
      }
      if (tok().typ != Tok.WORD)
         throw err("Befehl_erwartet");
      Tok cmd = next();
      String word = cmd.text.toUpperCase();
      if (word.equals("CLEAR")) {
         endOfLine();
         emit(0x02);
      } else if (word.equals("TEXT")) {
         // x runs from 0 to 39, y from 0 to 15.
         int x = position(1, 39);
         int y = position(2, 15);
         arg(3);
         // kind is 0x00 for a text, 0x10 for a field and 0x20 for a key name, with bit 0 for
         // INVERSE. Example: TEXT 0,1,F1,INVERSE emits 03 00 01 21 04. Key names are tested before
         // fields; being reserved, they cannot name a field.
         int kind;
         Object val;
         if (tok().typ == Tok.STR) {
            kind = 0x00;
            val = next().text;
         } else if (keyToken(tok()) > 0) {
            kind = 0x20;
            val = Integer.valueOf(key());
         } else if (tok().typ == Tok.WORD) {
            kind = 0x10;
            val = variable();
         } else
            throw err("Text_erwartet");
         if (moreArgs()) {
            if (!isWord("INVERSE"))
               throw err("ERR_ILLEGALARG", "4");
            next();
            kind |= 1;
         }
         endOfLine();
         emit(0x03);
         emit(x);
         emit(y);
         emit(kind);
         if (val instanceof String)
            emitString((String) val);
         else if (val instanceof Integer)
            emit(((Integer) val).intValue());
         else
            emitVar((DataItem) val);
      } else if (word.equals("MENU")) {
         int x = position(1, 39);
         int y = position(2, 15);
         arg(3);
         // d is written as given, from 0 to 9.
         int d = number(3, 0, 9);
         ArrayList items = new ArrayList();
         int exit = 0;
         // One to nine item texts, optionally closed by EXIT; after EXIT the loop stops, so
         // anything more fails at endOfLine.
         arg(4);
         items.add(string());
         while (exit == 0 && moreArgs()) {
            if (isWord("EXIT")) {
               next();
               exit = 1;
            } else if (items.size() == 9)
               throw err("ERR_ILLEGALARG", "" + (items.size() + 4));
            else
               items.add(string());
         }
         // an empty item would end the runtime's item list (its 0 byte)
         if (items.contains(""))
            throw err("ERR_ILLEGALARG", "" + (items.indexOf("") + 4));
         endOfLine();
         // Layout: 04 x y d, each item zero-ended, a 0 ending the list, then 1 when EXIT was
         // given, then 0.
         emit(0x04);
         emit(x);
         emit(y);
         emit(d);
         for (int i = 0; i < items.size(); i++)
            emitString((String) items.get(i));
         emit(0);
         if (exit != 0)
            emit(exit);
         emit(0);
      } else if (word.equals("INKEY")) {
         int x = position(1, 39);
         int y = position(2, 15);
         arg(3);
         // At least one key is required.
         ArrayList keys = new ArrayList();
         keys.add(Integer.valueOf(key()));
         while (moreArgs())
            keys.add(Integer.valueOf(key()));
         endOfLine();
         emit(0x11);
         emit(x);
         emit(y);
         for (int i = 0; i < keys.size(); i++)
            emit(((Integer) keys.get(i)).intValue());
         emit(0);
      } else if (word.equals("INPUT")) {
         int x = position(1, 39);
         int y = position(2, 15);
         arg(3);
         DataItem item = writableVariable();
         // Mode 3 (ANY) unless argument 4 is KEYBOARD (1) or SCANNER (2); further arguments are
         // key names, written as a zero-ended list.
         int mode = 3;
         ArrayList keys = new ArrayList();
         for (int n = 4; moreArgs(); n++) {
            if (n == 4 && (isWord("KEYBOARD") || isWord("SCANNER") || isWord("ANY"))) {
               mode = isWord("KEYBOARD") ? 1 : isWord("SCANNER") ? 2 : 3;
               next();
            } else
               keys.add(Integer.valueOf(key()));
         }
         endOfLine();
         emit(0x06);
         emit(x);
         emit(y);
         emit(mode);
         emitVar(item);
         for (int i = 0; i < keys.size(); i++)
            emit(((Integer) keys.get(i)).intValue());
         emit(0);
      } else if (word.equals("SET")) {
         compileSet();
      } else if (word.equals("PUTDATA") || word.equals("STOREDATA")) {
         arg(1);
         DataRecord rec = record();
         endOfLine();
         // 08 for PUTDATA, 09 for STOREDATA, then the record numbered from 1.
         emit(word.equals("PUTDATA") ? 0x08 : 0x09);
         emit(rec.recordNr + 1);
      } else if (word.equals("LOAD") || word.equals("STORE")) {
         arg(1);
         String file = fileName();
         arg(2);
         DataRecord rec = record();
         arg(3);
         // The position is a number, kept and emitted as its digit text, or a field.
         Object pos = tok().typ == Tok.NUM ? next().text : variable();
         endOfLine();
         emit(word.equals("LOAD") ? 0x15 : 0x14);
         emitString(file);
         emit(rec.recordNr + 1);
         emitTerm(pos);
      } else if (word.equals("LOOKUP") || word.equals("SEARCH")) {
         arg(1);
         Object value = term();
         arg(2);
         String file = fileName();
         arg(3);
         DataItem item = variable();
         endOfLine();
         emit(word.equals("LOOKUP") ? 0x0D : 0x0E);
         emitTerm(value);
         emitString(file);
         emitVar(item);
      } else if (word.equals("TRANSFERFILE") || word.equals("DELETEFILE") || word.equals("RECEIVEFILE")) {
         // no name: the empty string, which the runtime takes for DATA (dataSend exports only then)
         String file = "";
         // RECEIVEFILE always needs a name; the other two take one only when something follows the
         // command.
         if (!atEnd() || word.equals("RECEIVEFILE")) {
            arg(1);
            file = fileName();
         }
         endOfLine();
         emit(word.equals("TRANSFERFILE") ? 0x0A : word.equals("DELETEFILE") ? 0x0B : 0x0F);
         emitString(file);
      } else if (word.equals("FILTER")) {
         arg(1);
         DataItem item = writableVariable();
         arg(2);
         String chars = string();
         // KEEP (1) is the default; REMOVE gives 2.
         int mode = 1;
         if (moreArgs()) {
            if (isWord("REMOVE"))
               mode = 2;
            else if (!isWord("KEEP"))
               throw err("ERR_ILLEGALARG", "3");
            next();
         }
         endOfLine();
         emit(0x13);
         emitVar(item);
         emitString(chars);
         emit(mode);
      } else if (word.equals("PARAM")) {
         arg(1);
         // ALPHA is the only parameter, written as 10 04 and its text.
         if (!isWord("ALPHA"))
            throw err("ERR_UNKNOWNPARAM", tok().text);
         next();
         arg(2);
         String value = string();
         endOfLine();
         emit(0x10);
         emit(4);
         emitString(value);
      } else if (word.equals("PAUSE") || word.equals("BEEP") || word.equals("DEBUG") || word.equals("END")) {
         endOfLine();
         emit(word.equals("PAUSE") ? 0x0C : word.equals("BEEP") ? 0x12 : word.equals("DEBUG") ? 0xFE : 0xFF);
      } else if (word.equals("GOTO")) {
         // Layout: 01 and a two-byte placeholder for the label.
         Tok label = labelName();
         endOfLine();
         emit(0x01);
         emitLabel(label);
      } else if (word.equals("IF")) {
         compileIf();
      } else if (word.equals("ELSE") || word.equals("ENDIF")) {
         endOfLine();
         // ELSE needs an open IF on top; a second ELSE for the same IF is rejected, as its entry
         // carries the label ELSE.
         if (ifStack.isEmpty() || (word.equals("ELSE") && ((Fixup) ifStack.get(ifStack.size() - 1)).label != null))
            throw err("ERR_NOIF", word);
         Fixup f = (Fixup) ifStack.remove(ifStack.size() - 1);
         // ELSE ends the then-part with a jump whose placeholder becomes the open entry; the IF's
         // placeholder is patched after that jump, so a false condition starts the else-part.
         // ENDIF patches the open IF or ELSE to the current end.
         if (word.equals("ELSE")) {
            emit(0x01);
            Fixup e = new Fixup();
            e.pos = codeLen;
            e.lineNr = f.lineNr;
            e.label = "ELSE";
            emit(0);
            emit(0);
            ifStack.add(e);
         }
         patch(f.pos, codeLen);
      } else {
         throw new ParseError(res.getString("MacroParser_Unbekannter_Befehl") + cmd.text);
      }
   }

   int position(int n, int max) throws ParseError {
      arg(n);
      return number(n, 0, max);
   }

   Tok labelName() throws ParseError {
      if (tok().typ != Tok.WORD)
         throw err("Sprungmarke_erwartet");
      return next();
   }

   /**
    * A field, Field or Record.Field; the use is kept as a Ref of its variable.
    */
   DataItem variable() throws ParseError {
      // Example: Art.Nr starting at column 5 is stored as a Ref with column 5 and length 6.
      if (tok().typ != Tok.WORD)
         throw err("Datenfeldname");
      Tok first = next();
      Tok last = first;
      String recName = null;
      if (isSym(".")) {
         next();
         if (tok().typ != Tok.WORD)
            throw err("Datenfeldname");
         recName = first.text;
         last = next();
      }
      DataItem found = null;
      // n counts matches; none means an unknown name, more than one a field shared by records and
      // written without its record, and both give ERR_UNKNOWNVAR.
      int n = 0;
      for (int r = 0; r < recordCount; r++) {
         if (recName != null && !dataRecord[r].recordBez.equalsIgnoreCase(recName))
            continue;
         for (int i = 0; i < dataRecord[r].count; i++) {
            DataItem item = dataRecord[r].item[i];
            // Constant items have no name and never match.
            if (item.dataTyp != 'C' && item.itemBez.equalsIgnoreCase(last.text)) {
               found = item;
               n++;
            }
         }
      }
      if (n != 1)
         throw err("ERR_UNKNOWNVAR", recName == null ? last.text : recName + "." + last.text);
      variableList.getVar(dataRecord[found.recordNr].recordBez + "." + found.itemBez).refs
            .add(new Ref(lineNr, first.col, last.end - first.col));
      return found;
   }

   DataItem writableVariable() throws ParseError {
      DataItem item = variable();
      // D and T fields are rejected too; only A and N may be written to.
      if (item.dataTyp != 'A' && item.dataTyp != 'N')
         throw err("ERR_CONSTVAR", item.itemBez);
      return item;
   }

   DataRecord record() throws ParseError {
      if (tok().typ != Tok.WORD)
         throw err("Datensatzname");
      Tok t = next();
      Variable v = recordList.getVar(t.text);
      if (v == null)
         throw err("ERR_UNKNOWNVAR", t.text);
      v.refs.add(new Ref(lineNr, t.col, t.end - t.col));
      // The loop ends because recordList names only records in dataRecord; the editing methods
      // keep both in step.
      for (int r = 0;; r++)
         if (dataRecord[r].recordBez.equalsIgnoreCase(t.text))
            return dataRecord[r];
   }

   /** A variable, a string or a number; numbers stand as their text. */
   Object term() throws ParseError {
      // Numbers stay text, so emitTerm writes them as zero-ended strings.
      if (tok().typ == Tok.STR || tok().typ == Tok.NUM)
         return next().text;
      return variable();
   }

   void emitTerm(Object term) throws MacroCoderException {
      if (term instanceof String)
         emitString((String) term);
      else
         emitVar((DataItem) term);
   }

   void compileSet() throws ParseError, MacroCoderException {
      arg(1);
      DataItem item = writableVariable();
      if (atEnd())
         throw err("ERR_NOARG", "2");
      String op = tok().text;
      // A fields take = and += only; N fields also -=, *= and /=.
      if (tok().typ != Tok.SYM || !(op.equals("=") || op.equals("+=") || op.equals("-=") || op.equals("*=") || op.equals("/=")))
         throw err("ERR_NOCHAR", "=");
      if (item.dataTyp == 'A' && !(op.equals("=") || op.equals("+=")))
         throw err("ERR_ILLEGALARG", "2");
      next();
      if (atEnd())
         throw err("ERR_NOARG", "3");
      int func = 0;
      Object source = null;
      // A word followed by ( is a function call; otherwise the source is a term.
      if (tok().typ == Tok.WORD && ((Tok) toks.get(tp + 1)).text.equals("(")) {
         Tok f = next();
         next();
         String name = f.text.toUpperCase();
         if (name.equals("FREEMEM")) {
            func = 1;
         } else if (name.equals("RECLEN")) {
            func = 2;
            source = record();
         } else if (name.equals("FILESIZE")) {
            func = 3;
            source = fileName();
         } else
            throw err("ERR_UNKNOWNFUNC", f.text);
         if (!isSym(")"))
            throw err("ERR_NOCHAR", ")");
         next();
      } else {
         source = term();
      }
      endOfLine();
      // Layout: 07, the target field, the operator's first character, then the source as a term,
      // or 31 and the function number: 1 FREEMEM, 2 RECLEN with the record number, 3 FILESIZE with
      // the file name. Example: SET Summe += 5 gives 07, record, item, '+', '5', 0.
      emit(0x07);
      emitVar(item);
      emit(op.charAt(0));
      if (func != 0) {
         emit(31);
         emit(func);
         if (func == 2)
            emit(((DataRecord) source).recordNr + 1);
         else if (func == 3)
            emitString((String) source);
      } else
         emitTerm(source);
   }

   /**
    * IF cond GOTO label, or IF cond opening a block: then the condition is negated and jumps past
    * the block, to its ELSE part or past its ENDIF.
    */
   void compileIf() throws ParseError, MacroCoderException {
      if (atEnd())
         throw err("Bedingung_erwartet");
      int not = 0;
      // Each NOT toggles bit 0x80, so NOT NOT cancels out.
      while (isWord("NOT")) {
         next();
         not ^= 0x80;
      }
      int cond = -1;
      Object t1 = null, t2 = null;
      int value = 0;
      if (isWord("RESULT")) {
         next();
         if (!isSym("=") && !isSym("<>"))
            throw err("ERR_NOCHAR", "=");
         // <> is = with bit 0x80 set.
         cond = next().text.equals("=") ? 0x01 : 0x81;
         // A digit 1 to 9 is stored as its character code, OK, SCANNED and CANCEL as 0, 254 and
         // 255, anything else as a key token.
         if (tok().typ == Tok.NUM)
            value = '0' + number(1, 1, 9);
         else if (isWord("OK") || isWord("SCANNED") || isWord("CANCEL")) {
            value = isWord("OK") ? 0 : isWord("SCANNED") ? 254 : 255;
            next();
         } else
            value = key();
      } else if (isWord("DATA")) {
         next();
         cond = 0x02;
      } else if (isWord("FILE")) {
         next();
         cond = 0x04;
         t1 = fileName();
      } else if (isWord("EMPTY")) {
         next();
         cond = 0x03;
         t1 = variable();
      } else if (isWord("EAN")) {
         next();
         cond = 0x06;
         value = 0x01;
      } else if (isWord("BARTYPE")) {
         next();
         if (!isSym("="))
            throw err("ERR_NOCHAR", "=");
         next();
         cond = 0x05;
         value = number(1, 0, 255);
      } else if (tok().typ == Tok.STR || tok().typ == Tok.NUM || tok().typ == Tok.WORD) {
         t1 = term();
         String op = tok().text;
         String[] ops = { "=", "<>", "<", "<=", ">", ">=" };
         int i = Arrays.asList(ops).indexOf(op);
         if (tok().typ != Tok.SYM || i < 0)
            throw err("Bedingung_erwartet");
         next();
         if (atEnd())
            throw err("ERR_NOARG", "2");
         t2 = term();
         // = <> < <= map to 0x41 to 0x44; > and >= reuse < and <= with the terms swapped, so a > b
         // is coded as b < a.
         cond = i < 4 ? 0x41 + i : 0x43 + i - 4;
         if (i >= 4) {
            Object t = t1;
            t1 = t2;
            t2 = t;
         }
      } else
         throw err("Bedingung_erwartet");
      cond ^= not;
      // With nothing after the condition a block opens, and the condition is negated so its jump
      // skips the block when it is false. Example: IF NOT RESULT = 1 as a block gives 0x81, then
      // 0x01, jumping past the block when RESULT is 1.
      boolean block = atEnd();
      Tok label = null;
      if (!block) {
         if (!isWord("GOTO"))
            throw err("GOTO_erwartet");
         next();
         label = labelName();
         endOfLine();
      } else
         cond ^= 0x80;
      // Layout: 05, cond, a value byte for RESULT, BARTYPE and EAN, the terms, then the jump
      // address.
      emit(0x05);
      emit(cond);
      // Masking bit 0x80 keeps the value byte for negated forms as well.
      if ((cond & 0x7f) == 0x01 || (cond & 0x7f) == 0x05 || (cond & 0x7f) == 0x06)
         emit(value);
      if (t1 != null)
         emitTerm(t1);
      if (t2 != null)
         emitTerm(t2);
      if (block) {
         // The block's placeholder goes on ifStack and is patched at ELSE or ENDIF.
         Fixup f = new Fixup();
         f.pos = codeLen;
         f.lineNr = lineNr;
         ifStack.add(f);
         emit(0);
         emit(0);
      } else
         emitLabel(label);
   }

   // ---------------------------------------------------------------- record editing

   /**
    * One node a record, a child a field, with the objects themselves as user objects.
    */
   public void buildRecordTree(DefaultMutableTreeNode root) {
      // Earlier nodes are removed, so the tree shows only the current records.
      root.removeAllChildren();
      for (int r = 0; r < recordCount; r++) {
         DefaultMutableTreeNode node = new DefaultMutableTreeNode(dataRecord[r]);
         for (int i = 0; i < dataRecord[r].count; i++)
            node.add(new DefaultMutableTreeNode(dataRecord[r].item[i]));
         root.add(node);
      }
   }

   /** Numbers the records and their items after a change of order. */
   void renumber() {
      // Numbers must match positions, since codeRecord, emitVar and the editing methods index by
      // them.
      for (int r = 0; r < recordCount; r++) {
         dataRecord[r].recordNr = r;
         for (int i = 0; i < dataRecord[r].count; i++) {
            dataRecord[r].item[i].recordNr = r;
            dataRecord[r].item[i].itemNr = i;
         }
      }
      updateAmbiguous();
   }

   public void insertRecord(DataRecord rec) {
      // rec.recordNr is taken as the insert position; later records shift up one slot and renumber
      // gives them their new numbers. The new names start with empty Variables.
      System.arraycopy(dataRecord, rec.recordNr, dataRecord, rec.recordNr + 1, recordCount - rec.recordNr);
      dataRecord[rec.recordNr] = rec;
      recordCount++;
      recordList.put(rec.recordBez.toUpperCase(), new Variable());
      for (int i = 0; i < rec.count; i++)
         if (rec.item[i].dataTyp != 'C')
            variableList.put((rec.recordBez + '.' + rec.item[i].itemBez).toUpperCase(), new Variable());
      renumber();
   }

   public void deleteRecord(DataRecord rec) {
      int r = rec.recordNr;
      // Items go last first, so each deleteItem moves nothing and drops the field's variableList
      // entry.
      while (rec.count > 0)
         deleteItem(rec.item[rec.count - 1]);
      System.arraycopy(dataRecord, r + 1, dataRecord, r, recordCount - r - 1);
      dataRecord[--recordCount] = null;
      recordList.remove(rec.recordBez.toUpperCase());
      renumber();
   }

   public void insertItem(DataItem item) {
      DataRecord rec = dataRecord[item.recordNr];
      // item.recordNr and item.itemNr give the insert position; later items shift up one slot.
      System.arraycopy(rec.item, item.itemNr, rec.item, item.itemNr + 1, rec.count - item.itemNr);
      rec.item[item.itemNr] = item;
      rec.count++;
      if (item.dataTyp != 'C')
         variableList.put((rec.recordBez + '.' + item.itemBez).toUpperCase(), new Variable());
      renumber();
   }

   public void deleteItem(DataItem item) {
      DataRecord rec = dataRecord[item.recordNr];
      // Later items shift down one slot, and the freed last slot is cleared.
      System.arraycopy(rec.item, item.itemNr + 1, rec.item, item.itemNr, rec.count - item.itemNr - 1);
      rec.item[--rec.count] = null;
      if (item.dataTyp != 'C')
         variableList.remove((rec.recordBez + '.' + item.itemBez).toUpperCase());
      renumber();
   }

   public void moveRecord(DataRecord rec, boolean up) {
      int r = rec.recordNr, o = up ? r - 1 : r + 1;
      // At either end nothing changes.
      if (o >= 0 && o < recordCount) {
         dataRecord[r] = dataRecord[o];
         dataRecord[o] = rec;
         renumber();
      }
   }

   public void moveItem(DataItem item, boolean up) {
      DataRecord rec = dataRecord[item.recordNr];
      int i = item.itemNr, o = up ? i - 1 : i + 1;
      // At either end nothing changes.
      if (o >= 0 && o < rec.count) {
         rec.item[i] = rec.item[o];
         rec.item[o] = item;
         renumber();
      }
   }

   /**
    * The record's uses and its fields move to the new name and keep their refs.
    */
   public void renameRecord(DataRecord rec, String oldBez) {
      // Called after rec.recordBez holds the new name; the old entry's Variable moves to it, so
      // its refs are kept.
      Object v = recordList.remove(oldBez.toUpperCase());
      recordList.put(rec.recordBez.toUpperCase(), v != null ? v : new Variable());
      String oldKey = oldBez.toUpperCase() + '.';
      // The loop works on a copy of the keys, since entries are removed and added while it runs.
      ArrayList keys = new ArrayList(variableList.keySet());
      for (int i = 0; i < keys.size(); i++) {
         String key = (String) keys.get(i);
         // The key from the dot on is kept; e.g. renaming Art to Artikel turns ART.NR into
         // ARTIKEL.NR with its Variable.
         if (key.startsWith(oldKey))
            variableList.put(rec.recordBez.toUpperCase() + key.substring(oldKey.length() - 1), variableList.remove(key));
      }
   }

   public void renameItem(DataItem item, String oldBez) {
      // Called after item.itemBez holds the new name; the flags are recomputed, as the new name
      // may now be shared with, or no longer shared with, another record.
      String prefix = dataRecord[item.recordNr].recordBez.toUpperCase() + '.';
      Object v = variableList.remove(prefix + oldBez.toUpperCase());
      variableList.put(prefix + item.itemBez.toUpperCase(), v != null ? v : new Variable());
      updateAmbiguous();
   }
}
