/*
 * Holds the four indent values of a paragraph in twips. All fields are final, so one instance can
 * be shared by a style and by every style that inherits it.
 */
package com.inet.docx.document.elements.style;

/**
 * The indents of a paragraph in twips.
 */
public class Indent {

  private final int left;

  private final int right;

  private final int hanging;

  private final int firstLine;

  public Indent(int left, int right, int hanging, int firstLine) {
    this.left = left;
    this.right = right;
    this.hanging = hanging;
    this.firstLine = firstLine;
  }

  public int getLeft() {
    return left;
  }

  public int getRight() {
    return right;
  }

  public int getHanging() {
    return hanging;
  }

  public int getFirtsLine() {
    return firstLine;
  }
}
