package com.inet.docx.document.elements.subelements;

import com.inet.docx.document.elements.style.RenderFont;

import java.awt.Color;

/**
 * The label of a numbered or bulleted paragraph.
 */
public class NumberingInfo {

  public String getDisplayText() {
    throw new UnsupportedOperationException();
  }

  public RenderFont getFont() {
    throw new UnsupportedOperationException();
  }

  public Color getFontColor() {
    throw new UnsupportedOperationException();
  }

  public Color getBgColor() {
    throw new UnsupportedOperationException();
  }
}
