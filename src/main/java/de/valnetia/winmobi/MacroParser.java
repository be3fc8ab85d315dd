package de.valnetia.winmobi;

import java.util.ResourceBundle;

/**
 * Compiles the macro source (.jmc) into the binary (.jmb) that the simulators run and the patchers
 * write into the terminal's runtime. The language and the binary are described in
 * macro-language.md.
 */
public class MacroParser {

   static ResourceBundle res = ResourceBundle.getBundle("de.valnetia.winmobi.Res");

   /**
    * A record definition: its items in order, and at run time the line built from them.
    */
   public static class DataRecord {
      public int          recordNr;
      public String       recordBez = "";
      public String       orgBez;
      public int          firstLine, lastLine;
      public int          count;
      public DataItem[]   item      = new DataItem[20];
      public int          length;
      public StringBuffer dataBuf   = new StringBuffer();
   }

   /**
    * One item of a record: type A, N, D, T or C, its format byte and, at run time, its value.
    */
   public static class DataItem {
      public int          recordNr, itemNr;
      public String       itemBez = "";
      public String       orgBez;
      public byte         dataTyp, dataFormat;
      public int          dataLen, dataNum, dataFrac;
      public StringBuffer dataStr = new StringBuffer();
   }
}
