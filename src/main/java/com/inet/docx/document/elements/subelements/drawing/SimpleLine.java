/*
 * Holds one straight line as a start point, an end point and the line properties used to draw it.
 * All three are set once in the constructor and are only read back through getters.
 */
package com.inet.docx.document.elements.subelements.drawing;

import com.inet.docx.document.elements.style.LineProperties;

import java.awt.geom.Point2D;

/**
 * A straight line from one point to another in points, with its line properties.
 */
public class SimpleLine {

  private final LineProperties lineProperty;

  private final Point2D startPoint;

  private final Point2D endPoint;

  public SimpleLine(LineProperties lineProperty, Point2D startPoint, Point2D endPoint) {
    this.lineProperty = lineProperty;
    this.startPoint = startPoint;
    this.endPoint = endPoint;
  }

  public LineProperties getLineProperty() {
    return lineProperty;
  }

  public Point2D getStartPoint() {
    return startPoint;
  }

  public Point2D getEndPoint() {
    return endPoint;
  }
}
