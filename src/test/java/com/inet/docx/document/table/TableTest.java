/*
 * Builds small WordprocessingML tables as XML strings, runs them through DocumentAnalyzer into
 * laid-out pages and checks the resulting table views and render objects. The string helpers nest:
 * border and cell give fragments, table wraps them with its properties and grid, and pages turns
 * the body into pages. Layout positions are checked in twips. The render tree from
 * RenderUtil.convertToDrawobject is flattened by collect and checked in points, one twentieth of
 * the matching twip value.
 */
package com.inet.docx.document.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.inet.docx.TestDocx;
import com.inet.docx.document.DocumentAnalyzer;
import com.inet.docx.document.elements.subelements.Positionable;
import com.inet.docx.view.RenderPage;
import com.inet.docx.view.paragraph.ParagraphView;
import com.inet.docx.view.paragraph.RowTextPiece;
import com.inet.docx.view.render.RenderBaseObject;
import com.inet.docx.view.render.RenderContainer;
import com.inet.docx.view.render.RenderShape;
import com.inet.docx.view.render.RenderText;
import com.inet.docx.view.render.RenderUtil;
import com.inet.docx.view.table.TableCellView;
import com.inet.docx.view.table.TableView;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class TableTest {

    /**
     * The size goes into w:sz unchanged, so the 12, 4 and 24 used below differ only in that
     * attribute; the style is always single with no spacing.
     */
    private static String border( String side, int size, String color ) {
        return "<w:" + side + " w:val=\"single\" w:sz=\"" + size + "\" w:space=\"0\" w:color=\"" + color + "\"/>";
    }

    /**
     * Every cell holds exactly one paragraph with one run, so its text can later be found as a
     * single text piece; tcPr may be empty.
     */
    private static String cell( String text, String tcPr ) {
        return "<w:tc><w:tcPr>" + tcPr + "</w:tcPr><w:p><w:r><w:t>" + text + "</w:t></w:r></w:p></w:tc>";
    }

    private static String table( String tblPr, String grid, String rows ) {
        return "<w:tbl><w:tblPr>" + tblPr + "</w:tblPr><w:tblGrid>" + grid + "</w:tblGrid>" + rows + "</w:tbl>";
    }

    /**
     * An empty paragraph is appended after the body, so the document never ends on the table
     * itself; no section properties are added here.
     */
    private static List<RenderPage> pages( String body ) throws Exception {
        return new DocumentAnalyzer( new TestDocx( body + "<w:p/>" ).open() ).getPages();
    }

    private static TableView firstTable( RenderPage page ) {
        // Only the first area of the first column group is searched, so a table placed anywhere
        // else makes the test fail with "no table".
        for( Positionable p : page.getColumns().get( 0 ).get( 0 ).getLines() ) {
            if( p instanceof TableView ) {
                return (TableView)p;
            }
        }
        throw new AssertionError( "no table" );
    }

    /**
     * Walks depth first with children in their order, so leaves keeps the drawing order of the
     * render tree; containers themselves are never added.
     */
    private static void collect( RenderBaseObject o, List<RenderBaseObject> leaves ) {
        if( o instanceof RenderContainer ) {
            ( (RenderContainer)o ).getChildren().forEach( c -> collect( c, leaves ) );
        } else {
            leaves.add( o );
        }
    }

    /** A 3x3 table with merged cells, borders, shading and a nested table, laid out and rendered. */
    @Test
    public void layoutAndRender() throws Exception {
        // Outer edges are size 12 and inside lines size 4, all black, so the only line that is not
        // black is the size 24 green top of cell I.
        String outer = border( "top", 12, "000000" ) + border( "left", 12, "000000" ) + border( "bottom", 12, "000000" ) + border( "right", 12, "000000" );
        String inner = border( "insideH", 4, "000000" ) + border( "insideV", 4, "000000" );
        // A one-column, one-cell table placed inside cell E between two paragraphs, so its text
        // gets the margin of both the outer and the inner cell.
        String nested = table( "", "<w:gridCol w:w=\"1000\"/>", "<w:tr>" + cell( "N", "" ) + "</w:tr>" );
        String body = table( "<w:tblBorders>" + outer + inner + "</w:tblBorders>",
                "<w:gridCol w:w=\"2000\"/><w:gridCol w:w=\"3000\"/><w:gridCol w:w=\"2500\"/>",
                "<w:tr>" + cell( "A", "<w:gridSpan w:val=\"2\"/>" ) + cell( "C", "<w:vMerge w:val=\"restart\"/><w:vAlign w:val=\"bottom\"/>" ) + "</w:tr>"
                        + "<w:tr>" + cell( "D", "<w:shd w:val=\"clear\" w:color=\"auto\" w:fill=\"FF0000\"/>" )
                        + "<w:tc><w:p><w:r><w:t>E</w:t></w:r></w:p>" + nested + "<w:p/></w:tc>" + cell( "", "<w:vMerge/>" ) + "</w:tr>"
                        + "<w:tr>" + cell( "G", "" ) + cell( "H", "<w:tcBorders><w:start w:val=\"nil\"/></w:tcBorders>" ) + cell( "I", "<w:tcMar><w:start w:w=\"200\" w:type=\"dxa\"/></w:tcMar><w:tcBorders>" + border( "top", 24, "00FF00" ) + "</w:tcBorders>" ) + "</w:tr>" );
        RenderPage page = pages( body ).get( 0 );
        TableView table = firstTable( page );
        double x = table.getPageX();
        double y = table.getPageY();

        // spans, with null where a merged cell goes on
        List<List<TableCellView>> rows = table.getRows();
        // Each row list has one entry per grid column, and the columns that A and C span into hold
        // null, so indices still match grid columns.
        assertEquals( 3, rows.size() );
        assertEquals( 2, rows.get( 0 ).get( 0 ).getColSpan() );
        assertNull( rows.get( 0 ).get( 1 ) );
        assertEquals( 2, rows.get( 0 ).get( 2 ).getRowSpan() );
        assertNull( rows.get( 1 ).get( 2 ) );
        TableCellView d = rows.get( 1 ).get( 0 );
        TableCellView g = rows.get( 2 ).get( 0 );
        // The table width is the sum of the grid columns, 2000 + 3000 + 2500 = 7500.
        assertEquals( 7500, table.getWidth(), 0.01 );
        // The table's bottom edge is the bottom of its last row, the row of G, so no height is
        // added below the rows.
        assertEquals( g.getPositionY() + g.getHeight(), y + table.getHeight(), 0.01 );

        List<RenderBaseObject> leaves = new ArrayList<>();
        collect( RenderUtil.convertToDrawobject( page ), leaves );
        Map<String, RowTextPiece> texts = new HashMap<>();
        List<Rectangle2D> lines = new ArrayList<>();
        Rectangle2D shading = null;
        // Text pieces are keyed by their trimmed text; the one shape filled with Color.RED is the
        // shading of D, and every other shape counts as a border line.
        for( RenderBaseObject o : leaves ) {
            if( o instanceof RenderText ) {
                texts.put( ( (RenderText)o ).getPiece().getText().trim(), ( (RenderText)o ).getPiece() );
            } else if( o instanceof RenderShape && Color.RED.equals( ( (RenderShape)o ).getFill() ) ) {
                shading = ( (RenderShape)o ).getShape().getBounds2D();
            } else if( o instanceof RenderShape ) {
                lines.add( ( (RenderShape)o ).getShape().getBounds2D() );
            }
        }

        // cell texts stand at the cell's left edge plus the cell margin, below each other by row
        assertEquals( x + 108, texts.get( "A" ).getPageX(), 0.01 );
        // C starts after the two columns that A spans, 2000 + 3000 = 5000 twips, plus the 108
        // margin.
        assertEquals( x + 5000 + 108, texts.get( "C" ).getPageX(), 0.01 );
        assertEquals( x + 2000 + 108, texts.get( "E" ).getPageX(), 0.01 );
        // N is indented by the margin of cell E and again by the margin of its own nested cell:
        // 2000 + 108 + 108.
        assertEquals( x + 2000 + 108 + 108, texts.get( "N" ).getPageX(), 0.01 );
        // I's own 200 twip margin replaces the 108 instead of adding to it.
        assertEquals( x + 5000 + 200, texts.get( "I" ).getPageX(), 0.01 ); // w:start is the left side
        assertTrue( texts.get( "N" ).getPageY() > texts.get( "E" ).getPageY() );
        assertTrue( texts.get( "G" ).getPageY() > texts.get( "N" ).getPageY() );
        assertEquals( texts.get( "G" ).getPageY(), texts.get( "I" ).getPageY(), 0.01 );
        // C is aligned to the bottom of the two rows it spans
        Positionable c = rows.get( 0 ).get( 2 ).getContent().get( 0 );
        // The first content item of C, its page y plus its height, must end exactly at the top of
        // G's row.
        assertEquals( g.getPositionY(), c.getPageY() + c.getHeight(), 0.01 );

        // the shading fills cell D, in points
        assertEquals( new Rectangle2D.Double( d.getPositionX() / 20, d.getPositionY() / 20, 100, d.getHeight() / 20 ), shading );

        // grid lines: 4 outer, inside lines broken by the merged cells, the wider top line of I, none left of H
        double left = x / 20;
        // The 7500 twip table width is 375 points; the 250 and 100 used below are the column edges
        // at 5000 and 2000 twips.
        double right = left + 375;
        double top = y / 20;
        // y1 and y2 are the tops of the second and third rows, converted to points like everything
        // in the render tree.
        double y1 = d.getPositionY() / 20;
        double y2 = g.getPositionY() / 20;
        double bottom = top + table.getHeight() / 20;
        // Nine lines in all. The y1 line stops at 250 because C goes on through the second row.
        // The y2 line is split at 250, where I's wider top begins. The vertical at 100 runs only
        // through the second row, since A spans it in the first row and H drops it in the third.
        List<Rectangle2D> expected = List.of( line( left, top, right, top ), line( left, y1, left + 250, y1 ),
                line( left, y2, left + 250, y2 ), line( left + 250, y2, right, y2 ), line( left, bottom, right, bottom ),
                line( left, top, left, bottom ), line( left + 100, y1, left + 100, y2 ), line( left + 250, top, left + 250, bottom ),
                line( right, top, right, bottom ) );
        // The count is checked first, so an extra or duplicated line fails even when every
        // expected line is found.
        assertEquals( expected.size(), lines.size(), lines.toString() );
        for( Rectangle2D l : expected ) {
            // Lines are matched by their centre within half a point, so the check does not depend
            // on the exact width and height of each line shape.
            assertTrue( lines.stream().anyMatch( r -> Math.abs( r.getCenterX() - l.getCenterX() ) < 0.5 && Math.abs( r.getCenterY() - l.getCenterY() ) < 0.5 ), l + " in " + lines );
        }
    }

    /**
     * The rectangle spans the two end points, so a horizontal line has zero height and a vertical
     * line zero width.
     */
    private static Rectangle2D line( double x1, double y1, double x2, double y2 ) {
        return new Rectangle2D.Double( x1, y1, x2 - x1, y2 - y1 );
    }

    /** A table longer than a page goes on on the next page with the row that did not fit. */
    @Test
    public void splitBetweenRows() throws Exception {
        StringBuilder rows = new StringBuilder();
        // Thirty rows of exact height 600 twips each, so the height of each table part is a
        // multiple of 600.
        for( int i = 0; i < 30; i++ ) {
            rows.append( "<w:tr><w:trPr><w:trHeight w:val=\"600\" w:hRule=\"exact\"/></w:trPr>" ).append( cell( "r" + i, "" ) ).append( "</w:tr>" );
        }
        List<RenderPage> pages = pages( table( "", "<w:gridCol w:w=\"3000\"/>", rows.toString() ) );
        TableView first = firstTable( pages.get( 0 ) );
        TableView second = firstTable( pages.get( 1 ) );
        int onFirst = first.getRows().size();
        // The bounds only demand a real split; the exact count follows from the page height, which
        // this test does not set.
        assertTrue( onFirst > 10 && onFirst < 30 );
        assertEquals( onFirst * 600, first.getHeight(), 0.01 );
        // The bottom is the page height minus the bottom margin: the first part must end above it,
        // and one more 600 twip row would have crossed it.
        double bottom = pages.get( 0 ).getPageLayout().getPageHeight() - pages.get( 0 ).getPageLayout().getMarginBottom();
        assertTrue( first.getPageY() + first.getHeight() <= bottom );
        assertTrue( first.getPageY() + first.getHeight() + 600 > bottom );
        // Both parts are the first thing on their page, so they start at the same y.
        assertEquals( first.getPageY(), second.getPageY(), 0.01 );
        assertEquals( 30 - onFirst, second.getRows().size() );
        // The first row on the second page carries "r" + onFirst, the first row that did not fit,
        // so no row is lost or repeated at the break.
        RowTextPiece text = (RowTextPiece)( (ParagraphView)second.getRows().get( 0 ).get( 0 ).getContent().get( 0 ) ).getRow( 0 ).getElement( 0 );
        assertEquals( "r" + onFirst, text.getText() );
    }

    /** DocumentAnalyzer reads rows in row-level content controls in their place and places a floating table by its anchors. */
    @Test
    public void sdtRowsAndFloatingTable() throws Exception {
        // The middle row is wrapped in a row-level w:sdt between two plain rows.
        String rows = "<w:tr>" + cell( "r0", "" ) + "</w:tr><w:sdt><w:sdtPr/><w:sdtContent><w:tr>" + cell( "r1", "" ) + "</w:tr></w:sdtContent></w:sdt><w:tr>"
                + cell( "r2", "" ) + "</w:tr>";
        // tblpPr anchors the table to the page at 2000 and 3000 twips rather than placing it in
        // the text flow.
        TableView table = firstTable( pages( table( "<w:tblpPr w:horzAnchor=\"page\" w:vertAnchor=\"page\" w:tblpX=\"2000\" w:tblpY=\"3000\"/>",
                "<w:gridCol w:w=\"3000\"/>", rows ) ).get( 0 ) );
        assertEquals( 2000, table.getPageX(), 0.01 );
        assertEquals( 3000, table.getPageY(), 0.01 );
        // Three rows in document order show that the row inside the content control is kept in
        // place, neither dropped nor moved to the end.
        assertEquals( 3, table.getRows().size() );
        for( int i = 0; i < 3; i++ ) {
            ParagraphView p = (ParagraphView)table.getRows().get( i ).get( 0 ).getContent().get( 0 );
            assertEquals( "r" + i, ( (RowTextPiece)p.getRow( 0 ).getElement( 0 ) ).getText() );
        }
    }
}
