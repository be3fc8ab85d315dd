/*
 * Holds the free-text and free-variable definitions read from a project's properties and applies
 * the free-text ones to the macro source. The constructor parses the numbered FreiText and FreiVar
 * entries. loadText then reads the source into a text area and pulls each field's current value,
 * and replaceText writes the edited values back into the same rows. updateRows shifts the stored
 * rows after lines are inserted or removed above them. loadText must run before replaceText or
 * updateRows, since both use the text area it creates.
 */
package de.valnetia.winmobi;

import de.valnetia.util.JProperties;

import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;

/**
 * Enthält die Freitext- und Freivariablen-Definitionen eines Makroprojektes.
 */
public class MacroWizardDef {

	ArrayList textList = new ArrayList();

	ArrayList varList = new ArrayList();

	MacroProject macroProject;

	JTextArea text;

	int rows;

	public MacroWizardDef(JProperties properties, MacroProject macroProject) {
		this.macroProject = macroProject;

		int i = 0;

		// Entries are read from index 0 upward and the first empty one ends the scan, so a gap in
		// the numbering hides every later entry.
		while (true) {
			String iniLine = properties.get("FreiText" + i, "");
			if (iniLine.length() == 0)
				break;
			MacroWizardText macroWizardText = new MacroWizardText(iniLine);
			// MacroWizardText clears its description when the length is 0 or no row/position pair
			// was given, so such entries are skipped while the index still advances.
			if (macroWizardText.description.length() != 0)
				textList.add(macroWizardText);
			++i;
		}

		i = 0;

		while (true) {
			String iniLine = properties.get("FreiVar" + i, "");
			if (iniLine.length() == 0)
				break;
			MacroWizardVar macroWizardVar = new MacroWizardVar(iniLine);
			if (macroWizardVar.description.length() != 0)
				varList.add(macroWizardVar);
			++i;
		}
	}

	/**
	 * Liefer eine MacroWizardVar zurück, die mit dem Recordnamen und mit dem
	 * Variablennamen übereinstimmt.
	 * 
	 * @param recName Name des Datenrecords.
	 * @param varName Name der Variablen.
	 * @return MacroWizardVar
	 */
	public MacroWizardVar getMacroWizardVar(String recName, String varName) {
		// Matching ignores case on both names; the first match is returned, or null when none
		// fits.
		MacroWizardVar macroWizardVar = null;
		for (int i = 0; i < varList.size(); i++) {
			macroWizardVar = (MacroWizardVar) varList.get(i);
			if (macroWizardVar.recName.equalsIgnoreCase(recName) && macroWizardVar.varName.equalsIgnoreCase(varName))
				break;
			macroWizardVar = null;
		}

		return macroWizardVar;
	}

	public void loadText() throws BadLocationException, IOException {
		if (textList.size() > 0) {
			text = new JTextArea(macroProject.loadMacroSource());
			for (int i = 0; i < textList.size(); i++) {
				MacroWizardText macroWizardText = (MacroWizardText) textList.get(i);
				for (int j = 0; j < macroWizardText.getPosSize(); j++) {
					int lineStart = text.getLineStartOffset(macroWizardText.getRow(j));
					int lineLength = text.getLineEndOffset(macroWizardText.getRow(j)) - lineStart;

					String line = text.getText(lineStart, lineLength);
					macroWizardText.parseValue(line);
				}
			}
			// The line count is kept so that updateRows can measure how many lines were added or
			// removed.
			rows = text.getLineCount();
		}
	}

	public void replaceText() {
		for (int i = 0; i < textList.size(); i++) {
			MacroWizardText macroWizardText = (MacroWizardText) textList.get(i);
			for (int j = 0; j < macroWizardText.getPosSize(); j++) {
				try {
					int lineStart = text.getLineStartOffset(macroWizardText.getRow(j));
					int lineLength = text.getLineEndOffset(macroWizardText.getRow(j)) - lineStart;

					String line = text.getText(lineStart, lineLength);
					text.replaceRange(macroWizardText.replaceValue(line, j), lineStart, lineStart + lineLength);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Updates the row indexes, after text is added or deleted in front of the row.
	 */
	public void updateRows() {
		int oldRows = rows;
		rows = text.getLineCount();
		// For example, 40 lines before and 42 now give an offset of 2, which is added to every
		// stored row.
		int offset = rows - oldRows;

		for (int i = 0; i < textList.size(); i++) {
			MacroWizardText macroWizardText = (MacroWizardText) textList.get(i);
			macroWizardText.updateRow(offset);
		}
	}

}
