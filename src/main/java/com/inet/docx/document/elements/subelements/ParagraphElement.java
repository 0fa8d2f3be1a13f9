/*
 * Base type of every paragraph element. It holds the font that all subclasses share and leaves
 * each subclass to report its kind through getElementType.
 */
package com.inet.docx.document.elements.subelements;

import com.inet.docx.document.elements.style.RenderFont;

/**
 * Base of every element of a paragraph. Elements keep identity equality.
 */
public abstract class ParagraphElement {

  /**
   * The kinds of paragraph elements.
   */
  public enum ParagraphElementType {
    Text, Field, FieldPart, Break, Tab, EmptyRow, Drawing, CommentReference, FootnoteReference
  }

  /**
   * Not final, because Tab receives its font after construction through setRenderFont.
   */
  private RenderFont renderFont;

  protected ParagraphElement(RenderFont renderFont) {
    this.renderFont = renderFont;
  }

  /**
   * Every subclass shown returns a constant here.
   */
  public abstract ParagraphElementType getElementType();

  public RenderFont getRenderFont() {
    return renderFont;
  }

  protected void setRenderFont(RenderFont renderFont) {
    this.renderFont = renderFont;
  }

  /**
   * @return true for a floating drawing, false for inline content
   */
  public boolean isAnchored() {
    return false;
  }
}
