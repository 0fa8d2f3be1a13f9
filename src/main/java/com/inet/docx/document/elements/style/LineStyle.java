/*
 * Names the stroke patterns that borders, underlines and shape outlines share. getStyle maps both
 * WordprocessingML values and DrawingML dash tokens onto these constants, and getLineCount tells
 * how many parallel strokes a constant draws.
 */
package com.inet.docx.document.elements.style;

/**
 * The style of a line: border, underline or shape outline.
 */
public enum LineStyle {
  NIL, NONE, SINGLE, DOUBLE, TRIPLE, DOTTED, DASHED, LONG_DASHED, DOT_DASH, DOT_DOT_DASH, WAVE, DOUBLE_WAVE;

  /**
   * @return the number of parallel strokes of the line, 0 for none
   */
  public int getLineCount() {
    // For example, "thinThickSmallGap" maps to DOUBLE and so draws 2 strokes, while WAVE draws 1.
    return this == NIL || this == NONE ? 0 : this == TRIPLE ? 3 : this == DOUBLE || this == DOUBLE_WAVE ? 2 : 1;
  }

  /**
   * @param style a DrawingML prstDash token, or "" for none, or a w:val of a border or underline
   * @return the line style, SINGLE for "" and for values without an own style (thick, art borders ...)
   */
  public static LineStyle getStyle(String style) {
    // A null value throws a NullPointerException from the switch. Only the pattern is kept, so
    // weight and gap variants fall together: "dashedHeavy" and "dashSmallGap" both give DASHED.
    // "single", "solid" and any unknown value give SINGLE.
    switch (style) {
      case "nil":
        return NIL;
      case "none":
        return NONE;
      case "double":
      case "thinThickSmallGap":
      case "thickThinSmallGap":
      case "thinThickMediumGap":
      case "thickThinMediumGap":
      case "thinThickLargeGap":
      case "thickThinLargeGap":
        return DOUBLE;
      case "triple":
      case "thinThickThinSmallGap":
      case "thinThickThinMediumGap":
      case "thinThickThinLargeGap":
        return TRIPLE;
      case "dot":
      case "sysDot":
      case "dotted":
      case "dottedHeavy":
        return DOTTED;
      case "dash":
      case "sysDash":
      case "dashed":
      case "dashedHeavy":
      case "dashSmallGap":
        return DASHED;
      case "lgDash":
      case "dashLong":
      case "dashLongHeavy":
        return LONG_DASHED;
      case "dashDot":
      case "lgDashDot":
      case "sysDashDot":
      case "dotDash":
      case "dashDotHeavy":
      case "dashDotStroked":
        return DOT_DASH;
      case "lgDashDotDot":
      case "sysDashDotDot":
      case "dotDotDash":
      case "dashDotDotHeavy":
        return DOT_DOT_DASH;
      case "wave":
      case "wavyHeavy":
        return WAVE;
      case "doubleWave":
      case "wavyDouble":
        return DOUBLE_WAVE;
      default:
        return SINGLE;
    }
  }
}
