package com.inet.docx.document.elements.style;

import org.openxmlformats.schemas.drawingml.x2006.main.CTTextParagraphProperties;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSpacing;

/**
 * The spacing of a paragraph: before, after and between its lines.
 */
public class Spacing {

  public Spacing(CTSpacing spacing, Spacing parent) {
    throw new UnsupportedOperationException();
  }

  public Spacing(CTTextParagraphProperties properties, double maxRowHeight) {
    throw new UnsupportedOperationException();
  }

  public Spacing getContextBefore() {
    throw new UnsupportedOperationException();
  }

  public Spacing getContextAfter() {
    throw new UnsupportedOperationException();
  }

  public double getSpacingFactor() {
    throw new UnsupportedOperationException();
  }
}
