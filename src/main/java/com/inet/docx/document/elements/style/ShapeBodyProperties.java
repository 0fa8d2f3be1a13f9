package com.inet.docx.document.elements.style;

import org.openxmlformats.schemas.drawingml.x2006.main.CTTextBodyProperties;

/**
 * The text body properties of a shape (a:bodyPr): insets and anchoring.
 */
public class ShapeBodyProperties {

  public ShapeBodyProperties(CTTextBodyProperties bodyPr) {
    throw new UnsupportedOperationException();
  }
}
