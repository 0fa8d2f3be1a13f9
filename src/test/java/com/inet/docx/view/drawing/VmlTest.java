package com.inet.docx.view.drawing;

import static org.junit.jupiter.api.Assertions.*;

import com.inet.docx.TestDocx;
import com.inet.docx.document.DocumentAnalyzer;
import com.inet.docx.view.render.RenderBaseObject;
import com.inet.docx.view.render.RenderContainer;
import com.inet.docx.view.render.RenderImage;
import com.inet.docx.view.render.RenderShape;
import com.inet.docx.view.render.RenderText;
import com.inet.docx.view.render.RenderUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

public class VmlTest {

    private static String pict( String vml ) {
        return "<w:p><w:pPr><w:spacing w:after=\"0\"/></w:pPr><w:r><w:pict>" + vml + "</w:pict></w:r></w:p>";
    }

    private static String object( String progId, String relId ) {
        return "<w:p><w:r><w:object><v:shape id=\"o" + relId + "\" style=\"width:72pt;height:36pt\"><v:imagedata r:id=\"rId10\" o:title=\"\"/></v:shape>"
                + "<o:OLEObject Type=\"Embed\" ProgID=\"" + progId + "\" ShapeID=\"o" + relId + "\" DrawAspect=\"Content\" r:id=\"" + relId + "\"/></w:object></w:r></w:p>";
    }

    private static void leaves( RenderBaseObject o, List<RenderBaseObject> list ) {
        if( o instanceof RenderContainer ) {
            ( (RenderContainer)o ).getChildren().forEach( c -> leaves( c, list ) );
        } else {
            list.add( o );
        }
    }

    /** The shapes with that fill, or without fill and with that border. */
    private static List<RenderShape> shapes( List<RenderBaseObject> list, Color fill, Color border ) {
        return list.stream().filter( o -> o instanceof RenderShape ).map( o -> (RenderShape)o )
                .filter( s -> fill != null ? fill.equals( s.getFill() ) : s.getFill() == null && border.equals( s.getBorderColor() ) ).collect( Collectors.toList() );
    }

    private static Rectangle2D bounds( List<RenderShape> shapes ) {
        assertEquals( 1, shapes.size() );
        return shapes.get( 0 ).getShape().getBounds2D();
    }

    private static void assertBounds( double x, double y, double w, double h, Rectangle2D bounds ) {
        assertArrayEquals( new double[] { x, y, w, h }, new double[] { bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight() }, 0.01, bounds.toString() );
    }

    @Test
    public void vmlShapesWatermarkAndOleObjects() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write( new BufferedImage( 4, 2, BufferedImage.TYPE_INT_RGB ), "png", png );
        ByteArrayOutputStream xlsx = new ByteArrayOutputStream();
        try( XSSFWorkbook wb = new XSSFWorkbook() ) {
            XSSFSheet sheet = wb.createSheet();
            XSSFRow row = sheet.createRow( 0 );
            row.createCell( 0 ).setCellValue( "Name" );
            row.createCell( 1 ).setCellValue( 1.5 );
            sheet.createRow( 1 ).createCell( 1 ).setCellFormula( "B1*2" );
            wb.getCreationHelper().createFormulaEvaluator().evaluateAll();
            wb.write( xlsx );
        }
        String body = pict( "<v:rect style=\"width:72pt;height:36pt\" fillcolor=\"#ff0000\" strokecolor=\"#0000ff\" strokeweight=\"2pt\"/>" )
                + pict( "<v:oval style=\"width:36pt;height:36pt\" fillcolor=\"#00ff00\" stroked=\"f\"/>" )
                + pict( "<v:shapetype id=\"_x0000_t1\" coordsize=\"21600,21600\" path=\"m,l,21600r21600,l21600,xe\"/><v:shapetype id=\"_x0000_t5\" coordsize=\"21600,21600\" path=\"m10800,l,21600r21600,xe\"/>"
                        + "<v:shape type=\"#_x0000_t5\" style=\"width:72pt;height:72pt\" fillcolor=\"yellow\"/>" )
                + pict( "<v:shapetype id=\"_x0000_t202\" coordsize=\"21600,21600\" path=\"m,l,21600r21600,l21600,xe\"/>"
                        + "<v:shape type=\"#_x0000_t202\" style=\"width:144pt;height:36pt\" filled=\"f\" strokecolor=\"#000080\"><v:textbox inset=\"0,0,0,0\"><w:txbxContent><w:p>"
                        + "<w:r><w:t>Boxed</w:t></w:r></w:p></w:txbxContent></v:textbox></v:shape>" )
                // a group of 144 x 72 pt whose coordinates run from 1000 to 3000 and 0 to 1000, with a group of 100 x 100 in it
                + pict( "<v:group style=\"width:144pt;height:72pt\" coordsize=\"2000,1000\" coordorigin=\"1000,0\">"
                        + "<v:rect style=\"position:absolute;left:1000;top:0;width:1000;height:500\" fillcolor=\"#ff00ff\"/>"
                        + "<v:group style=\"position:absolute;left:2000;top:500;width:1000;height:500\" coordsize=\"100,100\">"
                        + "<v:oval style=\"position:absolute;left:50;top:50;width:50;height:50\" fillcolor=\"#808080\"/></v:group>"
                        + "<v:line from=\"1000,1000\" to=\"3000,0\" strokecolor=\"#800000\"/><v:polyline points=\"1000,0,1500,1000,2000,0\" filled=\"f\" strokecolor=\"#008000\"/></v:group>" )
                + pict( "<v:roundrect style=\"width:72pt;height:36pt\" arcsize=\"10923f\" fillcolor=\"#00ffff\"/>"
                        + "<v:arc style=\"width:72pt;height:36pt\" startAngle=\"0\" endAngle=\"180\" filled=\"f\" strokecolor=\"#ff8000\"/>" )
                + pict( "<v:line from=\"0,0\" to=\"72pt,36pt\" strokecolor=\"#800080\"/>" )
                + object( "Word.Document.12", "rId31" ) + object( "Excel.Sheet.12", "rId30" )
                + "<w:sectPr><w:headerReference w:type=\"default\" r:id=\"rId40\"/><w:pgSz w:w=\"12240\" w:h=\"15840\"/>"
                + "<w:pgMar w:top=\"1440\" w:right=\"1440\" w:bottom=\"1440\" w:left=\"1440\" w:header=\"720\" w:footer=\"720\"/></w:sectPr>";
        String header = "<w:hdr" + TestDocx.NS + "><w:p><w:r><w:pict><v:shapetype id=\"_x0000_t136\" coordsize=\"21600,21600\" path=\"m@7,l@8,m@5,21600l@6,21600e\"/>"
                + "<v:shape type=\"#_x0000_t136\" style=\"position:absolute;margin-left:0;margin-top:0;width:494.9pt;height:164.95pt;rotation:315;z-index:-251657216;"
                + "mso-position-horizontal:center;mso-position-horizontal-relative:margin;mso-position-vertical:center;mso-position-vertical-relative:margin\""
                + " fillcolor=\"silver\" stroked=\"f\"><v:fill opacity=\".25\"/><v:textpath style=\"font-family:&quot;Calibri&quot;;font-size:1pt\" string=\"CONFIDENTIAL\"/></v:shape>"
                + "</w:pict></w:r></w:p></w:hdr>";
        RenderContainer page = RenderUtil.convertToDrawobject( new DocumentAnalyzer( new TestDocx( body ).rel( "rId10", "image", "media/image1.png", "image/png", png.toByteArray() )
                .rel( "rId30", "package", "embeddings/sheet.xlsx", null, xlsx.toByteArray() )
                .rel( "rId31", "oleObject", "embeddings/oleObject1.bin", "application/vnd.openxmlformats-officedocument.oleObject", new byte[] { 1 } )
                .rel( "rId40", "header", "header1.xml", "header+xml", header ).open() ).getPages().get( 0 ) );
        List<RenderBaseObject> headerObjects = new ArrayList<>();
        List<RenderBaseObject> all = new ArrayList<>();
        page.getChildren().stream().filter( c -> c instanceof RenderContainer && "header".equals( ( (RenderContainer)c ).getName() ) ).forEach( c -> leaves( c, headerObjects ) );
        leaves( page, all );

        // watermark: an invisible frame turned about the centre of the page, the text stretched over its width in the fill colour
        RenderShape frame = (RenderShape)headerObjects.get( 0 );
        assertNull( frame.getFill() );
        assertNull( frame.getBorderColor() );
        assertEquals( 306, frame.getShape().getBounds2D().getCenterX(), 0.5 );
        assertEquals( 396, frame.getShape().getBounds2D().getCenterY(), 0.5 );
        RenderText draft = (RenderText)headerObjects.get( 1 );
        assertEquals( "CONFIDENTIAL", draft.getPiece().getText() ); // rounding must not wrap the stretched text
        assertEquals( 9898, draft.getPiece().getWidth(), 2 );
        assertTrue( draft.getPiece().getParent().getRenderFont().getFontSize() > 20 );
        assertEquals( new Color( 192, 192, 192, 63 ), draft.getPiece().getParent().getColor() ); // VML opacity 1 is opaque

        Rectangle2D rect = bounds( shapes( all, Color.RED, null ) );
        assertBounds( rect.getX(), rect.getY(), 72, 36, rect );
        assertEquals( Color.BLUE, shapes( all, Color.RED, null ).get( 0 ).getBorderColor() );
        assertEquals( 2, ( (BasicStroke)shapes( all, Color.RED, null ).get( 0 ).getStroke() ).getLineWidth(), 0.01 );
        RenderShape oval = shapes( all, Color.GREEN, null ).get( 0 );
        assertNull( oval.getBorderColor() );
        Rectangle2D ovalBounds = oval.getShape().getBounds2D();
        assertFalse( oval.getShape().contains( ovalBounds.getX() + 2, ovalBounds.getY() + 2 ) );
        RenderShape triangle = shapes( all, Color.YELLOW, null ).get( 0 );
        Rectangle2D triangleBounds = triangle.getShape().getBounds2D();
        assertEquals( 72, triangleBounds.getWidth(), 0.01 );
        assertFalse( triangle.getShape().contains( triangleBounds.getX() + 2, triangleBounds.getY() + 2 ) );
        assertTrue( triangle.getShape().contains( triangleBounds.getCenterX(), triangleBounds.getY() + 2 ) );
        Rectangle2D textBox = bounds( shapes( all, null, new Color( 0, 0, 128 ) ) );
        RenderText boxed = (RenderText)all.get( all.indexOf( shapes( all, null, new Color( 0, 0, 128 ) ).get( 0 ) ) + 1 );
        assertEquals( "Boxed", boxed.getPiece().getText() );
        assertBounds( textBox.getX(), textBox.getY(), 144, 36, textBox );

        // group: children in the coordinates of the groups
        Rectangle2D group = bounds( shapes( all, Color.MAGENTA, null ) );
        assertBounds( group.getX(), group.getY(), 72, 36, group );
        assertBounds( group.getX() + 108, group.getY() + 54, 36, 18, bounds( shapes( all, Color.GRAY, null ) ) );
        assertBounds( group.getX(), group.getY(), 144, 72, bounds( shapes( all, null, new Color( 128, 0, 0 ) ) ) );
        assertBounds( group.getX(), group.getY(), 72, 72, bounds( shapes( all, null, new Color( 0, 128, 0 ) ) ) );
        // an arc from 12 to 6 o'clock is the right half of the ellipse; a line's size is the frame of its ends
        Rectangle2D roundRect = bounds( shapes( all, Color.CYAN, null ) );
        assertBounds( roundRect.getX() + 36, roundRect.getY(), 36, 36, bounds( shapes( all, null, new Color( 255, 128, 0 ) ) ) );
        Rectangle2D line = bounds( shapes( all, null, new Color( 128, 0, 128 ) ) );
        assertBounds( line.getX(), line.getY(), 72, 36, line );

        // OLE objects: the preview image of a document, the cells of an Excel sheet
        assertEquals( 1, all.stream().filter( o -> o instanceof RenderImage ).count() );
        List<String> texts = all.stream().filter( o -> o instanceof RenderText ).map( o -> ( (RenderText)o ).getPiece().getText().trim() )
                .filter( t -> !t.isEmpty() ).collect( Collectors.toList() );
        assertEquals( Arrays.asList( "CONFIDENTIAL", "Boxed", "Name", "1.5", "3" ), texts );
    }

    @Test
    public void convertPathReadsAbsoluteAndRelativeCommands() {
        assertArrayEquals( new int[] { 0, 21600 }, VmlShapeConverter.convertValues( ",21600" ) );
        // origin -100,0 and size 200,100: x' = (x + 100) / 200, y' = y / 100
        Path2D.Double path = VmlShapeConverter.convertPath( "m,l100,t-100,50r100,0nfv10,0,20,0,50,-50xe", new Point2D.Double( 200, 100 ), new Point2D.Double( -100, 0 ) );
        StringBuilder segments = new StringBuilder();
        for( PathIterator it = path.getPathIterator( null ); !it.isDone(); it.next() ) {
            double[] c = new double[6];
            int type = it.currentSegment( c );
            segments.append( type ).append( Arrays.toString( Arrays.copyOf( c, type == PathIterator.SEG_CUBICTO ? 6 : type == PathIterator.SEG_CLOSE ? 0 : 2 ) ) );
        }
        assertEquals( "0[0.5, 0.0]1[1.0, 0.0]0[0.5, 0.5]1[1.0, 0.5]3[1.05, 0.5, 1.1, 0.5, 1.25, 0.0]4[]", segments.toString() );
        assertNull( VmlShapeConverter.convertPath( "m@7,l@8,e", new Point2D.Double( 1, 1 ), new Point2D.Double() ) ); // formulas
    }
}
