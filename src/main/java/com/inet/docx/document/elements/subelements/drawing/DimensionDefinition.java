/*
 * A size that is either a fixed number of twips or a percentage of a page area. calculateValue
 * turns a percentage into twips for a given page and stores the result, so getValue returns that
 * result until the next calculation.
 */
package com.inet.docx.document.elements.subelements.drawing;

import com.inet.docx.document.utilities.UnitNumber;
import com.inet.docx.view.PageProperties;

/**
 * A width or height, absolute or relative to the page or margin.
 */
public class DimensionDefinition {

  private double value;

  /**
   * NaN marks a fixed size. Any other value is a percentage in which 50 means half.
   */
  private final double percent;

  private final String relativeFrom;

  private final boolean horizontal;

  /**
   * @param value the size in twips
   */
  public DimensionDefinition(double value) {
    // A fixed size; relativeFrom stays null and is never read because percent is NaN.
    this(value, Double.NaN, null, true);
  }

  /**
   * @param value a length, or a percentage of the margin area
   */
  public DimensionDefinition(UnitNumber value) {
    this(value, "margin", true);
  }

  /**
   * @param percent the percentage (50 = 50 %), or a length
   * @param relativeFrom what the percentage refers to: page, margin, leftMargin, insideMargin, ...
   * @param horizontal true for a width
   */
  public DimensionDefinition(UnitNumber percent, String relativeFrom, boolean horizontal) {
    // Example: 25 % gives value 0 and percent 25, while a length gives its twips and percent NaN.
    this(percent.getUnit() == UnitNumber.Unit.PERCENTAGE ? 0 : percent.toTwips(),
        percent.getUnit() == UnitNumber.Unit.PERCENTAGE ? percent.getValue() : Double.NaN, relativeFrom, horizontal);
  }

  private DimensionDefinition(double value, double percent, String relativeFrom, boolean horizontal) {
    this.value = value;
    this.percent = percent;
    this.relativeFrom = relativeFrom;
    this.horizontal = horizontal;
  }

  /**
   * @return the size in twips; a percentage gives its value on the page last calculated, 0 before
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
    if (!Double.isNaN(percent)) {
      // The size is taken horizontally for a width and vertically for a height. Example: 50 % of a
      // margin area 9360 wide gives 4680. A null relativeFrom means text, which is the first
      // column horizontally and a zero size vertically.
      value = percent / 100 * Anchor.getArea(Anchor.getReference(relativeFrom, !horizontal), pageProperties, !horizontal, oddPage, 0)[1];
    }
    return value;
  }
}
