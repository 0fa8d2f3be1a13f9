package com.inet.docx.layout;

import com.inet.docx.document.elements.subelements.Drawing;
import com.inet.docx.view.AreaObjects;

/**
 * The floating drawings registered for a page.
 */
public class AnchorManager {

  /**
   * @param drawing the drawing
   * @return true if the drawing was newly registered
   */
  public boolean addAnchoredElement(Drawing drawing) {
    throw new UnsupportedOperationException();
  }

  /**
   * Adds all registered drawings to the collector.
   * @param collector the collector
   */
  public void getElements(AreaObjects collector) {
    throw new UnsupportedOperationException();
  }
}
