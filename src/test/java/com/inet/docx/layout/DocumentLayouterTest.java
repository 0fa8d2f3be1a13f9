/*
 * Lays out small documents through DocumentAnalyzer and checks how the body is paged. It covers
 * section breaks and columns, headers and footers with page fields, hard breaks, keep options,
 * split paragraphs, justified rows and floating drawings. Every case uses the small page in PAGE
 * so that a few paragraphs fill it. layout wraps a body and section properties in TestDocx, and
 * text, texts, columns and body reduce the result to strings per column. Positions are checked in
 * twips against the 720 margins and, with COLS, two columns of 2100 twips each.
 */
package com.inet.docx.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.inet.docx.TestDocx;
import com.inet.docx.document.DocumentAnalyzer;
import com.inet.docx.document.elements.subelements.Positionable;
import com.inet.docx.view.RenderArea;
import com.inet.docx.view.RenderPage;
import com.inet.docx.view.paragraph.ParagraphRow;
import com.inet.docx.view.paragraph.ParagraphView;
import com.inet.docx.view.paragraph.RowTextPiece;
import com.inet.docx.view.render.RenderBaseObject;
import com.inet.docx.view.render.RenderContainer;
import com.inet.docx.view.render.RenderText;
import com.inet.docx.view.render.RenderUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

public class DocumentLayouterTest {

    /** A 6000 x 3890 twips page with 720 margins: room for about ten rows. */
    private static final String PAGE = "<w:pgSz w:w=\"6000\" w:h=\"3890\"/>"
                    + "<w:pgMar w:top=\"720\" w:bottom=\"720\" w:left=\"720\" w:right=\"720\" w:header=\"300\" w:footer=\"300\"/>";

    /**
     * The text width is 6000 − 2 × 720 = 4560 twips, so two columns 360 apart get (4560 − 360) / 2
     * = 2100 each.
     */
    private static final String COLS = "<w:cols w:num=\"2\" w:space=\"360\"/>";

    /**
     * A complex PAGE field whose cached result 9 sits between separate and end; the assertions
     * show it replaced by the real page number.
     */
    private static final String PAGE_FIELD = "<w:r><w:fldChar w:fldCharType=\"begin\"/></w:r><w:r><w:instrText>PAGE</w:instrText></w:r>"
                    + "<w:r><w:fldChar w:fldCharType=\"separate\"/></w:r><w:r><w:t>9</w:t></w:r><w:r><w:fldChar w:fldCharType=\"end\"/></w:r>";

    /**
     * This text takes more than one row in a 2100 twip column, and several copies of it are used
     * to force page breaks.
     */
    private static final String WORDS = "Some words that fill a few rows of the narrow column here and there, more than five rows.";

    /**
     * The text keeps xml:space="preserve", so leading and trailing spaces count in the row pieces.
     */
    private static String p( String ppr, String text ) {
        return "<w:p><w:pPr>" + ppr + "</w:pPr><w:r><w:t xml:space=\"preserve\">" + text + "</w:t></w:r></w:p>";
    }

    /**
     * A header or footer is a separate XML part, so its root element gets the declarations of
     * TestDocx.NS itself.
     */
    private static String hdr( String tag, String content ) {
        return "<w:" + tag + TestDocx.NS + ">" + content + "</w:" + tag + ">";
    }

    private static List<RenderPage> layout( TestDocx docx ) throws Exception {
        return new DocumentAnalyzer( docx.open() ).getPages();
    }

    /**
     * The given section properties follow PAGE inside the single final sectPr.
     */
    private static List<RenderPage> layout( String body, String sectPr ) throws Exception {
        return layout( new TestDocx( body + "<w:sectPr>" + PAGE + sectPr + "</w:sectPr>" ) );
    }

    /** The body of the paragraphs X1 to Xn, with the given paragraph properties on some of them. */
    private static String xs( int n, int from, int to, String ppr ) {
        // Paragraphs are numbered from 1, so from = 0 and to = 0 give no paragraph the properties.
        StringBuilder body = new StringBuilder();
        for( int i = 1; i <= n; i++ ) {
            body.append( p( i >= from && i <= to ? ppr : "", "X" + i ) );
        }
        return body.toString();
    }

    /**
     * Joins the text of every row piece without separators, so the parts of a split paragraph
     * concatenate to its source text; every element must be a RowTextPiece or the cast fails.
     */
    private static String text( Positionable view ) {
        StringBuilder text = new StringBuilder();
        ParagraphView paragraph = (ParagraphView)view;
        for( int i = 0; i < paragraph.getRowCount(); i++ ) {
            ParagraphRow row = paragraph.getRow( i );
            for( int j = 0; j < row.getElementCount(); j++ ) {
                text.append( ( (RowTextPiece)row.getElement( j ) ).getText() );
            }
        }
        return text.toString();
    }

    private static List<String> texts( RenderArea area ) {
        return area.getLines().stream().map( DocumentLayouterTest::text ).collect( Collectors.toList() );
    }

    /**
     * Asserts a single column group on the page and returns its areas, one per text column.
     */
    private static List<RenderArea> columns( RenderPage page ) {
        assertEquals( 1, page.getColumns().size() );
        return page.getColumns().get( 0 );
    }

    private static List<String> body( RenderPage page ) {
        return texts( columns( page ).get( 0 ) );
    }

    @Test
    public void sectionsColumnsHeadersAndFooters() throws Exception {
        StringBuilder body = new StringBuilder();
        for( int i = 1; i <= 14; i++ ) {
            body.append( p( "", "A" + i ) );
        }
        // A15 ends the first section: its sectPr sets a default and a first-page header, a default
        // footer and titlePg.
        body.append( "<w:p><w:pPr><w:sectPr><w:headerReference w:type=\"default\" r:id=\"rId10\"/><w:headerReference w:type=\"first\" r:id=\"rId11\"/>"
                        + "<w:footerReference w:type=\"default\" r:id=\"rId12\"/>" + PAGE + "<w:titlePg/></w:sectPr></w:pPr><w:r><w:t>A15</w:t></w:r></w:p>" );
        for( int i = 1; i <= 15; i++ ) {
            body.append( p( "", "B" + i ) );
        }
        // The PAGE field and the NUMPAGES simple field both carry 9 as cached text, so the
        // expected numbers show real evaluation.
        String pageOf = "<w:p><w:r><w:t xml:space=\"preserve\">Page </w:t></w:r>" + PAGE_FIELD + "<w:r><w:t xml:space=\"preserve\"> of </w:t></w:r>"
                        + "<w:fldSimple w:instr=\" NUMPAGES \"><w:r><w:t>9</w:t></w:r></w:fldSimple></w:p>";
        // The final sectPr has COLS but no header or footer reference of its own.
        List<RenderPage> pages = layout( new TestDocx( body + "<w:sectPr>" + PAGE + COLS + "</w:sectPr>" )
                        .rel( "rId10", "header", "header1.xml", "header+xml", hdr( "hdr", pageOf ) )
                        .rel( "rId11", "header", "header2.xml", "header+xml", hdr( "hdr", p( "", "First" ) ) )
                        .rel( "rId12", "footer", "footer1.xml", "footer+xml", hdr( "ftr", p( "", "Foot" ) ) ) );

        // Fourteen A paragraphs plus A15 need two pages, and the next section starts a third.
        assertEquals( 3, pages.size() );
        List<String> first = body( pages.get( 0 ) );
        int n = first.size();
        // n is how many one-row paragraphs fit on a page; the range leaves room for the row height
        // of the font used.
        assertTrue( n >= 8 && n <= 14, "rows on a page: " + n );
        assertEquals( List.of( "A1", "A" + n ), List.of( first.get( 0 ), first.get( n - 1 ) ) );
        // The second page holds A(n+1) to A15, so A15 stands at index 14 − n.
        assertEquals( List.of( "A" + ( n + 1 ), "A15" ), List.of( body( pages.get( 1 ) ).get( 0 ), body( pages.get( 1 ) ).get( 14 - n ) ) );
        // the second section starts on a new page in two columns
        List<RenderArea> columns = columns( pages.get( 2 ) );
        assertEquals( 2, columns.size() );
        // The two-column section fills the first column with n paragraphs before going on in the
        // second.
        assertEquals( List.of( "B1", "B" + n ), List.of( texts( columns.get( 0 ) ).get( 0 ), texts( columns.get( 0 ) ).get( n - 1 ) ) );
        assertEquals( "B" + ( n + 1 ), texts( columns.get( 1 ) ).get( 0 ) );
        // The second column starts at margin 720 + column width 2100 + gap 360 = 3180.
        assertEquals( 720 + 2100 + 360, columns.get( 1 ).getLines().get( 0 ).getPageX(), 0.01 );

        // the first page of the title page section gets the first header; the second section inherits the references
        assertEquals( List.of( "First" ), texts( pages.get( 0 ).getHeader() ) );
        // The second page is not the first of its section, so it takes the default header.
        assertEquals( List.of( "Page 2 of 3" ), texts( pages.get( 1 ).getHeader() ) );
        assertEquals( List.of( "Page 3 of 3" ), texts( pages.get( 2 ).getHeader() ) );
        // The header's top sits at the 300 twips of w:header.
        assertEquals( 300, pages.get( 1 ).getHeader().getLines().get( 0 ).getPageY(), 0.01 );
        // The first page gets no footer: titlePg is set and no first-page footer is given.
        assertEquals( null, pages.get( 0 ).getFooter() );
        Positionable foot = pages.get( 2 ).getFooter().getLines().get( 0 );
        assertEquals( "Foot", text( foot ) );
        // The footer ends 300 twips, the w:footer value, above the bottom of the page.
        assertEquals( 3890 - 300, foot.getPageY() + foot.getHeight(), 0.01 );
    }

    @Test
    public void tableInABlockContentControlOfAHeader() throws Exception {
        // A two-cell table whose second cell gets the PAGE field appended after "Page ".
        String table = "<w:tbl><w:tblPr/><w:tblGrid><w:gridCol w:w=\"2000\"/><w:gridCol w:w=\"2000\"/></w:tblGrid><w:tr><w:tc>" + p( "", "Survey" )
                        + "</w:tc><w:tc>" + p( "", "Page " ).replace( "</w:p>", PAGE_FIELD + "</w:p>" ) + "</w:tc></w:tr></w:tbl>";
        // The table sits in a block-level w:sdt of the header, followed by an empty paragraph
        // inside the same content.
        String sdt = "<w:sdt><w:sdtPr><w:docPartObj><w:docPartGallery w:val=\"Page Numbers (Top of Page)\"/></w:docPartObj></w:sdtPr><w:sdtContent>" + table
                        + "<w:p/></w:sdtContent></w:sdt>";
        // B2 has pageBreakBefore, so there are two pages, both using the same header.
        List<RenderPage> pages = layout( new TestDocx( p( "", "B1" ) + p( "<w:pageBreakBefore/>", "B2" ) + "<w:sectPr><w:headerReference w:type=\"default\" r:id=\"rId10\"/>"
                        + PAGE + "</w:sectPr>" ).rel( "rId10", "header", "header1.xml", "header+xml", hdr( "hdr", sdt ) ) );
        for( int i = 0; i < 2; i++ ) {
            List<String> texts = new ArrayList<>();
            collectTexts( RenderUtil.convertToDrawobject( pages.get( i ) ), texts );
            // All text of the page in drawing order with white space removed: the header cells,
            // the page number and the body paragraph.
            assertEquals( "SurveyPage" + ( i + 1 ) + "B" + ( i + 1 ), String.join( "", texts ).replaceAll( "\\s", "" ) );
        }
    }

    /**
     * Flattens the render tree depth first and keeps only the text of RenderText leaves.
     */
    private static void collectTexts( RenderBaseObject object, List<String> texts ) {
        if( object instanceof RenderContainer ) {
            ( (RenderContainer)object ).getChildren().forEach( child -> collectTexts( child, texts ) );
        } else if( object instanceof RenderText ) {
            texts.add( ( (RenderText)object ).getPiece().getText() );
        }
    }

    @Test
    public void hardBreaksPageBreakBeforeAndEvenHeaders() throws Exception {
        // Closes the current text and run, adds a run holding a break of the given type, then
        // opens a new run and text, so the break falls inside one paragraph.
        String br = "</w:t></w:r><w:r><w:br w:type=\"%s\"/></w:r><w:r><w:t>";
        String body = p( "", "C1" ) + p( "", "C2" + String.format( br, "column" ) + "C3" ) + p( "", "C4 C4" + String.format( br, "page" ) + "C5" )
                        + p( "<w:pageBreakBefore/>", "C6" );
        List<RenderPage> pages = layout( new TestDocx( body + "<w:sectPr><w:headerReference w:type=\"default\" r:id=\"rId10\"/>"
                        + "<w:headerReference w:type=\"even\" r:id=\"rId11\"/>" + PAGE + COLS + "</w:sectPr>" )
                        .rel( "rId10", "header", "header1.xml", "header+xml", hdr( "hdr", p( "", "Odd" ) ) )
                        .rel( "rId11", "header", "header2.xml", "header+xml", hdr( "hdr", p( "", "Even" ) + p( "", "Even" ) ) )
                        .rel( "rId9", "settings", "settings.xml", "settings+xml", hdr( "settings", "<w:evenAndOddHeaders/>" ) ) );
        assertEquals( 3, pages.size() );
        List<RenderArea> columns = columns( pages.get( 0 ) );
        // The column break moves C3 to the second column, while C2 and C3 stay one paragraph split
        // into two views with one source.
        assertEquals( List.of( "C1", "C2" ), texts( columns.get( 0 ) ) );
        assertEquals( List.of( "C3", "C4 C4" ), texts( columns.get( 1 ) ) );
        assertSame( ( (ParagraphView)columns.get( 0 ).getLines().get( 1 ) ).getSource(), ( (ParagraphView)columns.get( 1 ).getLines().get( 0 ) ).getSource() );
        // The page break after "C4 C4" puts C5 on the second page.
        assertEquals( List.of( "C5" ), body( pages.get( 1 ) ) );
        assertEquals( List.of( "C6" ), body( pages.get( 2 ) ) );
        // Pages one and three are odd and take the default header; page two takes the even one.
        assertEquals( List.of( "Odd", "Even", "Odd" ), List.of( texts( pages.get( 0 ).getHeader() ).get( 0 ), texts( pages.get( 1 ).getHeader() ).get( 0 ),
                        texts( pages.get( 2 ).getHeader() ).get( 0 ) ) );
        // the two-row header reaches below the top margin and pushes the body down
        Positionable header = pages.get( 1 ).getHeader().getLines().get( 1 );
        // The body's first line starts exactly where the even header's second paragraph ends.
        assertEquals( header.getPageY() + header.getHeight(), columns( pages.get( 1 ) ).get( 0 ).getLines().get( 0 ).getPageY(), 0.01 );
        // a body with only its section properties still gives a page
        assertEquals( 1, layout( "", "" ).size() );
    }

    @Test
    public void keepWithNextKeepLinesAndSplitParagraph() throws Exception {
        // n is how many plain one-row paragraphs fit on the first page.
        int n = body( layout( xs( 20, 0, 0, "" ), "" ).get( 0 ) ).size();
        // the last two paragraphs of the first page keep with the next one: they go on with it
        List<RenderPage> pages = layout( xs( 20, n - 1, n, "<w:keepNext/>" ), "" );
        // X(n−1) keeps with X(n), and X(n) keeps with X(n+1) on the next page, so both move and
        // page one ends with X(n−2) at index n−3.
        assertEquals( "X" + ( n - 2 ), body( pages.get( 0 ) ).get( n - 3 ) );
        assertEquals( "X" + ( n - 1 ), body( pages.get( 1 ) ).get( 0 ) );

        // a long paragraph after n - 2 rows goes on on the next page
        String words = WORDS + " " + WORDS + " " + WORDS;
        // After n − 2 short paragraphs, two rows of the long paragraph still fit at index n − 2.
        pages = layout( xs( n - 2, 0, 0, "" ) + p( "", words ), "" );
        Positionable end = columns( pages.get( 0 ) ).get( 0 ).getLines().get( n - 2 );
        Positionable start = columns( pages.get( 1 ) ).get( 0 ).getLines().get( 0 );
        assertEquals( 2, ( (ParagraphView)end ).getRowCount() );
        // Both parts come from the same source paragraph, and their texts join to the whole.
        assertSame( ( (ParagraphView)end ).getSource(), ( (ParagraphView)start ).getSource() );
        assertEquals( words, text( end ) + text( start ) );

        // a second run after the run that went on from the page before keeps its letters over three pages
        String bold = "<w:r><w:rPr><w:b/></w:rPr><w:t>" + words + " " + words + "</w:t></w:r>";
        // Two copies of WORDS in a plain run and two more in a bold run form one paragraph;
        // joining the texts of all pages must give all four copies with their spaces.
        pages = layout( p( "", words + " " + words + " " ).replace( "</w:p>", bold + "</w:p>" ), "" );
        assertEquals( String.join( " ", words, words, words, words ), pages.stream().flatMap( page -> body( page ).stream() ).collect( Collectors.joining() ) );

        // kept together it moves as a whole
        pages = layout( xs( n - 2, 0, 0, "" ) + p( "<w:keepLines/>", words ), "" );
        // No part of the paragraph stays on page one, which keeps only its n − 2 short paragraphs.
        assertEquals( n - 2, body( pages.get( 0 ) ).size() );
        assertEquals( List.of( words ), body( pages.get( 1 ) ) );
    }

    @Test
    public void justifiedAndCentredRowsStayInColumn() throws Exception {
        // A justified and a centred paragraph in the first of two columns, which runs from 720 to
        // 720 + 2100 = 2820.
        List<RenderPage> pages = layout( p( "<w:jc w:val=\"both\"/>", WORDS ) + p( "<w:jc w:val=\"center\"/>", WORDS ), COLS );
        RenderArea column = columns( pages.get( 0 ) ).get( 0 );
        for( int v = 0; v < 2; v++ ) {
            ParagraphView view = (ParagraphView)column.getLines().get( v );
            assertTrue( view.getRowCount() > 2 );
            for( int r = 0; r < view.getRowCount(); r++ ) {
                ParagraphRow row = view.getRow( r );
                // left and right span only the pieces that are not blank, so spaces at the edges
                // of a row do not count.
                double left = Double.MAX_VALUE;
                double right = 0;
                for( int i = 0; i < row.getElementCount(); i++ ) {
                    RowTextPiece piece = (RowTextPiece)row.getElement( i );
                    if( !piece.getText().isBlank() ) {
                        left = Math.min( left, piece.getPageX() );
                        right = Math.max( right, piece.getPageX() + piece.getWidth() );
                    }
                }
                assertTrue( left >= 720 - 0.01 && right <= 720 + 2100 + 0.01, left + " " + right );
                // Only rows before the last one of the justified paragraph are checked against
                // both edges.
                if( v == 0 && r < view.getRowCount() - 1 ) {
                    assertEquals( 2820, right, 1 ); // justified to both edges
                    assertEquals( 720, left, 0.01 );
                } else if( v == 1 ) {
                    // For centred rows, the gaps left and right of the text match within one twip.
                    assertEquals( left - 720, 2820 - right, 1 ); // centred
                }
            }
        }
        // a word wider than the column is cut into rows, each but the last ending in a hyphen
        ParagraphView cut = (ParagraphView)columns( layout( p( "", "W".repeat( 40 ) ), COLS ).get( 0 ) ).get( 0 ).getLines().get( 0 );
        // Each row but the last ends in a hyphen, so there is one hyphen fewer than rows.
        assertEquals( cut.getRowCount() - 1, text( cut ).chars().filter( ch -> ch == '-' ).count() );
    }

    @Test
    public void floatingDrawingAboveItsLineRelaysOutThePage() throws Exception {
        // An anchored drawing 457200 EMU (720 twips) from the page's left and top edges, sized
        // 914400 × 457200 EMU (1440 × 720 twips), with square wrapping on both sides.
        String shape = "<w:r><w:drawing><wp:anchor distL=\"0\" distR=\"0\" relativeHeight=\"5\"><wp:simplePos x=\"0\" y=\"0\"/>"
                        + "<wp:positionH relativeFrom=\"page\"><wp:posOffset>457200</wp:posOffset></wp:positionH>"
                        + "<wp:positionV relativeFrom=\"page\"><wp:posOffset>457200</wp:posOffset></wp:positionV><wp:extent cx=\"914400\" cy=\"457200\"/>"
                        + "<wp:wrapSquare wrapText=\"bothSides\"/><wp:docPr id=\"1\" name=\"d\"/><a:graphic><a:graphicData uri=\"http://schemas.microsoft.com/office/word/2010/wordprocessingShape\">"
                        + "<wps:wsp><wps:spPr><a:xfrm><a:off x=\"0\" y=\"0\"/><a:ext cx=\"914400\" cy=\"457200\"/></a:xfrm><a:prstGeom prst=\"rect\"><a:avLst/></a:prstGeom></wps:spPr><wps:bodyPr/></wps:wsp></a:graphicData></a:graphic></wp:anchor></w:drawing></w:r>";
        // The drawing belongs to the fifth paragraph but lies at the top of the page, over rows
        // already laid out, so the page is laid out again.
        RenderPage page = layout( xs( 4, 0, 0, "" ) + "<w:p>" + shape + "<w:r><w:t>X5</w:t></w:r></w:p>", "" ).get( 0 );
        assertTrue( page.isRelayout() );
        // the paragraphs laid out before the drawing was known flow around it on the second pass
        assertEquals( 720 + 1440, ( (ParagraphView)columns( page ).get( 0 ).getLines().get( 0 ) ).getRow( 0 ).getElement( 0 ).getPageX(), 0.01 );
        // an inline drawing taller than the page gets a page of its own, and the text goes on after it
        String tall = shape.replaceAll( "<wp:anchor.*<wp:extent", "<wp:inline><wp:extent" ).replace( "<wp:wrapSquare wrapText=\"bothSides\"/>", "" ).replace( "anchor>", "inline>" ).replace( "457200\"/>", "4572000\"/>" );
        // The timeout makes the test fail instead of hanging if the tall drawing keeps the layout
        // from finishing.
        List<RenderPage> pages = assertTimeoutPreemptively( Duration.ofSeconds( 30 ), () -> layout( "<w:p><w:r><w:t>A</w:t></w:r>" + tall + "<w:r><w:t>B</w:t></w:r></w:p>", "" ) );
        assertEquals( List.of( "B" ), body( pages.get( pages.size() - 1 ) ) );
        // wrapText left keeps the row left of the drawing at 2880, right keeps it right of 4320
        for( String side : List.of( "left", "right" ) ) {
            // Moves the drawing to 1828800 EMU, 2880 twips, so it covers 2880 to 4320, and sets
            // wrapText to left or right.
            String w = shape.replace( ">457200</wp:posOffset></wp:positionH>", ">1828800</wp:posOffset></wp:positionH>" ).replace( "bothSides", side );
            ParagraphRow row = ( (ParagraphView)columns( layout( "<w:p>" + w + "<w:r><w:t>" + WORDS + "</w:t></w:r></w:p>", "" ).get( 0 ) ).get( 0 ).getLines().get( 0 ) ).getRow( 0 );
            for( int j = 1; j < row.getElementCount(); j++ ) { // 0 is the drawing
                double x = row.getElement( j ).getPageX();
                assertTrue( side.equals( "left" ) ? x + row.getElement( j ).getWidth() <= 2880.01 : x >= 4319.99, side + " " + x );
            }
        }
        // a lone justified row after an anchor stays left, and a tab before an anchor leaves the text at the tab stop
        String none = shape.replace( "<wp:wrapSquare wrapText=\"bothSides\"/>", "<wp:wrapNone/>" );
        List<Positionable> lines = columns( layout( "<w:p><w:pPr><w:jc w:val=\"both\"/></w:pPr>" + none + "<w:r><w:t>A B</w:t></w:r></w:p><w:p><w:r><w:tab/></w:r>" + none + "<w:r><w:t>C</w:t></w:r></w:p>", "" ).get( 0 ) ).get( 0 ).getLines();
        // Element 2 of the single justified row stays left of 1440, so the row is not stretched
        // across the page.
        assertTrue( ( (ParagraphView)lines.get( 0 ) ).getRow( 0 ).getElement( 2 ).getPageX() < 1440 );
        ParagraphRow tabbed = ( (ParagraphView)lines.get( 1 ) ).getRow( 0 );
        // With wrapNone the drawing takes no room in the row, and C after the tab begins at 1440.
        assertEquals( 1440, tabbed.getElement( tabbed.getElementCount() - 1 ).getPageX(), 0.01 );
    }
}
