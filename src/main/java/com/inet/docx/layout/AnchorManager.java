/*
 * Collects the floating drawings of one page without duplicates and hands them, in the order first
 * registered, to an AreaObjects collector. DocumentLayouter keeps one per page across relayouts,
 * and each header or footer layout gets its own.
 */
package com.inet.docx.layout;

import com.inet.docx.document.elements.subelements.Drawing;
import com.inet.docx.view.AreaObjects;

import java.util.ArrayList;
import java.util.List;

/**
 * The floating drawings registered for a page. It lives as long as the page, so a relayout of the
 * page keeps them.
 */
public class AnchorManager {

  private final List<Drawing> drawings = new ArrayList<>();

  /**
   * Registers the drawing once, however often it is added.
   * @param drawing the drawing
   * @return true if the drawing was newly registered
   */
  public boolean addAnchoredElement( Drawing drawing ) {
    // Duplicates are found by equals through contains, and a duplicate leaves the list unchanged.
    return !drawings.contains( drawing ) && drawings.add( drawing );
  }

  /**
   * Adds all registered drawings to the collector.
   * @param collector the collector
   */
  public void getElements( AreaObjects collector ) {
    drawings.forEach( collector::addDrawing );
  }
}
