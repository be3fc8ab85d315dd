/*
 * Splits one line into delimiter-separated fields when it is built, keeping each field's text with
 * its start and end offset in the line, and then serves the fields by index as strings, ints,
 * longs or booleans. Blanks around unquoted fields are dropped, while single- or double-quoted
 * fields keep their inner text as is.
 */
package de.valnetia.util;

import java.util.ArrayList;

public class StringParser {
	
	public class PosStr {
		String str;
		int start;
		int end;
		public PosStr(String str, int start, int end) {
			this.str = str;
			this.start = start;
			// The end is never before the start; a smaller end is replaced by the start.
			this.end = start>end ? start:end;
		}
		
		public String toString() {
			return str;
		}
	}
	
	String line;
	char delimiter;
	boolean includeQuotes;
	
	ArrayList list = new ArrayList();

	public StringParser(String line, char delimiter) {
		this(line, delimiter, false);
	}

	public StringParser(String line, char delimiter, boolean includeQuotes) {
		this.line = line;
		this.delimiter = delimiter;
		this.includeQuotes = includeQuotes;
		parse();
	}

	/**
	 * Treats space and every control character below it as blank.
	 */
	private boolean isBlank(char c) {
		return c<=' ' || "".indexOf(c)>=0;
	}

	private void parse() {
		int start = line.length();
		String quote = "";
		// States: 0 between fields, 1 inside an unquoted field, 2 inside double quotes, 3 inside
		// single quotes, 4 after a closed field, skipping up to the next delimiter.
		int state = 0;
		StringBuffer curStr = new StringBuffer();
			
		for(int i=0;i<line.length();i++) {
			char c = line.charAt(i);
			if (state == 0) {
				// A delimiter met between fields records an empty field, so "a,,b" yields "a", ""
				// and "b".
				if (c==delimiter) {
					// Leerstring speichern
					list.add(new PosStr(curStr.toString(), i, i));
					curStr = new StringBuffer();
				} else
				if (c=='"') {
					if (includeQuotes) quote = "\"";
					state = 2;
					start = i;
				} else
				if (c=='\'') {
					if (includeQuotes) quote = "'";
					state = 3;
					start = i;
				} else
				if (!isBlank(c)) {
					curStr.append(c);
					state = 1;
					start = i;
				}
			} else
			if (state == 1) {
				if (c==delimiter || isBlank(c)) {
					list.add(new PosStr(curStr.toString().trim(), start, i));
					curStr = new StringBuffer();
					// a blank before the next delimiter ends the token like the delimiter does
					state = c!=delimiter && line.substring(i).trim().indexOf(delimiter)==0 ? 4 : 0;
				} else {
					curStr.append(c);
				}
			} else
			if (state == 2) {
				if (c=='"') {
					// The end lies one past the closing quote; with includeQuotes the quote
					// character is put back around the text.
					list.add(new PosStr(quote + curStr.toString() + quote, start, i+1));
					curStr = new StringBuffer();
					// Any text between a closing quote and the next delimiter is ignored.
					state = 4;
				} else {
					curStr.append(c);
				}
			} else
			if (state == 3) {
				if (c=='\'') {
					list.add(new PosStr(quote + curStr.toString() + quote, start, i+1));
					curStr = new StringBuffer();
					state = 4;
				} else {
					curStr.append(c);
				}
			} else
			if (state == 4) {
				if (c==delimiter) {
					state = 0;
				}
			}
		}
		// A field still open at the end of the line runs to the line's end, even an unclosed
		// quote. An empty trailing field is not added, so "a," yields one field while ",a" yields
		// two.
		if (curStr.length()>0) {
			if (state==1) {
				list.add(new PosStr(curStr.toString().trim(), start, line.length()));
			}
			if (state==2) {
				list.add(new PosStr(quote + curStr.toString() + quote, start, line.length()));
			}
			if (state==3) {
				list.add(new PosStr(quote + curStr.toString() + quote, start, line.length()));
			}
		}
	}

	public String getString(int pos) {
		return getString(pos, "");
	}

	public String getString(int pos, String def) {
		// An index beyond the last field gives the default.
		return (pos < list.size()) ? list.get(pos).toString():def;
	}

	public int getInt(int pos) {
		return getInt(pos, 0);
	}

	public int getInt(int pos, int def) {
		try {
			// Text that is not a valid number also falls back to the default.
			return (pos<list.size()) ? Integer.parseInt(list.get(pos).toString()):def; 
		} catch(NumberFormatException ex) {
			return def;
		}
	}
	
	public long getLong(int pos) {
		return getLong(pos, 0);
	}

	public long getLong(int pos, long def) {
		try {
			return (pos<list.size()) ? Long.parseLong(list.get(pos).toString()):def; 
		} catch(NumberFormatException ex) {
			return def;
		}
	}

	public boolean getBoolean(int pos) {
		return getBoolean(pos, false);
	}

	public boolean getBoolean(int pos, boolean def) {
		return (pos<list.size()) ?(list.get(pos).toString().length()>0 && "".indexOf(list.get(pos).toString().charAt(0))>=0) :def;
	}

	public int getStart(int pos) {
		// Both offset getters answer -1 for an index beyond the last field.
		return (pos<list.size()) ? ((PosStr)list.get(pos)).start : -1;
	}

	public int getEnd(int pos) {
		return (pos<list.size()) ? ((PosStr)list.get(pos)).end : -1;
	}
	
}
