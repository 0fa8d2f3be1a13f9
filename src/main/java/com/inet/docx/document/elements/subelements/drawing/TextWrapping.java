/*
 * Lists the wrapping modes of a drawing, with a nested enum for the sides on which text may flow.
 */
package com.inet.docx.document.elements.subelements.drawing;

/**
 * How text flows around a drawing.
 */
public enum TextWrapping {
  NONE, NONEONTOP, POLYGON, THROUGH, TIGHT, SQUARE, TOPANDBOTTOM;

  /**
   * The side of a drawing where text flows.
   */
  public enum Side {
    BOTHSIDE, LEFT, RIGHT
  }
}
