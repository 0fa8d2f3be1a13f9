/*
 * Models a table as a grid of column widths plus rows of cells, together with the table-wide
 * properties that cells fall back on. The reader fills it once: the grid goes in through the
 * constructor, rows through addRow and properties through the setters. It takes part in layout
 * through createLayouter, which hands the whole object to a TableLayouter.
 */
package com.inet.docx.document.table;

import com.inet.docx.document.elements.DocumentElement;
import com.inet.docx.document.elements.style.LineProperties;
import com.inet.docx.document.elements.subelements.BorderLines;
import com.inet.docx.document.elements.subelements.drawing.Anchor;
import com.inet.docx.layout.Layouter;
import com.inet.docx.layout.TableLayouter;
import com.inet.docx.view.table.TableView;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of the document with its grid, rows and cells. Sizes in twips.
 */
public class TableData implements DocumentElement {

  /**
   * Holds one entry per grid column, so getColumnCount is its length. An entry stays 0 where
   * neither the grid nor the first row gave a width.
   */
  private final double[] columnWidths;

  private final List<TableRowData> rows = new ArrayList<>();

  private double width;

  /**
   * Tells how to read width: true means fiftieths of a percent, so 5000 is the full width, and
   * false means twips.
   */
  private boolean widthPercent;

  private double indent;

  /**
   * Used when no w:jc is given.
   */
  private String alignment = "left";

  private BorderLines borders;

  /**
   * insideH holds the lines between rows and insideV the lines between columns; each is null when
   * unset.
   */
  private LineProperties insideH;

  private LineProperties insideV;

  /** Word's default cell margins: top, left, bottom and right. */
  public static final double[] DEFAULT_CELL_MARGINS = { 0, 108, 0, 108 };

  private double[] cellMargins = DEFAULT_CELL_MARGINS;

  private Anchor anchorHorizontal;

  private Anchor anchorVertical;

  /**
   * @param columnWidths the widths of the grid columns, 0 where unknown
   */
  public TableData(double[] columnWidths) {
    this.columnWidths = columnWidths;
  }

  public int getColumnCount() {
    return columnWidths.length;
  }

  public double[] getColumnWidths() {
    return columnWidths;
  }

  public List<TableRowData> getRows() {
    return rows;
  }

  public void addRow(TableRowData row) {
    rows.add(row);
  }

  /**
   * @return the preferred table width (w:tblW), in fiftieths of a percent if {@link #isWidthPercent()}, 0 if unset
   */
  public double getWidth() {
    return width;
  }

  public boolean isWidthPercent() {
    return widthPercent;
  }

  public void setWidth(double width, boolean percent) {
    this.width = width;
    this.widthPercent = percent;
  }

  public double getIndent() {
    return indent;
  }

  public void setIndent(double indent) {
    this.indent = indent;
  }

  /**
   * @return the w:jc value: "left", "center", "right", "start" or "end"
   */
  public String getAlignment() {
    return alignment;
  }

  public void setAlignment(String alignment) {
    this.alignment = alignment;
  }

  /**
   * @return the outer borders, or null
   */
  public BorderLines getBorders() {
    return borders;
  }

  public LineProperties getInsideH() {
    return insideH;
  }

  public LineProperties getInsideV() {
    return insideV;
  }

  /**
   * All three are set together. Any of them may be null when neither the table nor its style sets
   * that side.
   */
  public void setBorders(BorderLines borders, LineProperties insideH, LineProperties insideV) {
    this.borders = borders;
    this.insideH = insideH;
    this.insideV = insideV;
  }

  /**
   * @return the default top, left, bottom and right cell margins
   */
  public double[] getCellMargins() {
    return cellMargins;
  }

  public void setCellMargins(double[] cellMargins) {
    this.cellMargins = cellMargins;
  }

  /**
   * @return the horizontal anchor of a floating table, or null
   */
  public Anchor getAnchorHorizontal() {
    return anchorHorizontal;
  }

  /**
   * @return the vertical anchor of a floating table, or null
   */
  public Anchor getAnchorVertical() {
    return anchorVertical;
  }

  /**
   * Makes the table floating (w:tblpPr).
   * @param horizontal the horizontal anchor
   * @param vertical the vertical anchor
   */
  public void setAnchors(Anchor horizontal, Anchor vertical) {
    this.anchorHorizontal = horizontal;
    this.anchorVertical = vertical;
  }

  @Override
  public Layouter<TableView> createLayouter() {
    return new TableLayouter(this);
  }

  @Override
  public boolean isEmpty() {
    return rows.isEmpty();
  }
}
