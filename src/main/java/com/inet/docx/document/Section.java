/*
 * Pairs the page setup of one section with the document elements that belong to it. Both are held
 * as given; the list is not copied, so changes made by its holder show here too.
 */
package com.inet.docx.document;

import com.inet.docx.document.elements.DocumentElement;
import com.inet.docx.view.PageProperties;

import java.util.List;

/**
 * One section of the document: its page setup and its elements.
 */
public class Section {

  private final PageProperties pageProperties;

  private final List<DocumentElement> elements;

  public Section(PageProperties pageProperties, List<DocumentElement> elements) {
    this.pageProperties = pageProperties;
    this.elements = elements;
  }

  public PageProperties getPageProperties() {
    return pageProperties;
  }

  public List<DocumentElement> getElements() {
    return elements;
  }
}
