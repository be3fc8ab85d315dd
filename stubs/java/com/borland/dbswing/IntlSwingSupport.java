// Small stand-in for JBuilder's com.borland.dbswing.IntlSwingSupport, which no package registry
// serves: Swing's own texts (option pane buttons, file chooser) follow the given locale.
package com.borland.dbswing;

import java.util.Locale;
import javax.swing.JComponent;
import javax.swing.UIManager;

public class IntlSwingSupport {
  public void setLocale(Locale locale) {
    JComponent.setDefaultLocale(locale);
    UIManager.getDefaults().setDefaultLocale(locale);
  }
}
