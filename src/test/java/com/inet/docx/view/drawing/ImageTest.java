/*
 * Decodes pictures of several formats through DocumentAnalyzer.getImage and checks how rendering
 * treats a picture that cannot be decoded. The first test registers one relation per format in a
 * TestDocx and opens it. For every picture POI reports, it compares the decoded size and colour
 * with what was written and reads the same image back from the document properties' cache. The
 * second test lays out a picture and a picture-filled shape whose data decodes to null, paints the
 * page into an image and samples its pixels.
 */
package com.inet.docx.view.drawing;

import static org.junit.jupiter.api.Assertions.*;

import com.inet.docx.TestDocx;
import com.inet.docx.document.DocumentAnalyzer;
import com.inet.docx.document.DocumentProperties;
import com.inet.docx.view.render.RenderUtil;
import com.inet.docx.xwpf.XWPFDocumentOwnImpl;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.poi.xwpf.usermodel.XWPFPictureData;
import org.junit.jupiter.api.Test;

public class ImageTest {

    /** A minimal EMF: a header whose frame is 1 x 0.5 inch, and the end record. */
    private static byte[] emf() {
        // Little-endian because EMF stores its records that way; the puts below fill exactly 108
        // bytes.
        ByteBuffer b = ByteBuffer.allocate( 108 ).order( ByteOrder.LITTLE_ENDIAN );
        b.putInt( 1 ).putInt( 88 ).putInt( 0 ).putInt( 0 ).putInt( 95 ).putInt( 47 ).putInt( 0 ).putInt( 0 ).putInt( 2540 ).putInt( 1270 );
        b.putInt( 0x464D4520 ).putInt( 0x10000 ).putInt( 108 ).putInt( 2 ).putShort( (short)1 ).putShort( (short)0 ).putInt( 0 ).putInt( 0 ).putInt( 0 );
        b.putInt( 1024 ).putInt( 768 ).putInt( 270 ).putInt( 203 );
        b.putInt( 14 ).putInt( 20 ).putInt( 0 ).putInt( 16 ).putInt( 20 );
        return b.array();
    }

    @Test
    public void getImageDecodesThePictureTypesAndDrawsAPlaceholderForOthers() throws Exception {
        // One plain paragraph; the pictures exist only as relations and are not placed in the
        // body.
        TestDocx docx = new TestDocx( "<w:p><w:pPr><w:spacing w:after=\"0\"/></w:pPr><w:r><w:t>x</w:t></w:r></w:p>" );
        String[] formats = { "png", "jpeg", "gif", "bmp", "tiff" };
        for( int i = 0; i < formats.length; i++ ) {
            // The width 3 + i makes each format recognisable after decoding, from 3 for png up to
            // 7 for tiff.
            BufferedImage image = new BufferedImage( 3 + i, 2, BufferedImage.TYPE_INT_RGB );
            Graphics g = image.getGraphics();
            g.setColor( Color.BLUE );
            // Eight pixels wide, so the widest image (7) is fully blue.
            g.fillRect( 0, 0, 8, 2 );
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // ImageIO.write returns false when no writer exists for the format, which would
            // otherwise leave an empty part unnoticed.
            assertTrue( ImageIO.write( image, formats[i], bytes ), formats[i] );
            // Relation ids run from rId10 to rId14; bmp (i = 3) is registered as image/x-ms-bmp.
            docx.rel( "rId" + ( 10 + i ), "image", "media/image." + formats[i], "image/" + ( i == 3 ? "x-ms-bmp" : formats[i] ), bytes.toByteArray() );
        }
        docx.rel( "rId20", "image", "media/image.emf", "image/x-emf", emf() );
        // Three bytes, too short to hold a metafile header; the test expects a placeholder for
        // them.
        docx.rel( "rId21", "image", "media/image.wmf", "image/x-wmf", new byte[] { 1, 2, 3 } );
        XWPFDocumentOwnImpl doc = docx.open();
        DocumentAnalyzer analyzer = new DocumentAnalyzer( doc );
        DocumentProperties properties = analyzer.getPages().get( 0 ).getDocumentProperties();
        for( XWPFPictureData data : doc.getAllPictures() ) {
            String name = data.getFileName();
            BufferedImage image = analyzer.getImage( data );
            String id = doc.getRelationId( data );
            // the cache holds the same image under the relation id and the part name
            assertEquals( image.getWidth(), properties.getImageData( id + "_/word/document.xml" ).getBufferedImage().getWidth(), name );
            // Each file name ends with the extension it was registered under, and that extension
            // picks the expectation.
            if( name.endsWith( "wmf" ) ) {
                assertEquals( 350, image.getWidth() );
                assertEquals( Color.YELLOW.getRGB(), image.getRGB( 300, 300 ) );
            } else if( name.endsWith( "emf" ) ) {
                // The 1 by 0.5 inch frame gives 72 by 36 at 72 per inch, within one pixel.
                assertEquals( 72, image.getWidth(), 1 );
                assertEquals( 36, image.getHeight(), 1 );
            } else {
                // The text after the dot finds the format's index and so its expected width, 3 +
                // index.
                int index = java.util.Arrays.asList( formats ).indexOf( name.substring( name.indexOf( '.' ) + 1 ) );
                assertEquals( 3 + index, image.getWidth(), name );
                // Pixel 0,0 was painted blue; the loose bounds leave room for lossy encoding.
                Color pixel = new Color( image.getRGB( 0, 0 ) );
                assertTrue( pixel.getBlue() > 150 && pixel.getRed() < 100, name ); // JPEG is lossy
            }
        }
        // Five raster formats plus the EMF and the WMF.
        assertEquals( 7, doc.getAllPictures().size() );
    }

    @Test
    public void aPictureThatDecodesToNullLeavesItsPlaceEmptyWithItsBorder() throws Exception {
        ByteArrayOutputStream bmp = new ByteArrayOutputStream();
        ImageIO.write( new BufferedImage( 4, 2, BufferedImage.TYPE_INT_RGB ), "bmp", bmp );
        // Both frames are 914400 by 457200 EMU, 72 by 36 pt; the picture adds a blue outline of
        // 25400 EMU (2 pt).
        String ext = "<a:xfrm><a:off x=\"0\" y=\"0\"/><a:ext cx=\"914400\" cy=\"457200\"/></a:xfrm><a:prstGeom prst=\"rect\"><a:avLst/></a:prstGeom>";
        String pic = "<pic:pic><pic:nvPicPr><pic:cNvPr id=\"1\" name=\"\"/><pic:cNvPicPr/></pic:nvPicPr><pic:blipFill><a:blip r:embed=\"rId10\"/></pic:blipFill><pic:spPr>"
                + ext + "<a:ln w=\"25400\"><a:solidFill><a:srgbClr val=\"0000FF\"/></a:solidFill></a:ln></pic:spPr></pic:pic>";
        // a shape filled with the same picture
        String shape = "<wps:wsp><wps:spPr>" + ext + "<a:blipFill><a:blip r:embed=\"rId10\"/><a:stretch/></a:blipFill></wps:spPr><wps:bodyPr/></wps:wsp>";
        // Two identical inline runs; the non-greedy (?s) replaceFirst turns only the first run's
        // picture into the shape, so the shape comes first and the picture second.
        String body = "<w:p>" + ( "<w:r><w:drawing><wp:inline><wp:extent cx=\"914400\" cy=\"457200\"/><a:graphic><a:graphicData uri=\"\">" + pic
                + "</a:graphicData></a:graphic></wp:inline></w:drawing></w:r>" ).repeat( 2 ).replaceFirst( "(?s)<pic:pic>.*?</pic:pic>", shape ) + "</w:p>";
        // image/bmp is no picture type of POI's: getImage gives null
        XWPFDocumentOwnImpl doc = new TestDocx( body ).rel( "rId10", "image", "media/image1.bmp", "image/bmp", bmp.toByteArray() ).open();
        // One pixel per point on a 612 by 792 page; a fresh TYPE_INT_RGB image starts black.
        BufferedImage page = new BufferedImage( 612, 792, BufferedImage.TYPE_INT_RGB );
        RenderUtil.convertToDrawobject( new DocumentAnalyzer( doc ).getPages().get( 0 ) ).paint( page.createGraphics() );
        // At 144 pt, the picture's left edge after the 72 pt shape, the blue outline shows; at 180
        // pt, inside the picture, nothing was drawn and the black remains.
        assertEquals( List.of( Color.BLUE.getRGB(), Color.BLACK.getRGB() ), List.of( page.getRGB( 144, 90 ), page.getRGB( 180, 90 ) ) );
    }
}
