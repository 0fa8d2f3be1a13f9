/*
 * A rectangle to lay an element into, with a flag telling the layouter that nothing stands before
 * it on its page; TableLayouter uses the flag to place an overflowing first row.
 */
package com.inet.docx.layout;

import java.awt.geom.Rectangle2D;

/**
 * A free area to lay out into, in twips.
 */
public class LayoutArea extends Rectangle2D.Double {

  private final boolean firstAreaOnPage;

  public LayoutArea(double x, double y, double width, double height, boolean firstAreaOnPage) {
    super(x, y, width, height);
    this.firstAreaOnPage = firstAreaOnPage;
  }

  /**
   * @return true if this is the first area on its page
   */
  public boolean isFistAreaOnPage() {
    return firstAreaOnPage;
  }
}
