/*
 * Holds the top, left, bottom and right LineProperties of a paragraph or page border; they are set
 * once in the constructor and are read-only after that.
 */
package com.inet.docx.document.elements.subelements;

import com.inet.docx.document.elements.style.LineProperties;

/**
 * The four border lines of a paragraph or page. Each may be null.
 */
public class BorderLines {

  private final LineProperties topLine;

  private final LineProperties leftLine;

  private final LineProperties bottomLine;

  private final LineProperties rightLine;

  /**
   * The argument order is top, left, bottom, right, the same as AWT Insets; null means no line on
   * that side.
   */
  public BorderLines(LineProperties topLine, LineProperties leftLine, LineProperties bottomLine, LineProperties rightLine) {
    this.topLine = topLine;
    this.leftLine = leftLine;
    this.bottomLine = bottomLine;
    this.rightLine = rightLine;
  }

  public LineProperties getTopLine() {
    return topLine;
  }

  public LineProperties getLeftLine() {
    return leftLine;
  }

  public LineProperties getBottomLine() {
    return bottomLine;
  }

  public LineProperties getRightLine() {
    return rightLine;
  }
}
