package com.inet.docx.document.elements.subelements.drawing;

import com.inet.docx.document.elements.DocumentElement;
import com.inet.docx.document.elements.subelements.Positionable;
import com.inet.docx.view.RenderPage;
import com.inet.docx.view.drawing.SimpleShape;

import java.awt.geom.AffineTransform;
import java.util.List;

/**
 * A shape with text content: paragraphs and tables laid out in its text area.
 */
public class TextBoxShape extends SimpleShape {

  private final SimpleShape simShape;

  private final List<DocumentElement> content;

  public TextBoxShape(SimpleShape simShape, List<DocumentElement> content) {
    super(simShape);
    this.simShape = simShape;
    this.content = content;
  }

  public SimpleShape getSimShape() {
    return simShape;
  }

  public List<DocumentElement> getContent() {
    return content;
  }

  /**
   * @return the transformation of the text box, in points
   */
  public AffineTransform getTransformation(double x, double y, double width, double height, double rotation) {
    throw new UnsupportedOperationException();
  }

  /**
   * Lays the content out in the text area of the shape.
   * @param page the page
   * @param transform the transformation of the text box
   * @return the laid out content
   */
  public List<Positionable> getElements(RenderPage page, AffineTransform transform) {
    throw new UnsupportedOperationException();
  }
}
