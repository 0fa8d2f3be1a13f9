/*
 * Keeps the fldChar type (begin, separate or end), read once from the XML in the constructor,
 * together with the run's font. getElementType reports it as FieldPart, so it can be told apart
 * from text elements in a paragraph.
 */
package com.inet.docx.document.elements.subelements;

import com.inet.docx.document.elements.style.RenderFont;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFldChar;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STFldCharType;

/**
 * A marker of a complex field (w:fldChar): begin, separate or end.
 */
public class FieldPart extends ParagraphElement {

  private final STFldCharType.Enum typeMarker;

  public FieldPart(CTFldChar fldChar, RenderFont renderFont) {
    super(renderFont);
    this.typeMarker = fldChar.getFldCharType();
  }

  @Override
  public ParagraphElementType getElementType() {
    return ParagraphElementType.FieldPart;
  }

  public STFldCharType.Enum getTypeMarker() {
    return typeMarker;
  }
}
