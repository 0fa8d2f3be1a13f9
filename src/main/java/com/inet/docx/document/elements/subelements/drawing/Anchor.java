/*
 * An Anchor places a floating object along one axis. Tokens from DrawingML, VML or frame
 * properties are mapped to a Reference and an Align. getArea turns the reference into a start and
 * a size on the page. getPositionValue then applies the alignment, the offset and the border
 * widths to give the object's page coordinate. Objects aligned to a line are handled apart:
 * calculateVerticalOffsetForElementAnchoredToLine gives their offset inside the line, and
 * getPositionValue then returns the layout position unchanged.
 */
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
    page, margin, column, paragraph, line, character, leftMargin, rightMargin, topMargin, bottomMargin, insideMargin, outsideMargin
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
      // Example: firstLine and lastLine both true give SINGLE; both false give MIDDLE.
      return firstLine ? (lastLine ? SINGLE : FIRST) : (lastLine ? LAST : MIDDLE);
    }
  }

  private final Reference reference;

  private final Align align;

  private final double offset;

  private final boolean percentage;

  /**
   * Decides which page dimension and margins are used, what "text" refers to, and whether the line
   * case applies.
   */
  private final boolean vertical;

  /**
   * @param reference what the position is relative to
   * @param align the alignment
   * @param offset the offset in twips, or in 1/1000 % of the reference's size when percentage is set
   * @param percentage true for a percentage offset
   * @param vertical true for the vertical position
   */
  public Anchor(Reference reference, Align align, double offset, boolean percentage, boolean vertical) {
    this.reference = reference;
    this.align = align;
    this.offset = offset;
    this.percentage = percentage;
    this.vertical = vertical;
  }

  /**
   * @param reference a DrawingML relativeFrom, VML mso-position-...-relative or framePr anchor token
   * @param align a DrawingML, VML or framePr alignment token, or "absolute"
   */
  public Anchor(String reference, String align, double offset, boolean percentage, boolean vertical) {
    // A null align or "inline" means absolute. Any other token must equal the name of an Align
    // constant, or valueOf throws IllegalArgumentException.
    this(getReference(reference, vertical), align == null || "inline".equals(align) ? Align.absolute : Align.valueOf(align), offset, percentage,
        vertical);
  }

  /**
   * @param token a reference token, null for the text
   * @param vertical true for the vertical direction
   * @return the reference
   */
  static Reference getReference(String token, boolean vertical) {
    if (token == null) {
      token = "text";
    }
    switch (token) {
      case "text":
        // Text stands for the paragraph vertically and for the column horizontally.
        return vertical ? Reference.paragraph : Reference.column;
      case "char":
        return Reference.character;
      case "left-margin-area":
        return Reference.leftMargin;
      case "right-margin-area":
        return Reference.rightMargin;
      case "top-margin-area":
        return Reference.topMargin;
      case "bottom-margin-area":
        return Reference.bottomMargin;
      case "inner-margin-area":
        return Reference.insideMargin;
      case "outer-margin-area":
        return Reference.outsideMargin;
      default:
        // Tokens such as "page", "margin" or "line" match constant names directly; an unknown
        // token throws IllegalArgumentException.
        return Reference.valueOf(token);
    }
  }

  /**
   * The area a reference stands for in one direction. Inside is the left or top margin on odd
   * pages, the right or bottom one on even pages.
   * @param currentPos the position in the text, for column, paragraph, line and character
   * @return the start and the size in twips
   */
  static double[] getArea(Reference reference, PageProperties page, boolean vertical, boolean oddPage, double currentPos) {
    // All three values are read per axis: height with top and bottom margins vertically, width
    // with left and right margins horizontally.
    double size = vertical ? page.getPageHeight() : page.getPageWidth();
    double before = vertical ? page.getMarginTop() : page.getMarginLeft();
    double after = vertical ? page.getMarginBottom() : page.getMarginRight();
    switch (reference) {
      case page:
        return new double[] { 0, size };
      case leftMargin:
      case topMargin:
        return new double[] { 0, before };
      case rightMargin:
      case bottomMargin:
        // Example: a page width of 12240 with a right margin of 1440 gives {10800, 1440}.
        return new double[] { size - after, after };
      case insideMargin:
        return oddPage ? new double[] { 0, before } : new double[] { size - after, after };
      case outsideMargin:
        return oddPage ? new double[] { size - after, after } : new double[] { 0, before };
      case column:
        if (!vertical) {
          // the column holding the current position
          int i = 0;
          double start = before;
          // Columns are walked from the left margin, and the last column takes every position
          // beyond the others, so i stays inside the column count. Example: margin 1440 with two
          // 4000-wide columns and 720 spacing; position 7000 is at or past 1440 + 4720 = 6160, so
          // {6160, 4000} is returned.
          while (i < page.getColumnCount() - 1 && currentPos >= start + page.getColumnWidth(i) + page.getColumnSpace(i)) {
            start += page.getColumnWidth(i) + page.getColumnSpace(i++);
          }
          return new double[] { start, page.getColumnWidth(i) };
        }
        // vertically a column is the margin area
      case margin:
        // Example: a page height of 15840 with margins of 1440 each gives {1440, 12960}.
        return new double[] { before, size - before - after };
      default:
        // Paragraph, line and character refer to the layout position itself, with no size, so a
        // centred object sits at currentPos minus half its extent.
        return new double[] { currentPos, 0 };
    }
  }

  /**
   * @return the alignment with inside and outside resolved for the page
   */
  private Align getAlign(boolean oddPage) {
    switch (align) {
      case inside:
        return oddPage ? Align.left : Align.right;
      case outside:
        return oddPage ? Align.right : Align.left;
      default:
        return align;
    }
  }

  /**
   * @param pageProperties the page
   * @param extent the size of the object in this direction
   * @param currentPos the position the layout gave the object
   * @param oddPage true on an odd page
   * @param borderWidths how far the object's border stands out, may be null
   * @return the position on the page in twips
   */
  public double getPositionValue(PageProperties pageProperties, double extent, double currentPos, boolean oddPage, BorderLineExternalWidths borderWidths) {
    if (vertical && reference == Reference.line && align != Align.absolute) {
      // already moved by calculateVerticalOffsetForElementAnchoredToLine
      return currentPos;
    }
    double[] area = getArea(reference, pageProperties, vertical, oddPage, currentPos);
    // A percentage offset is in thousandths of a percent: 50000 of a 12000 twip area gives 6000.
    double off = percentage ? offset / 100000 * area[1] : offset;
    // Border widths push left- or top-aligned objects inward from the start and right- or
    // bottom-aligned ones inward from the end, so the border stays inside the area. Absolute and
    // centred positions ignore them.
    double before = borderWidths == null ? 0 : vertical ? borderWidths.getTop() : borderWidths.getLeft();
    double after = borderWidths == null ? 0 : vertical ? borderWidths.getBottom() : borderWidths.getRight();
    // a percentage offset comes with the default alignment and is an offset like an absolute one
    switch (percentage ? Align.absolute : getAlign(oddPage)) {
      case absolute:
        return area[0] + off;
      case left:
      case top:
        return area[0] + before + off;
      case right:
      case bottom:
        // Right alignment ignores the offset. Example: area {10800, 1440}, extent 400 and no
        // border give 11840.
        return area[0] + area[1] - extent - after;
      default:
        // Centre, the case left once inside and outside are resolved. Example: area {1440, 9360}
        // and extent 2000 give 1440 + 3680 = 5120.
        return area[0] + (area[1] - extent) / 2;
    }
  }

  /**
   * @param lineHeight the height of the line holding the object
   * @param spacing the paragraph's spacing; the text takes the line height divided by its factor
   * @param linePosition the line's position in the paragraph
   * @param drawingHeight the object's height
   * @param borderLineWidth the width of the object's outline, half of it stands out
   * @param oddPage true on an odd page
   * @return how far an object aligned to its line moves down from the line's top, else 0
   */
  public double calculateVerticalOffsetForElementAnchoredToLine(double lineHeight, Spacing spacing, LinePosition linePosition, double drawingHeight, double borderLineWidth, boolean oddPage) {
    if (!vertical || reference != Reference.line || align == Align.absolute) {
      return 0;
    }
    // Example: a line height of 360 with a spacing factor of 1.5 gives a text height of 240.
    // Inside and outside are resolved per page, as in the horizontal case.
    double textHeight = lineHeight / spacing.getSpacingFactor();
    switch (getAlign(oddPage)) {
      case left:
      case top:
        // Top alignment leaves room for the half of the outline that stands out above.
        return borderLineWidth / 2;
      case right:
      case bottom:
        // Example: text height 240, drawing height 200 and outline 20 give 240 - 200 - 10 = 30.
        return textHeight - drawingHeight - borderLineWidth / 2;
      default:
        // Centring ignores the outline.
        return (textHeight - drawingHeight) / 2;
    }
  }
}
