// Small stand-in for KL Group's JClass com.klg.jclass.util.value.MutableValueModel, which no
// package registry serves: holds one value and tells its listeners of each change.
package com.klg.jclass.util.value;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MutableValueModel {
  private final List<JCValueListener> listeners = new ArrayList<>();
  private Object value;

  public MutableValueModel(Class valueClass, Object value) {
    this.value = value;
  }

  public void addValueListener(JCValueListener l) {
    listeners.add(l);
  }

  public Object getValue() {
    return value;
  }

  public void setValue(Object value) {
    if (Objects.equals(this.value, value)) return;
    JCValueEvent e = new JCValueEvent(this);
    for (JCValueListener l : new ArrayList<>(listeners)) l.valueChanging(e);
    this.value = value;
    for (JCValueListener l : new ArrayList<>(listeners)) l.valueChanged(e);
  }
}
