package com.inet.docx.layout;

import com.inet.docx.document.DocumentProperties;
import com.inet.docx.document.Section;
import com.inet.docx.view.RenderPage;

import java.util.List;

/**
 * Lays out the sections of a document into pages.
 */
public class DocumentLayouter {

  public static List<RenderPage> splitPages(List<Section> sections, DocumentProperties documentProperties) {
    throw new UnsupportedOperationException();
  }
}
