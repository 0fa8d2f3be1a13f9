/*
 * A mutable collector that is filled while a VML shape or a w:object is read. It gathers the size,
 * anchors, stacking order, rotation, coordinate space, image reference, OLE data, child drawing
 * elements and shape types by id. Every field starts empty or zero and is set only through its
 * setter, so anything the source did not give reads as null or zero. The content list and the
 * shapeTypes map are handed out directly so callers can fill them.
 */
package com.inet.docx.document.elements.subelements.drawing;

import com.inet.docx.view.drawing.DrawingElement;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.microsoft.schemas.office.office.STOLEDrawAspect;
import com.microsoft.schemas.office.office.STOLEType;
import org.apache.xmlbeans.XmlObject;

/**
 * The data collected from a VML or OLE object: size, position, image and content.
 */
public class DrawingContent {

  /**
   * Null until setWidth is called; the same holds for the height and both anchors.
   */
  private DimensionDefinition width;

  private DimensionDefinition height;

  private Anchor verticalAnchor;

  private Anchor horizontalAnchor;

  /**
   * Stacking order; 0 when it was never set.
   */
  private long zIndex;

  private double rotation;

  /**
   * Kept as the source text; nothing here parses it.
   */
  private String reflection;

  private double top;

  private double left;

  /**
   * The coordinate size and origin of the shape's coordinate space, null when not set.
   */
  private Point2D.Double coordinateSize;

  private Point2D.Double coordinateOrigin;

  private String imageKey;

  private String imageTitle;

  private String imageShapeId;

  private OleObjectData oleData;

  /**
   * getContent returns this list itself, not a copy, so callers add child elements to it directly.
   */
  private final List<DrawingElement> content = new ArrayList<>();

  /**
   * Also handed out directly; putting a shape type with an id already present replaces the earlier
   * one.
   */
  private final Map<String, XmlObject> shapeTypes = new HashMap<>();

  public void setOleObject(String relId, String progId, String shapeId, STOLEType.Enum type, STOLEDrawAspect.Enum drawAspect) {
    // Each call replaces any earlier OLE data.
    oleData = new OleObjectData(relId, progId, shapeId, type, drawAspect);
  }

  public OleObjectData getOleData() {
    return oleData;
  }

  public DimensionDefinition getWidth() {
    return width;
  }

  public void setWidth(DimensionDefinition width) {
    this.width = width;
  }

  public DimensionDefinition getHeight() {
    return height;
  }

  public void setHeight(DimensionDefinition height) {
    this.height = height;
  }

  public Anchor getVerticalAnchor() {
    return verticalAnchor;
  }

  public void setVerticalAnchor(Anchor verticalAnchor) {
    this.verticalAnchor = verticalAnchor;
  }

  public Anchor getHorizontalAnchor() {
    return horizontalAnchor;
  }

  public void setHorizontalAnchor(Anchor horizontalAnchor) {
    this.horizontalAnchor = horizontalAnchor;
  }

  public long getzIndex() {
    return zIndex;
  }

  public void setzIndex(long zIndex) {
    this.zIndex = zIndex;
  }

  public double getRotation() {
    return rotation;
  }

  public void setRotation(double rotation) {
    this.rotation = rotation;
  }

  public String getReflection() {
    return reflection;
  }

  public void setReflection(String reflection) {
    this.reflection = reflection;
  }

  public double getTop() {
    return top;
  }

  public void setTop(double top) {
    this.top = top;
  }

  public double getLeft() {
    return left;
  }

  public void setLeft(double left) {
    this.left = left;
  }

  public Point2D.Double getCoordinateSize() {
    return coordinateSize;
  }

  public void setCoordinateSize(Point2D.Double coordinateSize) {
    this.coordinateSize = coordinateSize;
  }

  public Point2D.Double getCoordinateOrigin() {
    return coordinateOrigin;
  }

  public void setCoordinateOrigin(Point2D.Double coordinateOrigin) {
    this.coordinateOrigin = coordinateOrigin;
  }

  /**
   * Sets all three image fields at once, so a later call replaces the title and shape id as well,
   * even with nulls.
   */
  public void setImage(String imageKey, String title, String shapeId) {
    this.imageKey = imageKey;
    this.imageTitle = title;
    this.imageShapeId = shapeId;
  }

  public String getImageKey() {
    return imageKey;
  }

  public List<DrawingElement> getContent() {
    return content;
  }

  /**
   * @return the v:shapetype elements seen in the drawing, by id
   */
  public Map<String, XmlObject> getShapeTypes() {
    return shapeTypes;
  }

  /**
   * The OLE object of a w:object.
   */
  public static class OleObjectData {

    /**
     * The relationship id that was passed as relId to setOleObject.
     */
    private final String oleRefKey;

    private final String progId;

    private final String shapeId;

    private final STOLEType.Enum type;

    private final STOLEDrawAspect.Enum drawAspect;

    public OleObjectData(String oleRefKey, String progId, String shapeId, STOLEType.Enum type, STOLEDrawAspect.Enum drawAspect) {
      this.oleRefKey = oleRefKey;
      this.progId = progId;
      this.shapeId = shapeId;
      this.type = type;
      this.drawAspect = drawAspect;
    }

    public String getOleRefKey() {
      return oleRefKey;
    }

    public boolean isExcelSheet() {
      // Matches any ProgID that begins with Excel.Sheet, so suffixed ProgIDs match too; a null
      // ProgID is not a sheet.
      return progId != null && progId.startsWith("Excel.Sheet");
    }

    public boolean displayAsIcon() {
      // Only the ICON draw aspect counts; a null aspect gives false.
      return drawAspect == STOLEDrawAspect.ICON;
    }
  }
}
