// Small stand-in for KL Group's JClass com.klg.jclass.field.DataProperties, which no package
// registry serves: the validator and value model of a JCSpinField.
package com.klg.jclass.field;

import com.klg.jclass.field.validate.JCIntegerValidator;
import com.klg.jclass.util.value.MutableValueModel;

public class DataProperties {
  JCIntegerValidator validator;
  MutableValueModel valueModel;

  public DataProperties(JCIntegerValidator validator, MutableValueModel valueModel, JCInvalidInfo invalidInfo) {
    this.validator = validator;
    this.valueModel = valueModel;
  }
}
