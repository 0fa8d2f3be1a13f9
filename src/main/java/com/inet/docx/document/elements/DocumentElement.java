package com.inet.docx.document.elements;

import com.inet.docx.document.elements.subelements.Positionable;
import com.inet.docx.layout.Layouter;

/**
 * An element of a document body: a paragraph or a table.
 */
public interface DocumentElement {

  /**
   * @return true if the element has no content to show
   */
  boolean isEmpty();

  /**
   * @return the layouter that lays out this element
   */
  Layouter<? extends Positionable> createLayouter();
}
