// Stand-in for JBuilder's jbcl com.borland.jbcl.layout.XYConstraints, written from this project's call sites; not the original.
package com.borland.jbcl.layout;

/**
 * Place of a component in an XYLayout: x, y, width, height in pixels.
 * A width or height of -1 (or less) means the component's preferred one.
 */
public class XYConstraints {
  int x, y, width, height;

  public XYConstraints(int x, int y, int width, int height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }
}
