package com.inet.docx.document.utilities;

/**
 * A number with its unit.
 */
public class UnitNumber {

  /**
   * The units.
   */
  public enum Unit {
    EMU, PERCENTAGE, NONE
  }

  public UnitNumber(double value, Unit unit) {
    throw new UnsupportedOperationException();
  }

  /**
   * @param cssValue a CSS length such as "12pt" or "100px"
   * @param twipsPerPixel the twips of a pixel or of a value without unit
   */
  public UnitNumber(String cssValue, double twipsPerPixel) {
    throw new UnsupportedOperationException();
  }
}
