/*
 * A field element keeps its instruction and the text it shows. checkFieldContent swaps the result
 * part of that text for a page number or page count taken from the render context. resultLength
 * marks where the field's own result ends, so text merged in behind it survives each swap and the
 * field can be updated again on every page.
 */
package com.inet.docx.document.elements.subelements;

import com.inet.docx.document.DocumentProperties;
import com.inet.docx.view.RenderContext;

/**
 * A field: its instruction and the text it shows.
 */
public class Field extends TextRowElement {

  private final String instruction;

  /** The length of the field's own text; text merged in behind it follows. */
  private int resultLength;

  public Field(String instruction, DocumentProperties documentProperties, TextRowElement textAndStyle) {
    super(textAndStyle.getText(), textAndStyle.getRenderFont(), textAndStyle.getColor(), textAndStyle.getBackgroundColor());
    this.instruction = instruction;
    this.resultLength = textAndStyle.getText().length();
  }

  @Override
  public ParagraphElementType getElementType() {
    return ParagraphElementType.Field;
  }

  public String getInstruction() {
    return instruction;
  }

  /**
   * Sets the text of the field for the given context: the page number for PAGE, the page count for
   * NUMPAGES and SECTIONPAGES. Any other instruction keeps the document's result.
   * @param context the page being laid out
   */
  public void checkFieldContent(RenderContext context) {
    int value;
    // Only the first word of the trimmed instruction, upper-cased, picks the case, so " page \*
    // MERGEFORMAT" is treated as PAGE.
    switch (instruction.trim().split("\\s+")[0].toUpperCase()) {
      case "PAGE":
        value = context.getPageNumber();
        break;
      case "NUMPAGES":
        value = context.getPageCount();
        break;
      case "SECTIONPAGES":
        value = context.getSectionPageCount();
        break;
      default:
        return;
    }
    String text = String.valueOf(value);
    // Example: text "3 of" with resultLength 1 on page 12 becomes "12 of", and resultLength
    // becomes 2 for the next page.
    setText(text + getText().substring(resultLength));
    resultLength = text.length();
  }
}
