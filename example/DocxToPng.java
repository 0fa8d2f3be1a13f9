/*
 * Converts a .docx into one PNG per page. The document is read from the first argument and
 * DocumentAnalyzer lays it out into pages. Each page's draw object is then painted onto a white
 * image sized from that page's layout and written into the folder named by the second argument. A
 * missing argument ends with an ArrayIndexOutOfBoundsException.
 */
import com.inet.docx.document.DocumentAnalyzer;
import com.inet.docx.view.PageProperties;
import com.inet.docx.view.RenderPage;
import com.inet.docx.view.render.RenderUtil;
import com.inet.docx.xwpf.XWPFDocumentOwnImpl;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Writes each page of a .docx as page-N.png at 96 dpi on a white page: DocxToPng in.docx outdir
 */
public class DocxToPng {

    public static void main( String[] args ) throws Exception {
        XWPFDocumentOwnImpl doc;
        // The stream is closed before the pages are built, so everything after it works only on
        // the parsed document.
        try( InputStream in = new FileInputStream( args[0] ) ) {
            doc = new XWPFDocumentOwnImpl( in );
        }
        File folder = new File( args[1] );
        folder.mkdirs();
        List<RenderPage> pages = new DocumentAnalyzer( doc ).getPages();
        for( int i = 0; i < pages.size(); i++ ) {
            // The page size is in twips, so a Letter page of 12240 × 15840 twips gives an image of
            // 816 × 1056 pixels.
            PageProperties layout = pages.get( i ).getPageLayout();
            // 96 dpi: 15 twips a pixel, 96 / 72 pixels a point
            BufferedImage image = new BufferedImage( (int)Math.round( layout.getPageWidth() / 15 ), (int)Math.round( layout.getPageHeight() / 15 ), BufferedImage.TYPE_INT_RGB );
            Graphics2D g = image.createGraphics();
            g.setColor( Color.WHITE );
            // The white fill is drawn before the scale, in pixel units, so it covers the whole
            // image.
            g.fillRect( 0, 0, image.getWidth(), image.getHeight() );
            g.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
            g.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
            // The draw objects paint in points, and this scale maps them onto pixels: a page 612
            // points wide spans 816 pixels.
            g.scale( 96 / 72.0, 96 / 72.0 );
            RenderUtil.convertToDrawobject( pages.get( i ) ).paint( g );
            g.dispose();
            // File names count pages from 1: page-1.png, page-2.png and so on.
            ImageIO.write( image, "png", new File( folder, "page-" + ( i + 1 ) + ".png" ) );
        }
    }
}
