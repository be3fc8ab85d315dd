// Small stand-in for JBuilder's com.borland.jbcl.layout.XYConstraints, which no package registry
// serves: the position and size of one component in an XYLayout (-1 = its preferred width/height).
package com.borland.jbcl.layout;

public class XYConstraints {
  int x, y, width, height;

  public XYConstraints(int x, int y, int width, int height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }
}
