// Small stand-in for KL Group's JClass com.klg.jclass.util.value.JCValueListener, which no package
// registry serves: told of each change of a value model.
package com.klg.jclass.util.value;

import java.util.EventListener;

public interface JCValueListener extends EventListener {
  void valueChanging(JCValueEvent e);

  void valueChanged(JCValueEvent e);
}
