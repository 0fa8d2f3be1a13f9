/*
 * Holds one table cell as it was read: its content elements and its w:tcPr settings. Each property
 * has a default that stands when the document leaves it out. The setters are called while the
 * document is read and the getters during layout. Margins, shading and borders stay null when the
 * cell has none of its own.
 */
package com.inet.docx.document.table;

import com.inet.docx.document.elements.DocumentElement;
import com.inet.docx.document.elements.subelements.BorderLines;

import java.awt.Color;
import java.util.List;

/**
 * A cell of a table row: its content and the properties of w:tcPr. Sizes in twips.
 */
public class TableCellData {

  private final List<DocumentElement> content;

  /**
   * Starts at 1, so a cell without w:gridSpan covers one grid column.
   */
  private int gridSpan = 1;

  /**
   * This is false both for a cell that starts a vertical merge and for a cell that is not merged.
   */
  private boolean vMergeContinue;

  private double width;

  /**
   * The order is top, left, bottom and right, the same as the table's cell margins.
   */
  private double[] margins;

  private Color shading;

  /**
   * Used when w:vAlign is missing.
   */
  private String verticalAlign = "top";

  private BorderLines borders;

  public TableCellData(List<DocumentElement> content) {
    this.content = content;
  }

  /**
   * @return the paragraphs and tables of the cell
   */
  public List<DocumentElement> getContent() {
    return content;
  }

  /**
   * @return the number of grid columns the cell spans
   */
  public int getGridSpan() {
    return gridSpan;
  }

  public void setGridSpan(int gridSpan) {
    this.gridSpan = gridSpan;
  }

  /**
   * @return true if the cell continues the vertically merged cell above it
   */
  public boolean isVMergeContinue() {
    return vMergeContinue;
  }

  public void setVMergeContinue(boolean vMergeContinue) {
    this.vMergeContinue = vMergeContinue;
  }

  /**
   * @return the preferred width (w:tcW), 0 if unset
   */
  public double getWidth() {
    return width;
  }

  public void setWidth(double width) {
    this.width = width;
  }

  /**
   * @return top, left, bottom and right margin, or null for the table's cell margins
   */
  public double[] getMargins() {
    return margins;
  }

  public void setMargins(double[] margins) {
    this.margins = margins;
  }

  /**
   * @return the fill colour, or null
   */
  public Color getShading() {
    return shading;
  }

  public void setShading(Color shading) {
    this.shading = shading;
  }

  /**
   * @return "top", "center" or "bottom"
   */
  public String getVerticalAlign() {
    return verticalAlign;
  }

  public void setVerticalAlign(String verticalAlign) {
    this.verticalAlign = verticalAlign;
  }

  /**
   * @return the cell's own borders (w:tcBorders), or null
   */
  public BorderLines getBorders() {
    return borders;
  }

  public void setBorders(BorderLines borders) {
    this.borders = borders;
  }
}
