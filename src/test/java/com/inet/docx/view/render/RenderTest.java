package com.inet.docx.view.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.inet.docx.TestDocx;
import com.inet.docx.document.DocumentAnalyzer;
import com.inet.docx.document.elements.style.RenderFont;
import com.inet.docx.document.elements.subelements.TextRowElement;
import com.inet.docx.document.paragraph.StringLayouter;
import com.inet.docx.view.RenderPage;
import com.inet.docx.view.paragraph.RowTextPiece;

public class RenderTest {

    private static final Color BACKGROUND = new Color( 0xE0F0E0 );

    /** Pages of 300 x 200 pt with margins of 60 pt, a border 10 pt from the edges, one point a pixel. */
    @Test
    public void pagesPaintTheirTextBackgroundAndBorder() throws Exception {
        String line = "<w:%s w:val=\"single\" w:sz=\"16\" w:space=\"10\" w:color=\"0000C0\"/>";
        String body = "<w:p><w:r><w:rPr><w:color w:val=\"FF0000\"/></w:rPr><w:t>Red words</w:t></w:r><w:r><w:rPr><w:u w:val=\"single\"/></w:rPr>"
                + "<w:t xml:space=\"preserve\"> underlined</w:t></w:r></w:p><w:p><w:r><w:rPr><w:highlight w:val=\"yellow\"/></w:rPr><w:t>Highlighted</w:t></w:r></w:p>"
                + "<w:p><w:r><w:br w:type=\"page\"/><w:t>Second page</w:t></w:r></w:p><w:sectPr><w:pgSz w:w=\"6000\" w:h=\"4000\"/>"
                + "<w:pgMar w:top=\"1200\" w:right=\"1200\" w:bottom=\"1200\" w:left=\"1200\" w:header=\"400\" w:footer=\"400\"/><w:pgBorders w:offsetFrom=\"page\">"
                + String.format( line, "top" ) + String.format( line, "left" ) + String.format( line, "bottom" ).replace( "single", "double" ) + String.format( line, "right" )
                + "</w:pgBorders></w:sectPr>";
        List<RenderPage> pages = new DocumentAnalyzer( new TestDocx( "" ).file( "/word/document.xml", null,
                "<w:document" + TestDocx.NS + "><w:background w:color=\"E0F0E0\"/><w:body>" + body + "</w:body></w:document>" ).open() ).getPages();
        assertEquals( 2, pages.size() );
        for( int i = 0; i < 2; i++ ) {
            RenderPage page = pages.get( i );
            BufferedImage image = paint( RenderUtil.convertToDrawobject( page ), (int)page.getPageLayout().getPageWidth() / 20,
                    (int)page.getPageLayout().getPageHeight() / 20 );
            assertEquals( List.of( 300, 200 ), List.of( image.getWidth(), image.getHeight() ) );
            assertTrue( dark( image, 60, 60, 240, 30 ) > 50, "text of page " + i );
            // the margins inside the border and below the text
            assertEquals( 0, dark( image, 14, 14, 44, 172 ) + dark( image, 14, i == 0 ? 90 : 76, 272, 96 ) );
            assertEquals( BACKGROUND.getRGB(), image.getRGB( 30, 100 ) );
            // single lines at the top and left, a double line at the bottom
            assertEquals( 0xC0, image.getRGB( 10, 100 ) & 0xFFFFFF );
            assertEquals( 1, borderLines( image, 1, 30 ) );
            assertEquals( 2, borderLines( image, 170, 200 ) );
            assertEquals( i == 0, count( image, Color.RED ) > 20 );
            assertEquals( i == 0, count( image, Color.YELLOW ) > 200 );
            assertEquals( i == 0, longestLine( image ) > 40 );
        }
    }

    /** The number of dark pixels in the rectangle. */
    private static int dark( BufferedImage image, int x, int y, int width, int height ) {
        int count = 0;
        for( int i = x; i < x + width; i++ ) {
            for( int j = y; j < y + height; j++ ) {
                Color color = new Color( image.getRGB( i, j ) );
                count += color.getRed() + color.getGreen() + color.getBlue() < 250 ? 1 : 0;
            }
        }
        return count;
    }

    /** The number of border coloured lines crossing the column x = 150 between the rows. */
    private static int borderLines( BufferedImage image, int from, int to ) {
        int lines = 0;
        for( int y = from; y < to; y++ ) {
            lines += image.getRGB( 150, y ) == 0xFF0000C0 && image.getRGB( 150, y - 1 ) != 0xFF0000C0 ? 1 : 0;
        }
        return lines;
    }

    /** The longest horizontal run of black pixels inside the border: an underline. */
    private static int longestLine( BufferedImage image ) {
        int longest = 0;
        for( int y = 14; y < image.getHeight() - 14; y++ ) {
            for( int x = 14, run = 0; x < image.getWidth() - 14; x++ ) {
                run = image.getRGB( x, y ) == Color.BLACK.getRGB() ? run + 1 : 0;
                longest = Math.max( longest, run );
            }
        }
        return longest;
    }

    private static BufferedImage paint( RenderBaseObject object, int width, int height ) {
        BufferedImage image = new BufferedImage( width, height, BufferedImage.TYPE_INT_RGB );
        Graphics2D g = image.createGraphics();
        g.setColor( Color.WHITE );
        g.fillRect( 0, 0, width, height );
        object.paint( g );
        g.dispose();
        return image;
    }

    private static RenderShape rect( double x, double width, Color fill ) {
        return new RenderShape( new Rectangle2D.Double( x, 0, width, 10 ), null, fill, new BasicStroke( 0 ) );
    }

    private static RenderContainer container( long zOrder, RenderBaseObject child ) {
        RenderContainer container = new RenderContainer( new ArrayList<>( List.of( child ) ), "drawing" );
        container.setzOrder( zOrder );
        return container;
    }

    @Test
    public void paragraphShadingAndBordersArePainted() throws Exception {
        String body = "<w:p><w:pPr><w:pBdr><w:top w:val=\"single\" w:sz=\"8\" w:space=\"1\" w:color=\"0000FF\"/></w:pBdr><w:shd w:val=\"clear\" w:fill=\"00FF00\"/>"
                + "</w:pPr><w:r><w:tab/><w:t>Boxed</w:t></w:r></w:p>";
        BufferedImage image = paint( RenderUtil.convertToDrawobject( new DocumentAnalyzer( new TestDocx( body ).open() ).getPages().get( 0 ) ), 612, 792 );
        assertTrue( count( image, Color.GREEN ) > 2000 );
        assertTrue( count( image, Color.BLUE ) > 300 );
        assertEquals( Color.GREEN.getRGB(), image.getRGB( 90, 80 ) ); // the shading shows through the tab
    }

    @Test
    public void containerPaintsInZOrderInsideItsClip() {
        RenderContainer clipped = container( 3, rect( 40, 20, Color.YELLOW ) );
        clipped.setClip( new Rectangle2D.Double( 40, 0, 10, 10 ) );
        ArrayList<RenderBaseObject> children = new ArrayList<>();
        children.add( container( 7, rect( 20, 10, Color.BLUE ) ) );
        children.add( rect( 0, 30, Color.RED ) );
        children.add( container( 0, rect( 0, 10, Color.GREEN ) ) );
        children.add( clipped );
        BufferedImage image = paint( new RenderContainer( children, "page" ), 60, 10 );
        // equal z-orders (none counts as 0) keep the list order, a higher one is painted later
        assertEquals( Color.GREEN.getRGB(), image.getRGB( 5, 5 ) );
        assertEquals( Color.BLUE.getRGB(), image.getRGB( 25, 5 ) );
        assertEquals( Color.YELLOW.getRGB(), image.getRGB( 45, 5 ) );
        assertEquals( Color.WHITE.getRGB(), image.getRGB( 55, 5 ) );
    }

    private static int count( BufferedImage image, Color color ) {
        int count = 0;
        for( int y = 0; y < image.getHeight(); y++ ) {
            for( int x = 0; x < image.getWidth(); x++ ) {
                count += image.getRGB( x, y ) == color.getRGB() ? 1 : 0;
            }
        }
        return count;
    }

    /** Paints a text at (5, 5) pt over the page background; one point a pixel. */
    private static BufferedImage text( String text, boolean hidden, boolean strike, Color highlight, Color page ) {
        RenderFont font = new RenderFont( "Dialog", 20, Font.PLAIN, null, strike, hidden, false, 0, 1, 0 );
        StringLayouter layouter = new StringLayouter( font, new Font( "Dialog", Font.PLAIN, 1 ) );
        RowTextPiece piece = new RowTextPiece( text, layouter.getTextLength( text ), 0, new TextRowElement( text, font, null, highlight ), 0, 1 );
        piece.setPageX( 100 );
        piece.setPageY( 100 );
        RenderShape background = new RenderShape( new Rectangle2D.Double( 0, 0, 100, 40 ), null, page, null );
        return paint( new RenderContainer( new ArrayList<>( List.of( background, new RenderText( piece, layouter, new AffineTransform(), page ) ) ), "page" ), 100, 40 );
    }

    @Test
    public void textColourStrikethroughAndHiddenText() {
        Color navy = new Color( 0, 0, 80 );
        // automatic colour: black, white on a dark page or a dark highlight
        assertTrue( count( text( "HHH", false, false, null, Color.WHITE ), Color.BLACK ) > 20 );
        BufferedImage onNavy = text( "HHH", false, false, null, navy );
        assertTrue( count( onNavy, Color.WHITE ) > 20 );
        assertEquals( 0, count( onNavy, Color.BLACK ) );
        BufferedImage highlighted = text( "HHH", false, false, navy, Color.LIGHT_GRAY );
        assertTrue( count( highlighted, Color.WHITE ) > 20 && count( highlighted, navy ) > 100 );
        assertEquals( 0, count( highlighted, Color.BLACK ) );
        // the strikethrough crosses spaces
        assertEquals( 0, count( text( "    ", false, false, null, Color.WHITE ), Color.BLACK ) );
        assertTrue( count( text( "    ", false, true, null, Color.WHITE ), Color.BLACK ) > 20 );
        // hidden text draws nothing, its highlight neither
        assertEquals( 100 * 40, count( text( "HHH", true, true, navy, Color.WHITE ), Color.WHITE ) );
    }
}
