package com.inet.docx.document.elements.subelements.drawing;

import com.inet.docx.document.utilities.UnitNumber;
import com.inet.docx.view.PageProperties;

/**
 * A width or height, absolute or relative to the page or margin.
 */
public class DimensionDefinition {

  private final double value;

  /**
   * @param value the size in twips
   */
  public DimensionDefinition(double value) {
    this.value = value;
  }

  public DimensionDefinition(UnitNumber value) {
    throw new UnsupportedOperationException();
  }

  public DimensionDefinition(UnitNumber percent, String relativeFrom, boolean horizontal) {
    throw new UnsupportedOperationException();
  }

  /**
   * @return the size in twips
   */
  public double getValue() {
    return value;
  }

  /**
   * @param pageProperties the page
   * @param oddPage true on an odd page
   * @return the size in twips on the given page
   */
  public double calculateValue(PageProperties pageProperties, boolean oddPage) {
    return value;
  }
}
