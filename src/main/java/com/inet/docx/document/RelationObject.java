package com.inet.docx.document;

import com.inet.docx.view.drawing.DrawingElement;

import java.util.Collection;

/**
 * A part of the document that is referenced by a relation id, such as a diagram.
 */
public interface RelationObject {

  /**
   * @return the drawable elements of this relation
   */
  Collection<? extends DrawingElement> getDisplayElements();
}
