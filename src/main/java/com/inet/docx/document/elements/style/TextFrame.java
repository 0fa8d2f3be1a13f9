package com.inet.docx.document.elements.style;

import com.inet.docx.document.elements.subelements.drawing.TextWrapping;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFramePr;

/**
 * The text frame of a paragraph (w:framePr).
 */
public class TextFrame {

  public TextFrame(CTFramePr framePr) {
    throw new UnsupportedOperationException();
  }

  public static TextFrame merge(TextFrame paragraphFrame, TextFrame styleFrame) {
    throw new UnsupportedOperationException();
  }

  public Double getX() {
    throw new UnsupportedOperationException();
  }

  public Double getY() {
    throw new UnsupportedOperationException();
  }

  public Double getWidth() {
    throw new UnsupportedOperationException();
  }

  public Double getHeight() {
    throw new UnsupportedOperationException();
  }

  public String getVerticalAnchor() {
    throw new UnsupportedOperationException();
  }

  public String getVerticalAlign() {
    throw new UnsupportedOperationException();
  }

  public String getHorizontalAnchor() {
    throw new UnsupportedOperationException();
  }

  public String getHorizontalAlign() {
    throw new UnsupportedOperationException();
  }

  public TextWrapping getTextWrap() {
    throw new UnsupportedOperationException();
  }
}
