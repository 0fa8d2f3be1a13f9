package com.inet.docx.document.elements.subelements;

import com.inet.docx.document.elements.style.RenderFont;
import com.inet.docx.document.elements.subelements.drawing.Anchor;
import com.inet.docx.document.elements.subelements.drawing.DimensionDefinition;
import com.inet.docx.document.elements.subelements.drawing.TextWrapping;
import com.inet.docx.view.RenderContext;
import com.inet.docx.view.drawing.BorderLineExternalWidths;
import com.inet.docx.view.drawing.DrawingElement;

import java.awt.Insets;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.Point2D;

/**
 * A drawing in a paragraph, inline or anchored, with its content.
 */
public class Drawing extends ParagraphElement implements Positionable, DrawingElement {

  private DimensionDefinition widthValue;

  private DimensionDefinition heightValue;

  private final Anchor anchorVertical;

  private final Anchor anchorHorizontal;

  private long zOrder;

  private boolean background;

  private TextWrapping textWrapping = TextWrapping.NONE;

  private TextWrapping.Side textWrappingSide = TextWrapping.Side.BOTHSIDE;

  private Polygon wrappingPolygon;

  private Insets wrappingInsets = new Insets(0, 0, 0, 0);

  private DrawingElement content;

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
    this(new DimensionDefinition(width), new DimensionDefinition(height), null, null, null);
  }

  @Override
  public ParagraphElementType getElementType() {
    return ParagraphElementType.Drawing;
  }

  @Override
  public boolean isAnchored() {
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

  public BorderLineExternalWidths getBorderLineExternalWidths() {
    throw new UnsupportedOperationException();
  }

  /**
   * @param context the page
   * @return the outline of the drawing on the page
   */
  public Shape getCalcBoundsShape(RenderContext context) {
    throw new UnsupportedOperationException();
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
    pageX += dx;
    pageY += dy;
  }

  @Override
  public Point2D getPosition() {
    return new Point2D.Double(pageX, pageY);
  }

  @Override
  public double getWidth() {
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
