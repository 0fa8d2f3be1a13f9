package com.inet.docx.document.elements.subelements;

import com.inet.docx.document.DocumentProperties;
import com.inet.docx.view.RenderContext;

/**
 * A field: its instruction and the text it shows.
 */
public class Field extends TextRowElement {

  private final String instruction;

  public Field(String instruction, DocumentProperties documentProperties, TextRowElement textAndStyle) {
    super(textAndStyle.getText(), textAndStyle.getRenderFont(), textAndStyle.getColor(), textAndStyle.getBackgroundColor());
    this.instruction = instruction;
  }

  @Override
  public ParagraphElementType getElementType() {
    return ParagraphElementType.Field;
  }

  public String getInstruction() {
    return instruction;
  }

  /**
   * Sets the text of the field for the given context.
   * @param context the page being laid out
   */
  public void checkFieldContent(RenderContext context) {
    throw new UnsupportedOperationException();
  }
}
