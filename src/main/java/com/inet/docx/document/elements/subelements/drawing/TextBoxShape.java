/*
 * Adds text content to a SimpleShape by keeping the wrapped shape next to a list of document
 * elements, and lays those elements out inside the shape's text area. The size setters update both
 * this shape and the wrapped one, so the two always report the same size. getElements runs each
 * element's layouter in a new text-box context and stacks the results from the top down. It then
 * grows an auto-fitting shape to fit its text and shifts everything for the vertical anchor.
 * Because of that resize, read the final width and height only after getElements.
 */
package com.inet.docx.document.elements.subelements.drawing;

import com.inet.docx.document.elements.DocumentElement;
import com.inet.docx.document.elements.style.ShapeBodyProperties;
import com.inet.docx.document.elements.subelements.Positionable;
import com.inet.docx.document.paragraph.ParagraphData;
import com.inet.docx.layout.LayoutArea;
import com.inet.docx.view.InnerContext;
import com.inet.docx.view.PageProperties;
import com.inet.docx.view.RenderContext;
import com.inet.docx.view.RenderPage;
import com.inet.docx.view.drawing.DrawingReflection;
import com.inet.docx.view.drawing.SimpleShape;

import java.awt.Insets;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;

import org.openxmlformats.schemas.drawingml.x2006.main.STTextAnchoringType;

/**
 * A shape with text content: paragraphs and tables laid out in its text area.
 */
public class TextBoxShape extends SimpleShape {

  /**
   * The wrapped shape; it is resized together with this one and returned as it is by getSimShape.
   */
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

  /** The frame keeps the size of the text box. */
  @Override
  public void setWidth(double width) {
    super.setWidth(width);
    // Without this, the wrapped shape would keep its old width while this shape changes.
    simShape.setWidth(width);
  }

  @Override
  public void setHeight(double height) {
    super.setHeight(height);
    simShape.setHeight(height);
  }

  /**
   * The content is laid out at its place in the parent's coordinates, so this is only the rotation
   * about the centre; the text is not flipped.
   * @return the transformation of the text box, in points
   */
  public AffineTransform getTransformation(double x, double y, double width, double height, double rotation) {
    // Reflection NONE keeps the text readable even when the shape itself is flipped.
    return createTransformation(x, y, width, height, rotation, DrawingReflection.NONE);
  }

  /**
   * Lays the content out, one element below the other, in the text area of the shape: its bounds less
   * the insets of the text body (none for a frame paragraph), anchored at its top, centre or bottom. A
   * shape without width takes the width between the page margins; an auto-fitting one grows to its text.
   * @param page the page
   * @param transform the transformation of the text box
   * @return the laid out content, in twips in the parent's coordinates
   */
  public List<Positionable> getElements(RenderPage page, AffineTransform transform) {
    ShapeBodyProperties properties = getContentProperties();
    // Without body properties there are no insets, and the anchoring below stays at the top.
    Insets insets = properties != null ? properties.getInsets() : new Insets(0, 0, 0, 0);
    PageProperties pageLayout = page.getPageLayout();
    // A zero width falls back to the page width less both margins: for example, 12240 less 1440 on
    // each side gives 9360.
    double width = getWidth() > 0 ? getWidth() : pageLayout.getPageWidth() - pageLayout.getMarginLeft() - pageLayout.getMarginRight();
    double x = getPosition().getX() + insets.left;
    double y = getPosition().getY() + insets.top;
    RenderContext context = new InnerContext(page, RenderContext.CONTEXT_TYPE.textBox);
    List<Positionable> elements = new ArrayList<>();
    for (DocumentElement element : content) {
      boolean paragraph = element instanceof ParagraphData;
      // Only paragraphs carry spacing; a table starts directly at the running y.
      y += paragraph ? ((ParagraphData)element).getSpacing().getSpacingBefore() : 0;
      // the height of the page: what does not fit into the shape is clipped
      LayoutArea area = new LayoutArea(x, y, width - insets.left - insets.right, pageLayout.getPageHeight(), true);
      // Each element is laid out on its own, in an area starting at the running y, and getPageView
      // gives its placed view.
      Positionable view = element.createLayouter().doLayouter(null, null, area, context, null, true).getPageView();
      elements.add(view);
      // The next element starts below this view plus the paragraph's spacing after. For example, a
      // view at 200 with height 300 and spacing after 120 moves y to 620.
      y = view.getPageY() + view.getHeight() + (paragraph ? ((ParagraphData)element).getSpacing().getSpacingAfter() : 0);
    }
    if (isAutoFit()) {
      setWidth(width);
      // The height only grows. With a top at 100, content ending at 180 and a bottom inset of 5,
      // the height becomes at least 85.
      setHeight(Math.max(getHeight(), y + insets.bottom - getPosition().getY()));
    }
    // a text anchored at the centre or the bottom moves down by a half or all of the free height
    double free = getPosition().getY() + getHeight() - insets.bottom - y;
    // The anchor is resolved after auto-fit, so the free height uses the final height. For
    // example, free 200 with a centre anchor moves the content down by 100. If content overflows,
    // free is negative and a centre or bottom anchor moves it up.
    double share = properties == null ? 0 : properties.getVerticalAnchor() == STTextAnchoringType.CTR ? 0.5 : properties.getVerticalAnchor() == STTextAnchoringType.B ? 1 : 0;
    elements.forEach(e -> e.move(0, free * share));
    return elements;
  }
}
