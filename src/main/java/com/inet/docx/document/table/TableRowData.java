/*
 * Holds one table row: its cells in order plus its w:trHeight and w:gridBefore values, with
 * defaults for a row that sets neither.
 */
package com.inet.docx.document.table;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of a table with its cells and height rule. Sizes in twips.
 */
public class TableRowData {

  private final List<TableCellData> cells = new ArrayList<>();

  private double height;

  /**
   * Stays auto until setHeight is called. TableFactory passes atLeast when a trHeight has no
   * hRule.
   */
  private String heightRule = "auto";

  /**
   * The factory adds this to the row's column total, so the row's first cell starts at this grid
   * index.
   */
  private int gridBefore;

  public List<TableCellData> getCells() {
    return cells;
  }

  public void addCell(TableCellData cell) {
    cells.add(cell);
  }

  /**
   * @return the height of w:trHeight, 0 if unset
   */
  public double getHeight() {
    return height;
  }

  /**
   * @return "auto", "atLeast" or "exact"
   */
  public String getHeightRule() {
    return heightRule;
  }

  public void setHeight(double height, String heightRule) {
    this.height = height;
    this.heightRule = heightRule;
  }

  /**
   * @return the number of grid columns left empty before the first cell
   */
  public int getGridBefore() {
    return gridBefore;
  }

  public void setGridBefore(int gridBefore) {
    this.gridBefore = gridBefore;
  }
}
