package com.inet.docx.document.elements;

/**
 * An element of a document body: a paragraph or a table.
 */
public interface DocumentElement {

  /**
   * @return true if the element has no content to show
   */
  boolean isEmpty();
}
