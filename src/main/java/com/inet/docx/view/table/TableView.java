/*
 * Builds the laid-out grid of a table, or of the rows of it that fall on one page, and turns that
 * grid into border lines. Rows hold one entry per grid column: the cell that starts there, or null
 * where a merged cell continues. getBorders maps every grid position to the cell covering it.
 * TableBorders then walks each horizontal and vertical grid edge, chooses a line wherever two
 * different owners meet, and joins equal neighbouring segments into one line. Moving the table
 * moves every cell with it, which keeps the cells' coordinates valid for later border drawing.
 */
package com.inet.docx.view.table;

import com.inet.docx.document.elements.style.LineProperties;
import com.inet.docx.document.elements.style.LineStyle;
import com.inet.docx.document.elements.subelements.BorderLines;
import com.inet.docx.document.elements.subelements.Positionable;
import com.inet.docx.document.elements.subelements.drawing.SimpleLine;
import com.inet.docx.document.table.TableData;
import com.inet.docx.document.utilities.Util;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * The laid-out rows of a table, or of the part of it that stands on one page.
 */
public class TableView implements Positionable {

    private final TableData source;

    /**
     * Outer index is the row, inner index the grid column; null entries stand for positions
     * covered by a merged cell that starts elsewhere.
     */
    private final List<List<TableCellView>> rows = new ArrayList<>();

    private double pageX;

    private double pageY;

    private final double width;

    /**
     * Sum of the heights passed to addRow; it starts at 0.
     */
    private double height;

    public TableView( TableData source, double x, double y, double width ) {
        this.source = source;
        this.pageX = x;
        this.pageY = y;
        this.width = width;
    }

    public TableData getSource() {
        return source;
    }

    /**
     * @return the rows, with null where a merged cell goes on
     */
    public List<List<TableCellView>> getRows() {
        return rows;
    }

    /**
     * @param row one entry per grid column: the cell starting there or null
     * @param rowHeight the height of the row
     */
    public void addRow( List<TableCellView> row, double rowHeight ) {
        rows.add( row );
        height += rowHeight;
    }

    /**
     * Rows beyond this view are unknown here, so a row span reaching past the last row is clipped
     * to the rows present. Column spans are not clipped: a cell's start column plus its span must
     * stay within source.getColumnCount().
     */
    public TableBorders getBorders() {
        // each grid position gets the cell covering it
        TableCellView[][] owners = new TableCellView[rows.size()][source.getColumnCount()];
        for( int r = 0; r < rows.size(); r++ ) {
            for( int c = 0; c < rows.get( r ).size(); c++ ) {
                TableCellView cell = rows.get( r ).get( c );
                // Example: a cell at row 0, column 1 with row span 2 and column span 2 owns (0,1),
                // (0,2), (1,1) and (1,2). If the view has only one row, only (0,1) and (0,2) are
                // filled.
                for( int i = r; cell != null && i < Math.min( r + cell.getRowSpan(), rows.size() ); i++ ) {
                    for( int k = c; k < c + cell.getColSpan(); k++ ) {
                        owners[i][k] = cell;
                    }
                }
            }
        }
        return new TableBorders( source, owners );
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
    public void setPageX( double x ) {
        // Goes through move so that the cells shift as well, not just the table's own position.
        move( x - pageX, 0 );
    }

    @Override
    public void setPageY( double y ) {
        move( 0, y - pageY );
    }

    @Override
    public void move( double dx, double dy ) {
        pageX += dx;
        pageY += dy;
        for( List<TableCellView> row : rows ) {
            for( TableCellView cell : row ) {
                // Skips the null entries that mark merged positions; their cells are reached
                // through the row where they start.
                if( cell != null ) {
                    cell.move( dx, dy );
                }
            }
        }
    }

    @Override
    public double getWidth() {
        return width;
    }

    @Override
    public double getHeight() {
        return height;
    }

    /**
     * The borders of a table: the table's outer and inside lines and the cells' own lines.
     */
    public static class TableBorders {

        private final TableData table;

        /**
         * Grid positions that no cell covers stay null and are treated like the outside of the
         * table.
         */
        private final TableCellView[][] owners;

        /**
         * @param table the table
         * @param owners for each row and grid column the cell covering it, or null
         */
        public TableBorders( TableData table, TableCellView[][] owners ) {
            this.table = table;
            this.owners = owners;
        }

        /**
         * Adds the lines of each visible border segment, in points. Equal segments in a row are joined.
         *
         * @param lines the list to fill
         * @param xEdges the x positions of the grid columns
         * @param yEdges the y positions of the rows
         */
        public void createGridLines( ArrayList<SimpleLine> lines, double[] xEdges, double[] yEdges ) {
            // xEdges must hold colCount + 1 positions and yEdges rowCount + 1, all in twips. Both
            // loops are skipped when there are no rows.
            int rowCount = owners.length;
            int colCount = xEdges.length - 1;
            BorderLines outer = table.getBorders() != null ? table.getBorders() : new BorderLines( null, null, null, null );
            for( int i = 0; i <= rowCount && rowCount > 0; i++ ) {
                LineProperties[] segments = new LineProperties[colCount];
                for( int j = 0; j < colCount; j++ ) {
                    TableCellView above = i > 0 ? owners[i - 1][j] : null;
                    TableCellView below = i < rowCount ? owners[i][j] : null;
                    // An edge gets a line only where the owners differ. Inside a merged cell both
                    // sides are the same cell, so no line crosses it. Example: a cell spanning
                    // rows 0 and 1 in column 0 leaves no segment at column 0 of edge 1.
                    if( above != below ) {
                        // The cell below offers its top line and the cell above its bottom line.
                        // The table's fallback is its outer top line when nothing lies above, its
                        // outer bottom line when nothing lies below, and its inside horizontal
                        // line otherwise.
                        segments[j] = edge( below, 0, above, 2, above == null ? outer.getTopLine() : below == null ? outer.getBottomLine() : table.getInsideH() );
                    }
                }
                addSegments( lines, segments, xEdges, yEdges[i], true );
            }
            for( int j = 0; j <= colCount && rowCount > 0; j++ ) {
                LineProperties[] segments = new LineProperties[rowCount];
                for( int i = 0; i < rowCount; i++ ) {
                    TableCellView left = j > 0 ? owners[i][j - 1] : null;
                    TableCellView right = j < colCount ? owners[i][j] : null;
                    if( left != right ) {
                        // Same rule for vertical edges: the right cell's left line against the
                        // left cell's right line, with the outer left, outer right or inside
                        // vertical line as the fallback.
                        segments[i] = edge( right, 1, left, 3, left == null ? outer.getLeftLine() : right == null ? outer.getRightLine() : table.getInsideV() );
                    }
                }
                addSegments( lines, segments, yEdges, xEdges[j], false );
            }
        }

        /**
         * A cell's own line beats the table's; of two cell lines the wider wins.
         *
         * @param side 0 top, 1 left, 2 bottom, 3 right
         */
        private static LineProperties edge( TableCellView a, int sideA, TableCellView b, int sideB, LineProperties tableLine ) {
            // When only one cell has its own line, that line wins. The table line is used only
            // when neither cell has one. When both have one, a strictly wider b wins, so on equal
            // widths the line of a is kept. Example: a width 4 and b width 8 gives b.
            LineProperties la = side( a, sideA );
            LineProperties lb = side( b, sideB );
            if( la == null || lb == null ) {
                return la != null ? la : lb != null ? lb : tableLine;
            }
            return lb.getWidth() > la.getWidth() ? lb : la;
        }

        private static LineProperties side( TableCellView cell, int side ) {
            // A null cell, or a cell whose source has no borders, yields null, so edge falls back
            // to the other cell or to the table.
            BorderLines b = cell != null ? cell.getSource().getBorders() : null;
            if( b == null ) {
                return null;
            }
            return side == 0 ? b.getTopLine() : side == 1 ? b.getLeftLine() : side == 2 ? b.getBottomLine() : b.getRightLine();
        }

        private static void addSegments( ArrayList<SimpleLine> lines, LineProperties[] segments, double[] edges, double position, boolean horizontal ) {
            double p = Util.convertTwipsToPoint( position );
            for( int k = 0; k < segments.length; k++ ) {
                LineProperties line = segments[k];
                // Missing segments and those styled NIL or NONE draw nothing and break a run.
                if( line == null || line.getStyle() == LineStyle.NIL || line.getStyle() == LineStyle.NONE ) {
                    continue;
                }
                int start = k;
                // Extends the run while the next segment is equal by equals. Example: segments [L,
                // L, null, L] with edges [0, 100, 200, 300, 400] give one line from 0 to 200 and
                // another from 300 to 400, both converted to points.
                while( k + 1 < segments.length && line.equals( segments[k + 1] ) ) {
                    k++;
                }
                double from = Util.convertTwipsToPoint( edges[start] );
                double to = Util.convertTwipsToPoint( edges[k + 1] );
                // For horizontal edges x varies and y is the edge's position; for vertical edges
                // the roles are swapped.
                lines.add( horizontal ? new SimpleLine( line, new Point2D.Double( from, p ), new Point2D.Double( to, p ) )
                                : new SimpleLine( line, new Point2D.Double( p, from ), new Point2D.Double( p, to ) ) );
            }
        }
    }
}
