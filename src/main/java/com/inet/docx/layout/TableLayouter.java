/*
 * Builds a TableView for the rows from a start break to an end break. Each row's cells are laid
 * out whole by layoutCell, and the row height comes from the cells that end in it plus the row's
 * height rule. A cell merged down keeps one view across rows through the open array until
 * closeCell fixes its height and vertical alignment. When a row would cross the bottom of a
 * page-breaking area, the part ends and the result names that row, which DocumentLayouter passes
 * back as the start of the next part.
 */
package com.inet.docx.layout;

import com.inet.docx.document.elements.DocumentElement;
import com.inet.docx.document.elements.style.Spacing;
import com.inet.docx.document.elements.subelements.Break;
import com.inet.docx.document.elements.subelements.Positionable;
import com.inet.docx.document.elements.subelements.drawing.Anchor;
import com.inet.docx.document.paragraph.ParagraphData;
import com.inet.docx.document.table.TableCellData;
import com.inet.docx.document.table.TableData;
import com.inet.docx.document.table.TableRowData;
import com.inet.docx.view.InnerContext;
import com.inet.docx.view.PageProperties;
import com.inet.docx.view.RenderContext;
import com.inet.docx.view.paragraph.ParagraphPageBreakPosition;
import com.inet.docx.view.table.CellPageBreakPosition;
import com.inet.docx.view.table.TableCellView;
import com.inet.docx.view.table.TableView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lays out a table: the cell contents, the row heights, and a split between rows where the table
 * does not fit into the area.
 */
public class TableLayouter implements Layouter<TableView> {

  private final TableData table;

  public TableLayouter( TableData table ) {
    this.table = table;
  }

  @Override
  public LayouterResult<TableView> doLayouter( CellPageBreakPosition startBreak, CellPageBreakPosition endBreak,
                                               LayoutArea layoutArea, RenderContext context, AnchorManager anchors,
                                               boolean isFirstPageContent ) {
    List<TableRowData> rows = table.getRows();
    // The row index travels in the continue index of the paragraph break info; a null start begins
    // at row 0 and a null end runs to the last row.
    int startRow = startBreak != null ? startBreak.getParagraphBreakInfo().getContinueIndex() : 0;
    int endRow = endBreak != null ? endBreak.getParagraphBreakInfo().getContinueIndex() : rows.size();
    // The grid needs at least getColumnCount widths, since xEdges[colCount] is read for the table
    // width.
    double[] xEdges = getColumnEdges( layoutArea );
    int colCount = table.getColumnCount();
    TableView view = new TableView( table, xEdges[0], layoutArea.getY(), xEdges[colCount] - xEdges[0] );
    RenderContext cellContext = new InnerContext( context, RenderContext.CONTEXT_TYPE.tableCell );
    // the cell that starts in a grid column and is not closed yet, for vertical merges
    TableCellView[] open = new TableCellView[colCount];
    // Content height of each open cell, kept so a merged cell's last row can tell how much of it
    // is still uncovered.
    double[] contentHeights = new double[colCount];
    double y = layoutArea.getY();
    CellPageBreakPosition breakPosition = null;
    for( int r = startRow; r < endRow; r++ ) {
      TableRowData row = rows.get( r );
      // Cells sit at their starting grid column; columns covered by a span, a merge continuation
      // or grid before stay null.
      List<TableCellView> line = new ArrayList<>( Collections.nCopies( colCount, null ) );
      TableCellView[] current = new TableCellView[colCount];
      double[] heights = new double[colCount];
      int col = row.getGridBefore();
      for( TableCellData cell : row.getCells() ) {
        // Cells past the grid are dropped and a span is cut to fit: with 4 columns, a cell at
        // column 1 with span 5 covers 3.
        if( col >= colCount ) {
          break;
        }
        int span = Math.min( cell.getGridSpan(), colCount - col );
        // A continuation joins the cell open in the same column; with none open, as on the first
        // row after a split, it gets a view of its own.
        if( cell.isVMergeContinue() && open[col] != null ) {
          current[col] = open[col];
          heights[col] = contentHeights[col];
        } else {
          TableCellView cv = new TableCellView( cell, xEdges[col], y, xEdges[col + span] - xEdges[col], span );
          heights[col] = layoutCell( cv, cellContext, anchors );
          current[col] = cv;
          line.set( col, cv );
        }
        col += span;
      }

      // the row is as high as the cells that end in it need
      double rowHeight = 0;
      for( int c = 0; c < colCount; c++ ) {
        if( current[c] != null && ( r + 1 == endRow || !isContinued( r + 1, c ) ) ) {
          // A merged cell that started at 1000 with content 900 and ends in a row at y 1400 asks
          // for 500.
          rowHeight = Math.max( rowHeight, heights[c] - ( y - current[c].getPositionY() ) );
        }
      }
      // An exact rule replaces the measured height even when content is taller; atLeast only
      // raises it.
      if( "exact".equals( row.getHeightRule() ) ) {
        rowHeight = row.getHeight();
      } else if( "atLeast".equals( row.getHeightRule() ) ) {
        rowHeight = Math.max( rowHeight, row.getHeight() );
      }

      // Split before the row when it does not fit, unless it is the first on the page.
      if( context.getContextType().canBreakPage() && y + rowHeight > layoutArea.getMaxY() && ( r > startRow || !layoutArea.isFistAreaOnPage() ) ) {
        breakPosition = new CellPageBreakPosition( table, new ParagraphPageBreakPosition( r, 0 ), true );
        break;
      }
      for( int c = 0; c < colCount; c++ ) {
        // A merged cell seen again grows by a row; open then holds this row's cells, null where
        // none starts or continues.
        if( current[c] != null && current[c] == open[c] ) {
          current[c].addRow();
        }
        open[c] = current[c];
        contentHeights[c] = heights[c];
      }
      y += rowHeight;
      view.addRow( line, rowHeight );
      // Cells whose merge ends here are closed at the new y, the bottom of this row.
      for( int c = 0; c < colCount; c++ ) {
        if( open[c] != null && ( r + 1 == endRow || !isContinued( r + 1, c ) ) ) {
          closeCell( open[c], y, contentHeights[c] );
          open[c] = null;
        }
      }
    }
    // cells merged beyond a split end at the split
    for( int c = 0; c < colCount; c++ ) {
      if( open[c] != null ) {
        closeCell( open[c], y, contentHeights[c] );
      }
    }

    Anchor horizontal = table.getAnchorHorizontal();
    Anchor vertical = table.getAnchorVertical();
    // A floating table needs both anchors; each computes a target from the page, the table's size
    // and its current position, and the view moves by the difference, with odd or even taken from
    // the page number in the section.
    if( horizontal != null && vertical != null ) {
      PageProperties page = context.getPageLayout();
      boolean oddPage = context.getInSectionPageNumber() % 2 != 0;
      view.move( horizontal.getPositionValue( page, view.getWidth(), view.getPageX(), oddPage, null ) - view.getPageX(),
                 vertical.getPositionValue( page, view.getHeight(), view.getPageY(), oddPage, null ) - view.getPageY() );
    }
    return new TableLayoutResult( view, breakPosition );
  }

  /**
   * The x positions of the grid column edges. A percentage width or a grid without widths takes
   * its share of the area.
   */
  private double[] getColumnEdges( LayoutArea area ) {
    // An area 9000 wide with a percentage width of 2500 gives a table width of 4500; grid widths
    // of 1000 and 2000 then scale by 1.5 to 1500 and 3000.
    double[] widths = table.getColumnWidths();
    double gridWidth = 0;
    for( double w : widths ) {
      gridWidth += w;
    }
    double tableWidth = table.isWidthPercent() ? area.getWidth() * table.getWidth() / 5000 : table.getWidth();
    // Without a percentage width the grid widths are used as they are, and the table width only
    // matters for a grid without widths.
    double scale = table.isWidthPercent() && gridWidth > 0 ? tableWidth / gridWidth : 1;
    double[] edges = new double[widths.length + 1];
    for( int i = 0; i < widths.length; i++ ) {
      // A grid without widths splits evenly: 3 columns in a 9000 area with no table width get 3000
      // each.
      edges[i + 1] = edges[i] + ( gridWidth > 0 ? widths[i] * scale : ( tableWidth > 0 ? tableWidth : area.getWidth() ) / widths.length );
    }
    double width = edges[widths.length];
    double x = area.getX() + table.getIndent();
    // Center, right and end ignore the indent; any other value starts at the area's left plus the
    // indent.
    switch( table.getAlignment() ) {
      case "center":
        x = area.getX() + ( area.getWidth() - width ) / 2;
        break;
      case "right":
      case "end":
        x = area.getX() + area.getWidth() - width;
        break;
      default:
    }
    // Edges are built from 0 and shifted onto the page here.
    for( int i = 0; i < edges.length; i++ ) {
      edges[i] += x;
    }
    return edges;
  }

  /**
   * @return true if the cell at the grid column of the row continues a vertical merge
   */
  private boolean isContinued( int rowIndex, int col ) {
    // Walks the cells from grid before, adding each span; a column inside a span or past the last
    // cell is not a continuation.
    TableRowData row = table.getRows().get( rowIndex );
    int c = row.getGridBefore();
    for( TableCellData cell : row.getCells() ) {
      if( c == col ) {
        return cell.isVMergeContinue();
      }
      c += cell.getGridSpan();
    }
    return false;
  }

  /**
   * Lays out the content of a cell below each other, without page breaks.
   *
   * @return the height the content needs, margins included
   */
  private double layoutCell( TableCellView cell, RenderContext context, AnchorManager anchors ) {
    // By use, index 0 is top, 1 left, 2 bottom and 3 right; the cell's own margins replace the
    // table's.
    double[] margins = cell.getSource().getMargins() != null ? cell.getSource().getMargins() : table.getCellMargins();
    double y = cell.getPositionY() + margins[0];
    boolean first = true;
    for( DocumentElement element : cell.getSource().getContent() ) {
      // the paragraph layouter leaves the spacing before and after to its caller
      Spacing spacing = element instanceof ParagraphData ? ( (ParagraphData)element ).getSpacing() : null;
      y += spacing != null ? spacing.getSpacingBefore() : 0;
      // The unbounded height keeps content from breaking, and only the view of each result is
      // used.
      LayoutArea area = new LayoutArea( cell.getPositionX() + margins[1], y, cell.getWidth() - margins[1] - margins[3], Integer.MAX_VALUE, true );
      Positionable view = element.createLayouter().doLayouter( null, null, area, context, anchors, first ).getPageView();
      cell.getContent().add( view );
      y = view.getPageY() + view.getHeight() + ( spacing != null ? spacing.getSpacingAfter() : 0 );
      first = false;
    }
    // A cell at y 2000 with margins of 100 above and below and one paragraph 240 high without
    // spacing gives 2340 + 100 - 2000 = 440; an empty cell needs only both margins.
    return y + margins[2] - cell.getPositionY();
  }

  /**
   * Sets the height of a cell that ends at the given y and aligns its content vertically.
   */
  private static void closeCell( TableCellView cell, double bottom, double contentHeight ) {
    // The height spans every row the cell covered, from its top to the bottom of its last row.
    cell.setHeight( bottom - cell.getPositionY() );
    String align = cell.getSource().getVerticalAlign();
    double offset = "center".equals( align ) ? ( cell.getHeight() - contentHeight ) / 2 : "bottom".equals( align ) ? cell.getHeight() - contentHeight : 0;
    // Only a positive offset moves content, so content taller than the cell, as under an exact
    // rule, stays at the top; a height of 1000 with content of 400, centered, moves it by 300.
    if( offset > 0 ) {
      cell.getContent().forEach( c -> c.move( 0, offset ) );
    }
  }

  /**
   * The view of the table part and the row to go on with.
   */
  private static class TableLayoutResult implements LayouterResult<TableView> {

    private final TableView view;

    private final CellPageBreakPosition breakPosition;

    TableLayoutResult( TableView view, CellPageBreakPosition breakPosition ) {
      this.view = view;
      this.breakPosition = breakPosition;
    }

    /**
     * A table never reports a hard break or asks for a relayout; a split shows only through the
     * break position.
     */
    @Override
    public Break.BreakType getBreakType() {
      return null;
    }

    @Override
    public CellPageBreakPosition getBreakPosition() {
      return breakPosition;
    }

    @Override
    public TableView getPageView() {
      return view;
    }

    @Override
    public boolean needPageRelayout() {
      return false;
    }
  }
}
