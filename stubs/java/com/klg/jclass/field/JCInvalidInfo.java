// Small stand-in for KL Group's JClass com.klg.jclass.field.JCInvalidInfo, which no package
// registry serves: how a field shows an invalid entry; this stand-in ignores it (the spinner
// accepts no value outside its bounds).
package com.klg.jclass.field;

import java.awt.Color;

public class JCInvalidInfo {
  public JCInvalidInfo(boolean beep, int policy, Color foreground, Color background) {
  }
}
