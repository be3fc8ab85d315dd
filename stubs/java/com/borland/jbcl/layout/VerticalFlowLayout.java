// Small stand-in for JBuilder's com.borland.jbcl.layout.VerticalFlowLayout, which no package
// registry serves: the components one under the other, each at its preferred height and the
// container's width. It keeps no state per container, so one instance may serve several.
package com.borland.jbcl.layout;

import java.awt.*;

public class VerticalFlowLayout implements LayoutManager {
  private int hgap = 5, vgap = 5;

  public void setHgap(int hgap) {
    this.hgap = hgap;
  }

  public void setVgap(int vgap) {
    this.vgap = vgap;
  }

  public void addLayoutComponent(String name, Component comp) {
  }

  public void removeLayoutComponent(Component comp) {
  }

  public void layoutContainer(Container parent) {
    Insets in = parent.getInsets();
    int w = parent.getWidth() - in.left - in.right - 2 * hgap;
    int y = in.top + vgap;
    for (Component comp : parent.getComponents()) {
      if (!comp.isVisible()) continue;
      int h = comp.getPreferredSize().height;
      comp.setBounds(in.left + hgap, y, w, h);
      y += h + vgap;
    }
  }

  public Dimension preferredLayoutSize(Container parent) {
    Insets in = parent.getInsets();
    int w = 0, h = vgap;
    for (Component comp : parent.getComponents()) {
      if (!comp.isVisible()) continue;
      Dimension d = comp.getPreferredSize();
      w = Math.max(w, d.width);
      h += d.height + vgap;
    }
    return new Dimension(in.left + w + 2 * hgap + in.right, in.top + h + in.bottom);
  }

  public Dimension minimumLayoutSize(Container parent) {
    return preferredLayoutSize(parent);
  }
}
