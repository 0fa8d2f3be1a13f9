/*
 * An immutable holder of the number shown for a footnote, set once in the constructor.
 */
package com.inet.docx.document.elements.subelements;

/**
 * A footnote with the number shown at its reference.
 */
public class Footnote {

  private final int footnoteDisplayId;

  public Footnote(int footnoteDisplayId) {
    this.footnoteDisplayId = footnoteDisplayId;
  }

  public int getFootnoteDisplayId() {
    return footnoteDisplayId;
  }
}
