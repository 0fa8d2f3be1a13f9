/*
 * An object with an absolute page position and a size. Layout can set its position or move it by
 * an offset. collectElements by default adds only the object itself to the list.
 */
package com.inet.docx.document.elements.subelements;

import java.util.List;

/**
 * Something laid out on a page, with its absolute position and size in twips.
 */
public interface Positionable {

  double getPageX();

  double getPageY();

  void setPageX(double x);

  void setPageY(double y);

  /**
   * Moves by a relative offset.
   * @param dx the x offset
   * @param dy the y offset
   */
  void move(double dx, double dy);

  double getWidth();

  double getHeight();

  /**
   * Adds what is drawn of this object to the list.
   * @param elements the list
   */
  default void collectElements(List<Positionable> elements) {
    elements.add(this);
  }
}
