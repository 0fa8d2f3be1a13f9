/*
 * A drawing element that holds table data and lays it out on demand. Its position and size come
 * from the drawing bounds passed to the base class. getView runs a table layout at the drawing's
 * position and width, with its own AnchorManager, and returns the resulting page view.
 */
package com.inet.docx.document.elements.subelements;

import com.inet.docx.document.table.TableData;
import com.inet.docx.layout.AnchorManager;
import com.inet.docx.layout.LayoutArea;
import com.inet.docx.view.RenderPage;
import com.inet.docx.view.drawing.BaseDrawingElement;
import com.inet.docx.view.table.TableView;

import java.awt.geom.Rectangle2D;

/**
 * A table shown as drawing content, such as an embedded Excel sheet.
 */
public class TablePanel extends BaseDrawingElement {

  private final TableData table;

  public TablePanel(TableData table, Rectangle2D bounds, double rotation, double scaleX, double scaleY) {
    super(bounds, rotation, scaleX, scaleY);
    this.table = table;
  }

  /**
   * Lays the table out in the bounds of the drawing.
   * @param page the page
   * @return the view of the table
   */
  public TableView getView(RenderPage page) {
    // the whole table is shown: its height does not split it
    LayoutArea area = new LayoutArea(getPosition().getX(), getPosition().getY(), getWidth(), Integer.MAX_VALUE, true);
    // Each call creates a new layouter and anchor manager, so no layout state is kept between
    // calls.
    return table.createLayouter().doLayouter(null, null, area, page, new AnchorManager(), true).getPageView();
  }
}
