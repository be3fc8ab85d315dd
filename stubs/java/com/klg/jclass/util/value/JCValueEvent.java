// Small stand-in for KL Group's JClass com.klg.jclass.util.value.JCValueEvent, which no package
// registry serves: the change of a value model.
package com.klg.jclass.util.value;

import java.util.EventObject;

public class JCValueEvent extends EventObject {
  public JCValueEvent(Object source) {
    super(source);
  }
}
