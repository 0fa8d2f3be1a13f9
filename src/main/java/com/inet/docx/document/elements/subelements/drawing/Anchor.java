package com.inet.docx.document.elements.subelements.drawing;

import com.inet.docx.document.elements.style.Spacing;
import com.inet.docx.view.PageProperties;
import com.inet.docx.view.drawing.BorderLineExternalWidths;

/**
 * The position of a floating object in one direction: what it is relative to, its alignment and
 * offset in twips.
 */
public class Anchor {

  /**
   * What the position is relative to.
   */
  public enum Reference {
    page, margin, column, paragraph, line, character
  }

  /**
   * The alignment relative to the reference.
   */
  public enum Align {
    absolute, left, center, right, inside, outside, top, bottom
  }

  /**
   * The position of a line in its paragraph.
   */
  public enum LinePosition {
    FIRST, MIDDLE, LAST, SINGLE;

    public static LinePosition getLinePosition(boolean firstLine, boolean lastLine) {
      throw new UnsupportedOperationException();
    }
  }

  public Anchor(Reference reference, Align align, double offset, boolean percentage, boolean vertical) {
    throw new UnsupportedOperationException();
  }

  public Anchor(String reference, String align, double offset, boolean percentage, boolean vertical) {
    throw new UnsupportedOperationException();
  }

  public double getPositionValue(PageProperties pageProperties, double extent, double currentPos, boolean oddPage, BorderLineExternalWidths borderWidths) {
    throw new UnsupportedOperationException();
  }

  public double calculateVerticalOffsetForElementAnchoredToLine(double lineHeight, Spacing spacing, LinePosition linePosition, double drawingHeight, double borderLineWidth, boolean oddPage) {
    throw new UnsupportedOperationException();
  }
}
