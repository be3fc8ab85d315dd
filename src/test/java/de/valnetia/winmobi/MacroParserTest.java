/*
 * Compiles macro source with MacroParser and checks the emitted bytes, the sorted error set with
 * its summary entry, and the log. It also checks the record-editing calls and the dialogs
 * FrameEditRecords and FrameEditRecItem that use them. Each compile call replaces out, log and
 * errList, so assertions on those fields refer to the latest compile. The last test runs the
 * shipped template through the compiler, the wizard definition and the PT600 simulator.
 */
package de.valnetia.winmobi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.valnetia.util.JProperties;

/** The compiler against macro-language.md: bytes, errors, log and the record editing calls. */
class MacroParserTest {

    /**
     * Output, log and error set of the most recent compile; compile resets all three.
     */
    ByteArrayOutputStream out;
    StringWriter log;
    TreeSet errList;

    MacroParser compile(String src) throws Exception {
        out = new ByteArrayOutputStream();
        log = new StringWriter();
        errList = new TreeSet();
        // The file name "t.jmc" is what the log must start with after the Uebersetze text.
        MacroParser p = new MacroParser("t.jmc", src, out, errList, new PrintWriter(log));
        p.compile();
        return p;
    }

    /** Integers are bytes, strings their characters. */
    static byte[] bytes(Object... parts) {
        // Each String adds its chars and each Integer or Character one value;
        // ByteArrayOutputStream.write keeps only the low 8 bits, so -5 & 0xff and -5 give the same
        // byte.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (Object o : parts)
            if (o instanceof String)
                for (char c : ((String) o).toCharArray())
                    b.write(c);
            else
                b.write(o instanceof Character ? (Character) o : (Integer) o);
        return b.toByteArray();
    }

    static String text(String key) {
        return MacroParser.res.getString("MacroParser_" + key);
    }

    static String error(int line, String key, Object... args) {
        // MessageFormat runs only when there are arguments, so messages without placeholders are
        // taken literally, apostrophes included.
        String msg = args.length == 0 ? text(key) : MessageFormat.format(text(key), args);
        // The form each error entry's toString must have: error(3, "ERR_VAREXIST", "S") yields the
        // FEHLER text, the in_Zeile text, "3: " and the formatted message.
        return text("FEHLER") + text("in_Zeile") + line + ": " + msg;
    }

    List<String> errors() {
        List<String> l = new ArrayList<>();
        for (Object e : errList)
            l.add(e.toString());
        return l;
    }

    /**
     * Drops the first from bytes, so a test can compare the code after the record section on its
     * own.
     */
    byte[] tail(int from) {
        byte[] b = out.toByteArray();
        return Arrays.copyOfRange(b, from, b.length);
    }

    @Test
    void eachStatementKindCompilesToItsBytes() throws Exception {
        MacroParser p = compile("RECORD R\n  S A 5\n  K N 3\nENDRECORD\nL:\n"
                + "CLEAR\nTEXT 1,2,\"Hi\",INVERSE\nTEXT 0,3,S\nTEXT 0,4,F1\nMENU 0,1,2,\"a\",\"b\",EXIT\n"
                + "INKEY 0,7,ENTER,CLR\nINPUT 2,3,S,SCANNER,EXIT\nSET K += 5\nSET K = FREEMEM()\n"
                + "SET K = RECLEN(R)\nSET K = FILESIZE(\"F\")\nSET S = K\nPUTDATA R\nSTOREDATA R\n"
                + "LOAD \"F\",R,K\nSTORE \"F\",R,2\nLOOKUP S,\"F\",S\nSEARCH \"x\",\"F\",S\nTRANSFERFILE\n"
                + "DELETEFILE \"F\"\nRECEIVEFILE \"F\"\nFILTER S,\"0123\",REMOVE\nPARAM ALPHA,\"ON\"\n"
                + "pause ; comment\nBEEP\nDEBUG\nGOTO L\nEND\n");
        assertTrue(errList.isEmpty(), errors().toString());
        assertEquals(0, p.errorCount);
        // The first 9 bytes are the record section for R; the statement code is compared
        // separately through tail(9).
        assertArrayEquals(bytes(0xF0, 'A', 0, 5, 'N', 0, 3, 0, 0), Arrays.copyOf(out.toByteArray(), 9));
        assertArrayEquals(bytes(2, 3, 1, 2, 1, "Hi", 0, 3, 0, 3, 0x10, 1, 1, 3, 0, 4, 0x20, 4,
                4, 0, 1, 2, "a", 0, "b", 0, 0, 1, 0, 0x11, 0, 7, 2, 3, 0, 6, 2, 3, 2, 1, 1, 1, 0,
                7, 1, 2, '+', "5", 0, 7, 1, 2, '=', 31, 1, 7, 1, 2, '=', 31, 2, 1, 7, 1, 2, '=', 31, 3, "F", 0,
                7, 1, 1, '=', 1, 2, 8, 1, 9, 1, 0x15, "F", 0, 1, 1, 2, 0x14, "F", 0, 1, "2", 0,
                0x0D, 1, 1, "F", 0, 1, 1, 0x0E, "x", 0, "F", 0, 1, 1, 0x0A, 0, 0x0B, "F", 0,
                0x0F, "F", 0, 0x13, 1, 1, "0123", 0, 2, 0x10, 4, "ON", 0, 0x0C, 0x12, 0xFE, 1, 9, 0, 0xFF), tail(9));
        // The log must begin with the Uebersetze text and the file name, and contain both the
        // Makrodatei text and the success text.
        String l = log.toString();
        assertTrue(l.startsWith(text("Uebersetze") + "t.jmc"));
        assertTrue(l.contains(text("Makrodatei")) && l.contains(text("Erfolgreich_beendet")));
    }

    @Test
    void recordsHoldEveryItemTypeAndComeFirst() throws Exception {
        // CLEAR on the first source line precedes the first RECORD, yet the expected output starts
        // with the record bytes; types and options are spelled in mixed case.
        MacroParser p = compile("CLEAR\nRECORD Erfassung\n  Artikel A 13,RIGHTALIGN = \"x\"\n"
                + "  Menge N 5,2,SIGNRIGHT,COMMA\n  Datum D YMD,YEAR2,SLASH\n  Zeit t hms,nosep\n  \";\"\n"
                + "ENDRECORD\nRECORD Zwei\n  Nr N 3,SIGN = '1'\nENDRECORD\n");
        assertTrue(errList.isEmpty(), errors().toString());
        assertArrayEquals(bytes(0xF0, 'A', 1, 13, '=', "x", 0, 'N', 24, -5 & 0xff, 2, 'D', 131, 'T', 3, 'C', 0, ";", 0, 0,
                0xF0, 'N', 0, -3 & 0xff, 0, '=', "1", 0, 0, 2), out.toByteArray());
        MacroParser.DataRecord r = p.dataRecord[0];
        assertEquals(2, p.recordCount);
        // Erfassung has five items: four named ones and the ";" constant.
        assertEquals(5, r.count);
        assertEquals(2, r.firstLine);
        assertEquals(8, r.lastLine);
        // toCode writes types and options in upper case, so "t hms,nosep" comes back as "T
        // HMS,NOSEP", while names and everything else keep their spelling.
        assertEquals("RECORD Erfassung\n  Artikel A 13,RIGHTALIGN = \"x\"\n  Menge N 5,2,SIGNRIGHT,COMMA\n"
                + "  Datum D YMD,YEAR2,SLASH\n  Zeit T HMS,NOSEP\n  \";\"\nENDRECORD\n", r.toCode());
        // Nr belongs to the second record, index 1; a signed numeric item holds its length negated
        // in dataNum, -3 for N 3 with SIGN.
        assertEquals(1, p.dataRecord[1].item[0].recordNr);
        assertEquals(-3, p.dataRecord[1].item[0].dataNum);
    }

    @Test
    void ifBlocksElseNestingLabelsAndJumps() throws Exception {
        compile("RECORD R\n  S A 5\nENDRECORD\nTop:\nIF NOT DATA\n  IF EMPTY S\n    BEEP\n  ELSE\n    PAUSE\n"
                + "  ENDIF\nELSE\n  CLEAR\nENDIF\nIF RESULT <> 3 GOTO Top\nIF S >= \"a\" GOTO Fwd\n"
                + "IF BARTYPE = 7 GOTO Fwd\nIF EAN GOTO Fwd\nIF FILE \"F\" GOTO Fwd\nIF RESULT = EXIT GOTO Fwd\n"
                + "IF NOT S <> 12 GOTO Fwd\nFwd: END\n");
        assertTrue(errList.isEmpty(), errors().toString());
        // tail(5) skips the record section of R; fwd stands in the expected bytes wherever a GOTO
        // to the label Fwd is encoded.
        int fwd = 67;
        assertArrayEquals(bytes(5, 0x02, 23, 0, 5, 0x83, 1, 1, 19, 0, 0x12, 1, 20, 0, 0x0C, 1, 24, 0, 2,
                5, 0x81, '3', 5, 0, 5, 0x44, "a", 0, 1, 1, fwd, 0, 5, 5, 7, fwd, 0, 5, 6, 1, fwd, 0,
                5, 4, "F", 0, fwd, 0, 5, 1, 1, fwd, 0, 5, 0xC2, 1, 1, "12", 0, fwd, 0, 0xFF), tail(5));
    }

    @Test
    void eachFaultGivesItsErrorSortedByLineAfterTheSummary() throws Exception {
        String[] src = { "RECORD R", "  S A 5", "  S N 2", "  X Q 2", "  Y A 41", "  Z N 3,SIGN,SIGNRIGHT", "  W D FOO",
                "  Text A 3", "  D1 D", "ENDRECORD", "RECORD R", "ENDRECORD", "ENDRECORD", "RECORD Q", "  S A 2",
                "ENDRECORD", "TEXT 0,0,S", "SET D1 = \"x\"", "SET R.S = FOO()", "TEXT 40,0,\"x\"", "FOO 1", "123",
                "CLEAR 1", "TEXT x,0,\"a\"", "MENU 0,0,1,S", "INKEY 0,0,FOO", "IF <> 2", "FILTER 1,\"a\"",
                "TRANSFERFILE F", "PUTDATA \"R\"", "L: GOTO", "IF DATA BEEP", "L: BEEP", "GOTO Nowhere", "ELSE",
                "ENDIF", "TEXT 0,0,\"a", "TEXT 0,0", "TEXT 0 0,\"a\"", "PARAM FOO,\"x\"", "RECORD", "ENDRECORD",
                "IF DATA", "RECORD Rest", "  N1 N 2", "MENU 0,0,1,\"a\",\"\"", "RECORD E", "ENDRECORD" };
        MacroParser p = compile(String.join("\n", src));
        List<String> expected = Arrays.asList(
                error(3, "ERR_VAREXIST", "S"), error(4, "Typ_A_N_D_T_erwartet"), error(5, "ERR_MINMAX", "1", "1", "40"),
                error(6, "ERR_ILLEGALARG", "3"), error(7, "ERR_UNKNOWNCONST", "FOO"), error(8, "ERR_ISRESERVED", "Text"),
                error(11, "ERR_VAREXIST", "R"), error(13, "ERR_NORECORD"), error(17, "ERR_UNKNOWNVAR", "S"),
                error(18, "ERR_CONSTVAR", "D1"), error(19, "ERR_UNKNOWNFUNC", "FOO"), error(20, "ERR_MINMAX", "1", "0", "39"),
                error(21, "Unbekannter_Befehl") + "FOO", error(22, "Befehl_erwartet"), error(23, "Zeilenende_erwartet"),
                error(24, "Zahl_erwartet"), error(25, "Text_erwartet"), error(26, "Tastenbezeichner"),
                error(27, "Bedingung_erwartet"), error(28, "Datenfeldname"), error(29, "Dateiname_erwartet"),
                error(30, "Datensatzname"), error(31, "Sprungmarke_erwartet"),
                text("WARNUNG") + text("in_Zeile") + "31: " + MessageFormat.format(text("WARN_LBLNOREF"), "L"),
                error(32, "GOTO_erwartet"), error(33, "ERR_LBLEXIST", "L"), error(34, "ERR_LBLNODEF", "Nowhere"),
                error(35, "ERR_NOIF", "ELSE"), error(36, "ERR_NOIF", "ENDIF"), error(37, "ERR_NOCHAR", "\""),
                error(38, "ERR_NOARG", "3"), error(39, "ERR_NOCHAR", ","), error(40, "ERR_UNKNOWNPARAM", "FOO"),
                error(41, "Bezeichner_erwartet"), error(43, "ERR_NOEND", "IF"), error(44, "ERR_NOEND", "RECORD"),
                error(46, "ERR_ILLEGALARG", "5"), error(48, "Bezeichner_erwartet"));
        List<String> found = errors();
        // The set's first element is the summary, so the entries are compared from index 1.
        assertEquals(expected, found.subList(1, found.size()));
        assertEquals(text("Errors") + "37  " + text("Warnings") + "1", found.get(0));
        // 37 errors and 1 warning, matching the summary text and the 38 entries after it.
        assertEquals(37, p.errorCount);
        assertEquals(1, p.warnCount);
        // The entry at set index 23 is the line-31 error Sprungmarke_erwartet, whose lineNr must
        // be the int 31.
        assertEquals(31, ((MacroParser.MacroError) new ArrayList(errList).get(23)).lineNr);
        // Once there are errors, nothing is written to the output stream.
        assertEquals(0, out.size());
        // Errors are also written to the log, followed by the finished-with-errors text.
        assertTrue(log.toString().contains(error(34, "ERR_LBLNODEF", "Nowhere")));
        assertTrue(log.toString().contains(text("Beendet_mit_Fehlern")));
    }

    @Test
    void tooManyRecordsItemsAndBytes() throws Exception {
        StringBuilder s = new StringBuilder("RECORD R0\n");
        for (int i = 0; i < 21; i++)
            s.append("  G").append(i).append(" A 1\n");
        s.append("ENDRECORD\n");
        for (int i = 1; i <= 10; i++)
            s.append("RECORD R").append(i).append("\n  X D\nENDRECORD\n");
        for (int i = 0; i < 200; i++)
            s.append("TEXT 0,0,\"12345678901234567890\"\n");
        MacroParser p = compile(s.toString());
        assertEquals(Arrays.asList(error(22, "ERR_MAXDATAITEMS", "20"), error(51, "ERR_MAXDATARECS", "10"),
                error(213, "MacroCoderException", "4096")), errors().subList(1, errList.size()));
        // The refused eleventh record is not counted.
        assertEquals(10, p.recordCount);
    }

    /**
     * Source shared by the editing tests: Menge is used both unqualified and qualified, and Nr
     * exists in both records.
     */
    static final String EDIT_SRC = "RECORD Erfassung\n  Menge N 5\n  Nr A 3\nENDRECORD\nRECORD Zwei\n  Nr A 3\nENDRECORD\n"
            + "  TEXT 0,0,Menge\n  SET Menge = Erfassung.Menge\n  SET Erfassung.Nr = Zwei.Nr\n  PUTDATA Erfassung\n";

    @Test
    void recordEditingKeepsNumbersListsAndCompilesAgain() throws Exception {
        MacroParser p = compile(EDIT_SRC);
        MacroParser.Variable menge = p.variableList.getVar("erfassung.menge");
        MacroParser.Ref r = (MacroParser.Ref) menge.refs.get(2);
        assertEquals(Arrays.asList(9, 14, 15), Arrays.asList(r.lineNr, r.colStartNr, r.colLength));
        // Lookups ignore case; ZWEI.NR is ambiguous because both records define Nr, while Menge
        // exists only in Erfassung.
        assertTrue(p.variableList.getVar("ZWEI.NR").isAmbiguous);
        assertFalse(menge.isAmbiguous);

        // A date item inserted at index 0 of the second record, then moved down one place to index
        // 1, behind Nr.
        MacroParser.DataItem d = new MacroParser.DataItem();
        d.recordNr = 1;
        d.itemNr = 0;
        d.itemBez = "Tag";
        d.dataTyp = 'D';
        d.dataFormat = 2;
        p.insertItem(d);
        p.moveItem(d, false);
        assertEquals(1, d.itemNr);
        // isDefined takes record and item name and ignores their case.
        assertTrue(p.variableList.isDefined("Zwei", "tag"));
        // Moving Zwei up makes it record 0, and d's recordNr follows.
        p.moveRecord(p.dataRecord[1], true);
        assertEquals(0, d.recordNr);
        MacroParser.DataRecord rec = new MacroParser.DataRecord();
        rec.recordNr = 2;
        rec.recordBez = "Neu";
        p.insertRecord(rec);
        MacroParser.DataItem c = new MacroParser.DataItem();
        c.recordNr = 2;
        c.dataTyp = 'C';
        c.dataStr.append("say \"hi\"");
        // A constant item whose text contains double quotes.
        p.insertItem(c);
        // After the move, record 1 is Erfassung and item 1 is its Nr; deleting it removes
        // Erfassung.Nr and with it the ambiguity of Zwei.Nr.
        p.deleteItem(p.dataRecord[1].item[1]);
        assertFalse(p.variableList.isDefined("Erfassung", "Nr"));
        assertFalse(p.variableList.getVar("ZWEI.NR").isAmbiguous);
        // Deleting Erfassung renumbers the later record Neu from 2 to 1 and removes Erfassung from
        // recordList.
        p.deleteRecord(p.dataRecord[1]);
        assertEquals(2, p.recordCount);
        assertEquals(1, rec.recordNr);
        assertFalse(p.recordList.isDefined("Erfassung"));
        // Both key sets hold upper-case names in sorted order.
        assertEquals(Arrays.asList("NEU", "ZWEI"), new ArrayList(p.recordList.keySet()));
        assertEquals(Arrays.asList("ZWEI.NR", "ZWEI.TAG"), new ArrayList(p.variableList.keySet()));

        StringBuilder code = new StringBuilder();
        for (int i = 0; i < p.recordCount; i++)
            code.append(p.dataRecord[i].toCode());
        // dataFormat 2 is written as YEAR2, and the constant containing double quotes is put in
        // single quotes.
        assertEquals("RECORD Zwei\n  Nr A 3\n  Tag D YEAR2\nENDRECORD\nRECORD Neu\n  'say \"hi\"'\nENDRECORD\n", code.toString());
        // The generated code must compile without errors and give back the same code, so toCode
        // and the parser agree.
        MacroParser q = compile(code.toString());
        assertTrue(errList.isEmpty(), errors().toString());
        StringBuilder again = new StringBuilder();
        for (int i = 0; i < q.recordCount; i++)
            again.append(q.dataRecord[i].toCode());
        assertEquals(code.toString(), again.toString());
    }

    /** FrameEditRecords (needs a display: xvfb-run) rewrites the uses through the Ref positions. */
    @Test
    void renameMovesTheRefsThroughFrameEditRecords() throws Exception {
        MacroParser p = compile(EDIT_SRC);
        JTextArea area = new JTextArea(EDIT_SRC);
        FrameEditRecords dlg = new FrameEditRecords(null, p, area);
        MacroParser.DataRecord rec = p.dataRecord[0];
        MacroParser.DataItem item = rec.item[0];
        // Old names go to orgBez and the new ones to itemBez and recordBez before renameItem and
        // renameRecord are called with the old names, so the three uses of Menge end up under
        // SCAN.ANZAHL.
        item.orgBez = item.itemBez;
        item.itemBez = "Anzahl";
        p.renameItem(item, "Menge");
        rec.orgBez = rec.recordBez;
        rec.recordBez = "Scan";
        p.renameRecord(rec, "Erfassung");
        assertEquals(3, p.variableList.getVar("SCAN.ANZAHL").refs.size());
        // OK rewrites the text area at the Ref positions: each use of Menge, qualified or not,
        // becomes Anzahl, and Erfassung becomes Scan.
        dlg.btnOK_actionPerformed(null);
        String expected = "RECORD Scan\n  Anzahl N 5\n  Nr A 3\nENDRECORD\nRECORD Zwei\n  Nr A 3\nENDRECORD\n"
                + "  TEXT 0,0,Anzahl\n  SET Anzahl = Anzahl\n  SET Scan.Nr = Zwei.Nr\n  PUTDATA Scan\n";
        assertEquals(expected, area.getText());
        // The rewritten text must compile without errors.
        compile(area.getText());
        assertTrue(errList.isEmpty(), errors().toString());
    }

    /** FrameEditRecords with no row selected adds no item and moves nothing; records ending the text are rewritten. */
    @Test
    void recordDialogWithoutSelectionAndWithRecordsEndingTheText() throws Exception {
        MacroParser p = compile(EDIT_SRC);
        // A wizard definition with empty properties supplies the text area, so the dialog works in
        // wizard mode.
        MacroWizardDef wizard = new MacroWizardDef(new JProperties(), null);
        wizard.text = new JTextArea(EDIT_SRC);
        FrameEditRecords dlg = new FrameEditRecords(null, p, wizard);
        // With no row selected, Down is disabled and New adds no item, so Erfassung keeps its two
        // items.
        dlg.treeRecords.clearSelection();
        assertFalse(dlg.btnDown.isEnabled());
        dlg.btnNew_actionPerformed(null); // wizard mode: a text item, no type to choose
        assertEquals(2, p.dataRecord[0].count);

        // The source ends on ENDRECORD without a newline; the rewrite must still replace the
        // record and end it with one.
        String src = "RECORD R\n  Nr A 5\nENDRECORD";
        p = compile(src);
        JTextArea area = new JTextArea(src);
        dlg = new FrameEditRecords(null, p, area);
        // The length changed to 7 must be written back as "A 7".
        p.dataRecord[0].item[0].dataLen = 7;
        dlg.btnOK_actionPerformed(null);
        assertEquals("RECORD R\n  Nr A 7\nENDRECORD\n", area.getText());
    }

    /** FrameEditRecItem builds its radio groups from the Token tables and sums them back on OK. */
    @Test
    void itemDialogGivesBackEveryFormat() throws Exception {
        // One item for each format option, in varied order and combination.
        MacroParser p = compile("RECORD E\n  A1 A 13,RIGHTALIGN = \"x\"\n  N1 N 5,2,SIGNRIGHT,COMMA\n"
                + "  N2 N 5,ZEROFILL,SIGN,NOPOINT\n  N3 N 4,LEFTALIGN\n  D1 D MDY,YEAR2,SLASH\n  T1 T SECOND,NOSEP\nENDRECORD\n");
        MacroParser.DataRecord rec = p.dataRecord[0];
        String code = rec.toCode();
        // Opening FrameEditRecItem on each item and pressing OK without changes must leave every
        // item's code as it was compiled.
        for (int i = 0; i < rec.count; i++)
            new FrameEditRecItem(null, p, rec.item[i], null).btnOK_actionPerformed(null);
        assertEquals(code, rec.toCode());
        // Signed items keep negated lengths, -5 for N1, while N3 without a sign keeps 4.
        assertEquals(-5, rec.item[1].dataNum);
        assertEquals(4, rec.item[3].dataNum);
    }

    /**
     * displayChar is row-major with charX columns, so row y starts at index y*charX.
     */
    static String row(MobidaSimulator s, int y) {
        StringBuilder b = new StringBuilder();
        for (int x = 0; x < s.charX; x++)
            b.append((char) s.displayChar[y * s.charX + x]);
        return b.toString();
    }

    /** The shipped template: the wizard entries point at its title and a field, and it runs to its menu. */
    @Test
    void templateCompilesAndShowsItsFirstScreenInTheSimulator(@TempDir Path dir) throws Exception {
        // The shipped template, compiled into a .jmb file in the temporary directory for the
        // simulator to run.
        String src = new String(Files.readAllBytes(Path.of("templates/new/new.jmc")));
        File jmb = dir.resolve("new.jmb").toFile();
        MacroParser p = new MacroParser("new.jmc", src, new FileOutputStream(jmb), new TreeSet(), new PrintWriter(new StringWriter()));
        assertTrue(p.compile());
        // The wizard definition comes from the template's new.prj.
        MacroWizardDef wizard = new MacroWizardDef(new JProperties("", new File("templates/new/new.prj")), null);
        MacroWizardText title = (MacroWizardText) wizard.textList.get(0);
        // The title entry parses the source line at its row; that row must come after the last
        // record's ENDRECORD.
        title.parseValue(src.split("\n")[title.getRow(0)]);
        assertEquals("===Mobida Demo==", title.getValue());
        assertTrue(title.getRow(0) > p.dataRecord[p.recordCount - 1].lastLine);
        MacroWizardVar var = (MacroWizardVar) wizard.varList.get(0);
        // The first wizard variable must name an item defined in the compiled records.
        assertTrue(p.variableList.isDefined(var.recName, var.varName));

        // The simulator is a shared instance: it is stopped, its thread t awaited for up to 5 s,
        // and it is initialised only if that has not happened yet.
        UnitechPT600Simulator sim = UnitechPT600Simulator.getInstance();
        sim.stop();
        for (int i = 0; sim.t != null && i < 50; i++)
            Thread.sleep(100);
        if (sim.initializer == null)
            sim.initMobida();
        sim.start(jmb);
        try {
            // Waits up to 10 s for the menu's second entry to appear on row 3 before the screen is
            // read.
            for (int i = 0; !row(sim, 3).startsWith("2 Senden") && i < 100; i++)
                Thread.sleep(100);
            assertEquals("===Mobida Demo==", row(sim, 0).substring(0, 16));
            assertTrue(row(sim, 2).startsWith("1 Erfassen"));
            assertTrue(row(sim, 3).startsWith("2 Senden"));
        } finally {
            sim.stop();
        }
    }
}
