/*
 * A run of text with its font, text colour and background. The text and the text colour may change
 * after construction; the background may not.
 */
package com.inet.docx.document.elements.subelements;

import com.inet.docx.document.elements.style.RenderFont;

import java.awt.Color;

/**
 * A text with its font and colours.
 */
public class TextRowElement extends ParagraphElement {

  private String text;

  private Color color;

  private final Color backgroundColor;

  public TextRowElement(String text, RenderFont renderFont, Color color, Color backgroundColor) {
    super(renderFont);
    this.text = text;
    this.color = color;
    this.backgroundColor = backgroundColor;
  }

  @Override
  public ParagraphElementType getElementType() {
    return ParagraphElementType.Text;
  }

  public String getText() {
    return text;
  }

  /**
   * Subclasses such as Field rewrite their text through this.
   */
  protected void setText(String text) {
    this.text = text;
  }

  public Color getColor() {
    return color;
  }

  public void setColor(Color color) {
    this.color = color;
  }

  public Color getBackgroundColor() {
    return backgroundColor;
  }

  /**
   * Appends the text of the other element, which has the same font and colour.
   * @param other the element to append
   */
  public void merge(TextRowElement other) {
    // Only the text is joined. This element keeps its own font and colours, and those of the other
    // element are not looked at.
    text += other.getText();
  }
}
