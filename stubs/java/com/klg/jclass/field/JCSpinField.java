// Small stand-in for KL Group's JClass com.klg.jclass.field.JCSpinField, which no package registry
// serves: an integer spinner within the min and max of its JCIntegerValidator; each change of its
// value goes to its MutableValueModel, which tells the value listeners.
package com.klg.jclass.field;

import com.klg.jclass.field.validate.JCIntegerValidator;
import com.klg.jclass.util.value.JCValueListener;
import com.klg.jclass.util.value.MutableValueModel;
import javax.swing.JSpinner;

public class JCSpinField extends JSpinner {
  private DataProperties dataProperties;

  public JCSpinField() {
    addChangeListener(e -> {
      if (dataProperties != null) dataProperties.valueModel.setValue(getValue());
    });
  }

  public void setDataProperties(DataProperties dataProperties) {
    Object value = dataProperties.valueModel.getValue();
    if (value != null) dataProperties.validator.setValue(value);
    this.dataProperties = dataProperties;
    setModel(dataProperties.validator);
  }

  public void addValueListener(JCValueListener l) {
    getValueModel().addValueListener(l);
  }

  public JCIntegerValidator getValidator() {
    return dataProperties.validator;
  }

  public MutableValueModel getValueModel() {
    return dataProperties.valueModel;
  }
}
