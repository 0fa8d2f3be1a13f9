package com.inet.docx.document.elements.style;

import com.inet.docx.document.DocumentProperties;

import java.awt.Color;

import javax.annotation.Nullable;

import org.openxmlformats.schemas.drawingml.x2006.main.CTTextCharacterProperties;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTParaRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;

/**
 * The run properties of a text: font, size, colours and effects.
 */
public class RunRenderInformations {

  public static RunRenderInformations getRenderInformations(@Nullable CTParaRPr rpr, DocumentProperties documentProperties) {
    throw new UnsupportedOperationException();
  }

  public static RunRenderInformations getRenderInformations(@Nullable CTRPr rpr, DocumentProperties documentProperties) {
    throw new UnsupportedOperationException();
  }

  public static RunRenderInformations getRenderInformations(@Nullable CTTextCharacterProperties rpr, @Nullable CTTextCharacterProperties defaultRpr, DocumentProperties documentProperties, RunRenderInformations parent) {
    throw new UnsupportedOperationException();
  }

  public static RunRenderInformations mergeRenderInformations(RunRenderInformations infos, ParagraphAndRunStyle style) {
    throw new UnsupportedOperationException();
  }

  public RenderFont createFont(DocumentProperties documentProperties) {
    throw new UnsupportedOperationException();
  }

  public boolean isUppercase() {
    throw new UnsupportedOperationException();
  }

  public Color getFontColor() {
    throw new UnsupportedOperationException();
  }

  public Color getFontBackgroundColor() {
    throw new UnsupportedOperationException();
  }
}
