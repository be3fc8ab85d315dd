// Small stand-in for KL Group's JClass com.klg.jclass.field.validate.JCIntegerValidator, which no
// package registry serves: the bounds (min, max) and step of an integer JCSpinField, kept as the
// spinner's number model. Only min, max and increment of the constructor's arguments are used.
package com.klg.jclass.field.validate;

import javax.swing.SpinnerNumberModel;

public class JCIntegerValidator extends SpinnerNumberModel {
  public JCIntegerValidator(Object a1, Integer min, Integer max, Object a4, boolean a5, Object a6,
                            Integer increment, String format, boolean a9, boolean a10, boolean a11,
                            Object a12, Integer a13) {
    super(min, min, max, increment);
  }

  public void setMax(int max) {
    setMaximum(max);
  }
}
