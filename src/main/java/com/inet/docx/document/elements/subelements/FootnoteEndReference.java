/*
 * Copies the text, font and colours of the given run into a text element and links it to a
 * Footnote, which may be null. The element reports the FootnoteReference type instead of Text.
 */
package com.inet.docx.document.elements.subelements;

/**
 * The reference mark of a footnote, showing the footnote's number.
 */
public class FootnoteEndReference extends TextRowElement {

  private final Footnote footnote;

  /**
   * @param text the reference mark with its font
   * @param footnote the footnote, may be null
   */
  public FootnoteEndReference(TextRowElement text, Footnote footnote) {
    super(text.getText(), text.getRenderFont(), text.getColor(), text.getBackgroundColor());
    this.footnote = footnote;
  }

  @Override
  public ParagraphElementType getElementType() {
    return ParagraphElementType.FootnoteReference;
  }

  public Footnote getFootnote() {
    return footnote;
  }
}
