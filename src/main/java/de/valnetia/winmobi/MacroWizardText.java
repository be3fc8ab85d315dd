/*
 * Describes one free-text field: its description, its maximum length, its current value and the
 * (row, field) positions where it appears in the macro source. The constructor parses an ini line
 * of the form description,maxLength,row,pos,row,pos,... parseValue reads the value from a source
 * line, setValue and getValue handle its quoting, and replaceValue splices it back into a line.
 */
package de.valnetia.winmobi;

import de.valnetia.util.StringParser;

import java.util.ArrayList;

/**
 * Enthält eine Liste mit Pos-Objekten, die zu einem Freifeld gehören
 */
public class MacroWizardText {

	String description;
	String value;
	int maxLength;

	private class Pos {
		int row;
		int pos;

		public Pos(int row, int pos) {
			this.row = row;
			this.pos = pos;
		}
	}

	private ArrayList posList = new ArrayList();

	public MacroWizardText(String iniLine) {
		StringParser stringParser = new StringParser(iniLine, ',');
		description = stringParser.getString(0);
		maxLength = stringParser.getInt(1);
		int i = 0;

		while (true) {
			// A missing field yields -1, so the loop stops at the first absent or incomplete pair.
			int row = stringParser.getInt(2 + i, -1);
			int pos = stringParser.getInt(3 + i, -1);
			if (row < 0)
				break;
			if (pos < 0)
				break;
			posList.add(new Pos(row, pos));

			i += 2;
		}

		// i counts the parsed fields, so i == 0 means no pair was read; a blank description marks
		// the entry for MacroWizardDef to drop.
		if ((maxLength == 0) || (i == 0))
			description = "";
	}

	public int getPosSize() {
		return posList.size();
	}

	public int getRow(int index) {
		return ((Pos) posList.get(index)).row;
	}

	public int getPos(int index) {
		return ((Pos) posList.get(index)).pos;
	}

	public String toString() {
		return description + " (" + value + ")";
	}

	/**
	 * Updates the row indexes, after text is added or deleted in front of the row.
	 * 
	 * @param offset Offset.
	 */
	public void updateRow(int offset) {
		for (int i = 0; i < getPosSize(); i++)
			((Pos) posList.get(i)).row += offset;
	}

	public String replaceValue(String line, int index) {
		StringParser stringParser = new StringParser(line, ',', true);
		int start = stringParser.getStart(getPos(index));
		int end = stringParser.getEnd(getPos(index));

		return line.substring(0, start) + value + line.substring(end);
	}

	public void parseValue(String line) {
		StringParser stringParser = new StringParser(line, ',', true);
		value = stringParser.getString(getPos(0));
	}

	public void setValue(String newValue) {
		// When the stored value is wrapped in quotes, the new one is wrapped too. A new value
		// containing a double quote gets single quotes, with its single quotes turned into double
		// ones; otherwise it gets double quotes. For example, say "hi" becomes 'say "hi"'.
		if (value.length() > 1) {
			if (((value.charAt(0) == '"') && (value.charAt(value.length() - 1) == '"')) || ((value.charAt(0) == '\'') && (value.charAt(value.length() - 1) == '\''))) {
				if (newValue.indexOf('"') >= 0)
					value = '\'' + newValue.replace('\'', '"') + '\'';
				else
					value = '"' + newValue.replace('"', '\'') + '"';
			}
			else
				value = newValue;
		}
		else
			value = newValue;
	}

	public String getValue() {
		if (value.length() > 1) {
			if (((value.charAt(0) == '"') && (value.charAt(value.length() - 1) == '"')) || ((value.charAt(0) == '\'') && (value.charAt(value.length() - 1) == '\''))) {
				return value.substring(1, value.length() - 1);
			}
		}
		return value;
	}

}
