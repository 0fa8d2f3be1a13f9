/*
 * Parses a CSS-style length or percentage into a number and a unit, or wraps a given value and
 * unit, and converts the result to twips. Lengths parsed from text are stored already converted to
 * twips with unit NONE. Only percentages keep their bare number, and only the first constructor
 * can give EMU.
 */
package com.inet.docx.document.utilities;

import org.apache.poi.util.Units;

/**
 * A number with its unit.
 */
public class UnitNumber {

  /**
   * The units. NONE is twips.
   */
  public enum Unit {
    EMU, PERCENTAGE, NONE
  }

  private final double value;

  private final Unit unit;

  public UnitNumber(double value, Unit unit) {
    this.value = value;
    this.unit = unit;
  }

  /**
   * @param cssValue a CSS length such as "12pt" or "100px", or a percentage such as "50%"
   * @param twipsPerPixel the twips of a pixel or of a value without unit
   */
  public UnitNumber(String cssValue, double twipsPerPixel) {
    String css = cssValue.trim().toLowerCase();
    int end = css.length();
    // Trailing characters that are neither digits nor a point form the suffix, so "2.5cm" splits
    // into 2.5 and "cm".
    while (end > 0 && !Character.isDigit(css.charAt(end - 1)) && css.charAt(end - 1) != '.') {
      end--;
    }
    double number = Double.parseDouble(css.substring(0, end));
    String suffix = css.substring(end);
    unit = "%".equals(suffix) ? Unit.PERCENTAGE : Unit.NONE;
    switch (suffix) {
      case "pt":
        value = number * 20;
        break;
      case "in":
        value = number * 1440;
        break;
      case "cm":
        // There are 1440 twips per inch, so "2cm" gives about 1133.9 twips. The mm case divides by
        // ten more.
        value = number * 1440 / 2.54;
        break;
      case "mm":
        value = number * 144 / 2.54;
        break;
      case "pc":
        value = number * 240;
        break;
      case "%":
        value = number;
        break;
      default: // px or no unit
        value = number * twipsPerPixel;
    }
  }

  /**
   * @return the number in its unit
   */
  public double getValue() {
    return value;
  }

  public Unit getUnit() {
    return unit;
  }

  /**
   * @return the length in twips, for a unit other than PERCENTAGE
   */
  public double toTwips() {
    // Dividing EMU by Units.EMU_PER_DXA gives twips, and NONE is already twips.
    return unit == Unit.EMU ? value / Units.EMU_PER_DXA : value;
  }
}
