/*
 * Describes one free variable parsed from an ini line of the form
 * description,recName,varName,maxLength. The description is blanked unless the entry has a record
 * name and either a variable name or a positive length.
 */
package de.valnetia.winmobi;

import de.valnetia.util.StringParser;

/**
 * Beschreibt eine Freivariable mit Record- und Variablennamen.
 */
public class MacroWizardVar {

  String description;

  String recName;

  String varName;

  int maxLength;

  public MacroWizardVar(String iniLine) {
    StringParser stringParser = new StringParser(iniLine, ',');
    description = stringParser.getString(0);
    recName = stringParser.getString(1);
    varName = stringParser.getString(2);
    maxLength = stringParser.getInt(3);

    if ((recName.length() == 0) || ((varName.length() == 0) && (maxLength < 1)))
      description = "";
  }

  public String toString() {
    return description;
  }

}
