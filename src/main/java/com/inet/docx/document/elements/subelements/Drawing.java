/*
 * Paragraph element for a DrawingML drawing. It holds its size as DimensionDefinitions, optional
 * horizontal and vertical anchors (both null means inline), wrapping settings, the drawn content
 * and a page position that the layout sets and moves. getCalcBoundsShape combines these to give
 * the area text must avoid: it resolves the sizes against the page, places the drawing through its
 * anchors relative to pageX and pageY, and grows the result by the content's outline or maps the
 * wrap polygon onto it. That method may lay out an auto-fitting text box once and keep the fitted
 * height.
 */
package com.inet.docx.document.elements.subelements;

import com.inet.docx.document.elements.style.RenderFont;
import com.inet.docx.document.elements.subelements.drawing.Anchor;
import com.inet.docx.document.elements.subelements.drawing.DimensionDefinition;
import com.inet.docx.document.elements.subelements.drawing.TextBoxShape;
import com.inet.docx.document.elements.subelements.drawing.TextWrapping;
import com.inet.docx.view.PageProperties;
import com.inet.docx.view.RenderContext;
import com.inet.docx.view.RenderPage;
import com.inet.docx.view.drawing.BorderLineExternalWidths;
import com.inet.docx.view.drawing.DrawingElement;
import com.inet.docx.view.drawing.PictureElement;
import com.inet.docx.view.drawing.SimpleShape;

import java.awt.Insets;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.apache.poi.util.Units;

/**
 * A drawing in a paragraph, inline or anchored, with its content.
 */
public class Drawing extends ParagraphElement implements Positionable, DrawingElement {

  /**
   * Replaced by setWidth; heightValue is also replaced by setHeight and by getCalcBoundsShape for
   * auto-fit text boxes.
   */
  private DimensionDefinition widthValue;

  private DimensionDefinition heightValue;

  private final Anchor anchorVertical;

  private final Anchor anchorHorizontal;

  private long zOrder;

  private boolean background;

  /**
   * NONE until the reader sets the wrap of an anchored drawing.
   */
  private TextWrapping textWrapping = TextWrapping.NONE;

  private TextWrapping.Side textWrappingSide = TextWrapping.Side.BOTHSIDE;

  /**
   * A wrap polygon in its own unit system, which getCalcBoundsShape scales onto the drawing's
   * size; null means the rectangular bounds are used.
   */
  private Polygon wrappingPolygon;

  /**
   * The stored instance is handed out by the getter, so changes to it affect this drawing.
   */
  private Insets wrappingInsets = new Insets(0, 0, 0, 0);

  private DrawingElement content;

  /**
   * Set and moved by the layout; for an inline drawing it is the position itself, for an anchored
   * one it is passed to the anchor as the reference.
   */
  private double pageX;

  private double pageY;

  /**
   * @param width the width
   * @param height the height
   * @param renderFont the font of the run holding the drawing, may be null
   * @param anchorVertical the vertical anchor, null for an inline drawing
   * @param anchorHorizontal the horizontal anchor, null for an inline drawing
   */
  public Drawing(DimensionDefinition width, DimensionDefinition height, RenderFont renderFont, Anchor anchorVertical, Anchor anchorHorizontal) {
    super(renderFont);
    this.widthValue = width;
    this.heightValue = height;
    this.anchorVertical = anchorVertical;
    this.anchorHorizontal = anchorHorizontal;
  }

  /**
   * @param width the width in twips
   * @param height the height in twips
   */
  public Drawing(double width, double height) {
    // Builds an inline drawing without a run font.
    this(new DimensionDefinition(width), new DimensionDefinition(height), null, null, null);
  }

  @Override
  public ParagraphElementType getElementType() {
    return ParagraphElementType.Drawing;
  }

  @Override
  public boolean isAnchored() {
    // A single anchor is enough to count as anchored.
    return anchorVertical != null || anchorHorizontal != null;
  }

  public DimensionDefinition getWidthValue() {
    return widthValue;
  }

  public DimensionDefinition getHeightValue() {
    return heightValue;
  }

  public Anchor getAnchorVertical() {
    return anchorVertical;
  }

  public Anchor getAnchorHorizontal() {
    return anchorHorizontal;
  }

  public long getzOrder() {
    return zOrder;
  }

  public void setzOrder(long zOrder) {
    this.zOrder = zOrder;
  }

  @Override
  public boolean isBackground() {
    return background;
  }

  @Override
  public void setBackground(boolean background) {
    this.background = background;
  }

  @Override
  public TextWrapping getTextWrapping() {
    return textWrapping;
  }

  @Override
  public void setTextWrapping(TextWrapping textWrapping) {
    this.textWrapping = textWrapping;
  }

  @Override
  public TextWrapping.Side getTextWrappingSide() {
    return textWrappingSide;
  }

  @Override
  public void setTextWrappingSide(TextWrapping.Side textWrappingSide) {
    this.textWrappingSide = textWrappingSide;
  }

  public Polygon getWrappingPolygon() {
    return wrappingPolygon;
  }

  public void setWrappingPolygon(Polygon wrappingPolygon) {
    this.wrappingPolygon = wrappingPolygon;
  }

  /**
   * @return the distance kept between text and drawing, the stored instance
   */
  public Insets getWrappingInsets() {
    return wrappingInsets;
  }

  public void setTextWrappingInsets(Insets wrappingInsets) {
    this.wrappingInsets = wrappingInsets;
  }

  public DrawingElement getContent() {
    return content;
  }

  public void setContent(DrawingElement content) {
    this.content = content;
  }

  /**
   * @return how far the outline of a shape or picture content stands out of the bounds
   */
  public BorderLineExternalWidths getBorderLineExternalWidths() {
    // The outline widths come from the content's stroke; any other content has no outline.
    if (content instanceof SimpleShape) {
      return BorderLineExternalWidths.of(((SimpleShape)content).getBasicStrokeData());
    }
    if (content instanceof PictureElement) {
      return BorderLineExternalWidths.of(((PictureElement)content).getBasicStrokeData());
    }
    return new BorderLineExternalWidths(0, 0, 0, 0);
  }

  /**
   * The bounds placed through the anchors, as RenderUtil places the drawing, grown by the outline;
   * with a wrap polygon the polygon scaled to them.
   * @param context the page
   * @return the outline of the drawing on the page
   */
  public Shape getCalcBoundsShape(RenderContext context) {
    PageProperties page = context.getPageLayout();
    // Odd or even page within the section, passed on to the size and anchor calculations.
    boolean oddPage = context.getInSectionPageNumber() % 2 != 0;
    BorderLineExternalWidths borders = getBorderLineExternalWidths();
    // Only an auto-fitting text box with height 0 on a RenderPage is measured; once the fitted
    // height is stored, later calls skip this unless that height was 0.
    if (heightValue.getValue() == 0 && content instanceof TextBoxShape && ((TextBoxShape)content).isAutoFit() && context instanceof RenderPage) {
      // a frame without a height: its content is laid out once for the fitted height
      ((TextBoxShape)content).getElements((RenderPage)context, null);
      // This changes the drawing's state, so getHeight returns the fitted height from now on.
      heightValue = new DimensionDefinition(((TextBoxShape)content).getHeight());
    }
    double width = widthValue.calculateValue(page, oddPage);
    double height = heightValue.calculateValue(page, oddPage);
    // Without an anchor pageX is the position as it stands; an anchor computes the position from
    // the page, the size, pageX and the outline widths.
    double x = anchorHorizontal == null ? pageX : anchorHorizontal.getPositionValue(page, width, pageX, oddPage, borders);
    double y = anchorVertical == null ? pageY : anchorVertical.getPositionValue(page, height, pageY, oddPage, borders);
    if (wrappingPolygon != null) {
      // the points are the wrapPolygon values (21600 for the full size) times 20/635
      double scale = Units.EMU_PER_DXA / 20.0 / 21600;
      // The polygon's shape is returned without the outline growth that the rectangle gets.
      return new AffineTransform(width * scale, 0, 0, height * scale, x, y).createTransformedShape(wrappingPolygon);
    }
    // The rectangle grows on each side by that side's outline width; left 10 and right 20 widen a
    // 1000-wide drawing to 1030 starting at x − 10.
    return new Rectangle2D.Double(x - borders.getLeft(), y - borders.getTop(), width + borders.getLeft() + borders.getRight(),
        height + borders.getTop() + borders.getBottom());
  }

  @Override
  public double getPageX() {
    return pageX;
  }

  @Override
  public double getPageY() {
    return pageY;
  }

  @Override
  public void setPageX(double x) {
    pageX = x;
  }

  @Override
  public void setPageY(double y) {
    pageY = y;
  }

  @Override
  public void move(double dx, double dy) {
    // Shifts the position by the given offsets.
    pageX += dx;
    pageY += dy;
  }

  @Override
  public Point2D getPosition() {
    return new Point2D.Double(pageX, pageY);
  }

  @Override
  public double getWidth() {
    // The stored value of the definition, not the size resolved against the page as in
    // getCalcBoundsShape.
    return widthValue.getValue();
  }

  @Override
  public double getHeight() {
    return heightValue.getValue();
  }

  @Override
  public void setWidth(double width) {
    widthValue = new DimensionDefinition(width);
  }

  @Override
  public void setHeight(double height) {
    heightValue = new DimensionDefinition(height);
  }
}
