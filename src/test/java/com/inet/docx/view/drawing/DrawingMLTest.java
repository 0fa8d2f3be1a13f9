/*
 * Renders small WordprocessingML bodies built from string fragments and checks the render tree
 * that results. Each test builds XML with the helper methods, opens it through TestDocx and
 * DocumentAnalyzer, and converts the first page with RenderUtil.convertToDrawobject. It then
 * flattens the result into one list, which the lookup helpers search by type, fill or text.
 * Expected numbers come from EMU (914400 per inch, 12700 per point), converted to points for
 * shapes and to twips (20 per point) for text positions and anchors. The anchor test stores its
 * page in a static field that the at helper reads, so at works only after that assignment.
 */
package com.inet.docx.view.drawing;

import static org.junit.jupiter.api.Assertions.*;

import com.inet.docx.TestDocx;
import com.inet.docx.document.DocumentAnalyzer;
import com.inet.docx.document.elements.style.Spacing;
import com.inet.docx.document.elements.subelements.drawing.Anchor;
import com.inet.docx.document.elements.subelements.drawing.DimensionDefinition;
import com.inet.docx.document.utilities.UnitNumber;
import com.inet.docx.view.PageProperties;
import com.inet.docx.view.paragraph.RowTextPiece;
import com.inet.docx.view.render.RenderBaseObject;
import com.inet.docx.view.render.RenderContainer;
import com.inet.docx.view.render.RenderImage;
import com.inet.docx.view.render.RenderShape;
import com.inet.docx.view.render.RenderText;
import com.inet.docx.view.render.RenderUtil;

import java.awt.Color;
import java.awt.LinearGradientPaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSectPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSpacing;

public class DrawingMLTest {

    /** A run with a drawing, inline without anchor, else anchored there. */
    private static String drawing( String anchor, int cx, int cy, String graphic ) {
        // Both variants carry the extent. The anchored one also gets left and right wrap distances
        // of 114300 EMU (9 pt, 180 twips), and the caller's positioning and wrap elements go
        // before the extent.
        String content = "<wp:extent cx=\"" + cx + "\" cy=\"" + cy + "\"/><a:graphic><a:graphicData uri=\"\">" + graphic + "</a:graphicData></a:graphic>";
        return "<w:r><w:drawing>" + ( anchor == null ? "<wp:inline>" + content + "</wp:inline>"
                : "<wp:anchor distL=\"114300\" distR=\"114300\" relativeHeight=\"5\">" + anchor + content + "</wp:anchor>" ) + "</w:drawing></w:r>";
    }

    private static String xfrm( int x, int y, int cx, int cy ) {
        return "<a:xfrm><a:off x=\"" + x + "\" y=\"" + y + "\"/><a:ext cx=\"" + cx + "\" cy=\"" + cy + "\"/></a:xfrm>";
    }

    private static String shape( String prst, int x, int cx, int cy, String fill ) {
        // The offset's y is always 0 and the adjust list is empty, so preset shapes fall back to
        // their default adjust values; the fill is pasted in raw after the geometry.
        return "<wps:wsp><wps:spPr>" + xfrm( x, 0, cx, cy ) + "<a:prstGeom prst=\"" + prst + "\"><a:avLst/></a:prstGeom>" + fill + "</wps:spPr><wps:bodyPr/></wps:wsp>";
    }

    private static String solid( String rgb ) {
        return "<a:solidFill><a:srgbClr val=\"" + rgb + "\"/></a:solidFill>";
    }

    private static Stream<RenderBaseObject> flatten( RenderBaseObject o ) {
        // Depth-first with each container before its children, so containers such as the text
        // box's can be found alongside the pieces inside them.
        return o instanceof RenderContainer ? Stream.concat( Stream.of( o ), ( (RenderContainer)o ).getChildren().stream().flatMap( DrawingMLTest::flatten ) ) : Stream.of( o );
    }

    private static <T> Stream<T> all( List<RenderBaseObject> all, Class<T> type ) {
        return all.stream().filter( type::isInstance ).map( type::cast );
    }

    private static Rectangle2D filled( List<RenderBaseObject> all, Object fill ) {
        // Takes the first shape whose fill equals the given value; a Color matches a solid fill of
        // the same RGB but never a gradient paint, and get throws when nothing matches, which
        // fails the test.
        return all( all, RenderShape.class ).filter( s -> fill.equals( s.getFill() ) ).findFirst().get().getShape().getBounds2D();
    }

    private static RowTextPiece text( List<RenderBaseObject> all, String text ) {
        // Same first-match rule for text pieces, compared by their exact text.
        return all( all, RenderText.class ).map( RenderText::getPiece ).filter( p -> text.equals( p.getText() ) ).findFirst().get();
    }

    @Test
    public void rendersPicturesShapesTextBoxesGroupsAndDiagramsAndWrapsTextAroundAnchors() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 2 image, so the image relation carries real PNG bytes.
        ImageIO.write( new BufferedImage( 4, 2, BufferedImage.TYPE_INT_RGB ), "png", png );
        // 914400 by 457200 EMU is 72 by 36 pt; flipH mirrors the picture within that frame.
        String pic = "<pic:pic><pic:nvPicPr><pic:cNvPr id=\"1\" name=\"\"/><pic:cNvPicPr/></pic:nvPicPr><pic:blipFill><a:blip r:embed=\"rId10\"/></pic:blipFill><pic:spPr>" + xfrm( 0, 0, 914400, 457200 ).replace( "<a:xfrm>", "<a:xfrm flipH=\"1\">" )
                + "</pic:spPr></pic:pic>";
        // Right-aligned to the margin and 228600 EMU (18 pt, 360 twips) below the paragraph, with
        // text wrapping on both sides.
        String square = "<wp:positionH relativeFrom=\"margin\"><wp:align>right</wp:align></wp:positionH><wp:positionV relativeFrom=\"paragraph\"><wp:posOffset>228600</wp:posOffset>"
                + "</wp:positionV><wp:wrapSquare wrapText=\"bothSides\"/>";
        // Stop positions are in 1/1000 percent, so 0 and 100000 put blue at the start and green at
        // the end; angle 0 makes the gradient run horizontally.
        String gradient = "<a:gradFill><a:gsLst><a:gs pos=\"0\"><a:srgbClr val=\"0000FF\"/></a:gs><a:gs pos=\"100000\"><a:srgbClr val=\"00FF00\"/></a:gs></a:gsLst><a:lin ang=\"0\"/></a:gradFill>";
        String textBox = shape( "rect", 0, 1828800, 914400, "<a:noFill/>" ).replace( "<wps:bodyPr/>", "<wps:txbx><w:txbxContent><w:p><w:r><w:t>Boxed</w:t></w:r></w:p></w:txbxContent></wps:txbx><wps:bodyPr/>" );
        // The group's frame is 144 by 72 pt while its child space is 288 by 144 pt, so every child
        // coordinate is halved.
        String group = "<wpg:wgp><wpg:grpSpPr>" + xfrm( 0, 0, 1828800, 914400 ).replace( "</a:xfrm>", "<a:chOff x=\"0\" y=\"0\"/><a:chExt cx=\"3657600\" cy=\"1828800\"/></a:xfrm>" )
                + "</wpg:grpSpPr>" + shape( "rect", 0, 1828800, 1828800, solid( "00FF00" ) ) + shape( "ellipse", 1828800, 1828800, 1828800, solid( "0000FF" ) ) + "</wpg:wgp>";
        // Four paragraphs: the flipped picture; the anchored red rectangle followed by 120 words
        // that wrap around it; the gradient ellipse and the text box; then the group, the diagram
        // and a shape whose preset geometry is swapped for a custom path.
        String body = "<w:p>" + drawing( null, 914400, 457200, pic ) + "</w:p><w:p>" + drawing( square, 1828800, 914400, shape( "rect", 0, 1828800, 914400, solid( "FF0000" ) ) )
                + "<w:r><w:t>" + "word ".repeat( 120 ) + "</w:t></w:r></w:p><w:p>" + drawing( null, 914400, 457200, shape( "ellipse", 0, 914400, 457200, gradient ) )
                + drawing( null, 1828800, 914400, textBox ) + "</w:p><w:p>" + drawing( null, 1828800, 914400, group ) + drawing( null, 1828800, 914400, "<dgm:relIds r:dm=\"rId20\"/>" )
                + drawing( null, 914400, 914400, shape( "", 0, 914400, 914400, solid( "00FFFF" ) ).replaceAll( "<a:prstGeom.*Geom>", "<a:custGeom><a:pathLst><a:path w=\"100\" h=\"100\">"
                        + "<a:moveTo><a:pt x=\"0\" y=\"100\"/></a:moveTo><a:arcTo wR=\"50\" hR=\"50\" stAng=\"10800000\" swAng=\"10800000\"/></a:path></a:pathLst></a:custGeom>" ) ) + "</w:p>";
        // The data part only points on, through its extension, to rId24, the drawing part that
        // holds the diagram's shapes.
        String data = "<dgm:dataModel" + TestDocx.NS + "><dgm:extLst><a:ext uri=\"\"><dsp:dataModelExt relId=\"rId24\"/></a:ext></dgm:extLst></dgm:dataModel>";
        // Within the diagram's frame the shape sits 36 pt right and 18 pt down and is 72 by 36 pt;
        // the style's font reference gives its text a white colour.
        String smart = "<dsp:drawing" + TestDocx.NS + "><dsp:spTree><dsp:sp><dsp:spPr>" + xfrm( 457200, 228600, 914400, 457200 ) + solid( "4472C4" )
                + "</dsp:spPr><dsp:style><a:fontRef idx=\"minor\"><a:srgbClr val=\"FFFFFF\"/></a:fontRef></dsp:style><dsp:txBody><a:bodyPr/><a:p><a:r><a:t>Smart</a:t></a:r></a:p></dsp:txBody></dsp:sp></dsp:spTree></dsp:drawing>";
        // The relation ids used in the body and in the data part must match the ones registered
        // here; the list holds every render object of the first page.
        List<RenderBaseObject> all = flatten( RenderUtil.convertToDrawobject( new DocumentAnalyzer( new TestDocx( body ).rel( "rId10", "image", "media/image1.png", "image/png", png.toByteArray() )
                .rel( "rId20", "diagramData", "diagrams/data1.xml", "application/vnd.openxmlformats-officedocument.drawingml.diagramData+xml", data )
                .rel( "rId24", "http://schemas.microsoft.com/office/2007/relationships/diagramDrawing", "diagrams/drawing1.xml", "application/vnd.ms-office.drawingml.diagramDrawing+xml", smart )
                .open() ).getPages().get( 0 ) ) ).collect( Collectors.toList() );

        // the flipped picture: the unit square's corners go to the opposite corners of 72,72 - 144,108 pt
        AffineTransform picture = all( all, RenderImage.class ).findFirst().get().getTransform();
        assertEquals( new Point2D.Double( 144, 72 ), picture.transform( new Point2D.Double( 0, 0 ), null ) );
        assertEquals( new Point2D.Double( 72, 108 ), picture.transform( new Point2D.Double( 1, 1 ), null ) );

        // the rectangle right in the margin, 360 twips below the paragraph's top (2160); rows beside it, its top and
        // bottom distance of 20 included, end before it and its left distance (10800 - 2880 - 180), others go on
        assertEquals( new Rectangle2D.Double( 396, 126, 144, 72 ), filled( all, Color.RED ) );
        List<RowTextPiece> words = all( all, RenderText.class ).map( RenderText::getPiece ).filter( w -> "word".equals( w.getText() ) ).collect( Collectors.toList() );
        // Word positions are in twips; the band from 2500 to 4000 covers the rectangle's rows,
        // whose top is at 126 pt = 2520 and whose bottom is at 2520 + 1440 = 3960.
        assertTrue( words.stream().filter( w -> w.getPageY() + w.getHeight() > 2500 && w.getPageY() < 4000 ).allMatch( w -> w.getPageX() + w.getWidth() <= 7740 ) );
        assertTrue( words.stream().anyMatch( w -> w.getPageY() + w.getHeight() > 2500 && w.getPageY() < 4000 ) );
        // Once past the rectangle, rows run beyond 7740 again toward the right margin.
        assertTrue( words.stream().anyMatch( w -> w.getPageY() >= 4000 && w.getPageX() > 7740 ) );

        // The gradient ellipse is found by paint type, because filled compares by equality.
        RenderShape ellipse = all( all, RenderShape.class ).filter( s -> s.getFill() instanceof LinearGradientPaint ).findFirst().get();
        assertArrayEquals( new Color[] { Color.BLUE, Color.GREEN }, ( (LinearGradientPaint)ellipse.getFill() ).getColors() );
        // Its vertical place depends on the line layout, so only x and size are fixed: 72 pt from
        // the page edge and 72 by 36 pt.
        double y = ellipse.getShape().getBounds2D().getY();
        assertEquals( new Rectangle2D.Double( 72, y, 72, 36 ), ellipse.getShape().getBounds2D() );

        // the text box's paragraph inside the default insets (144, 72 twips), clipped to the box
        RenderContainer box = all( all, RenderContainer.class ).filter( c -> "textboxconent".equals( c.getName() ) ).findFirst().get();
        // The box container's first child is the very piece the flat search finds, so the text is
        // laid out inside the box; the container name is matched exactly as spelled.
        assertSame( text( all, "Boxed" ), ( (RenderText)box.getChildren().get( 0 ) ).getPiece() );
        // These coordinates equal the insets alone, so they are measured from the box and not from
        // the page.
        assertEquals( new Point2D.Double( 144, 72 ), new Point2D.Double( text( all, "Boxed" ).getPageX(), text( all, "Boxed" ).getPageY() ) );
        // The clip starts where the ellipse ends (72 + 72 = 144 pt), shares the ellipse's top and
        // spans the box's full 144 by 72 pt.
        assertEquals( new Rectangle2D.Double( 144, y, 144, 72 ), box.getClip().getBounds2D() );

        // the group scales its children by ext / chExt: 1/2
        Rectangle2D green = filled( all, Color.GREEN );
        // The first child, 1828800 EMU (144 pt) square, becomes 72 pt at the group's left of 72
        // pt; the second, offset 144 pt in child space, lands at 72 + 72 = 144.
        assertEquals( new Rectangle2D.Double( 72, green.getY(), 72, 72 ), green );
        assertEquals( new Rectangle2D.Double( 144, green.getY(), 72, 72 ), filled( all, Color.BLUE ) );

        // the diagram's shape from its drawing part, in its frame after the group, with the style's white text
        assertEquals( new Rectangle2D.Double( 72 + 144 + 36, green.getY() + 18, 72, 36 ), filled( all, new Color( 0x4472C4 ) ) );
        // The piece's parent carries the run colour taken from the style's font reference.
        assertEquals( Color.WHITE, text( all, "Smart" ).getParent().getColor() );
        // a custom path's arc goes on from the point before it: the upper half of a circle, 72 pt wide
        Rectangle2D arc = filled( all, Color.CYAN );
        // The path starts at the bottom-left (0,100) and sweeps 180 degrees from 180 degrees
        // (angles in 1/60000 degree) around (50,100). That outline is 100 by 50 path units, and
        // scaled to the 914400 EMU frame it is 72 by 36 pt.
        assertEquals( List.of( 72., 36. ), List.of( arc.getWidth(), arc.getHeight() ) );
        // preset shapes without adjust values take their defaults: a centred apex, a shaft half as high
        assertTrue( DrawingFactory.triangle( 0, 0, 100, 100, new HashMap<>() ).contains( 50, 10 ) );
        // The shaft spans the middle half of the height, 25 to 75, so (10,10) lies above it.
        assertFalse( DrawingFactory.rightArrow( 0, 0, 200, 100, new HashMap<>() ).contains( 10, 10 ) );
    }

    /**
     * Assigned in the anchor test and read by at; null until then.
     */
    private static PageProperties page;

    /** An anchor's position for an object 1000 wide; an offset above 1000 is a percentage. */
    private static double at( String reference, String align, double offset, boolean vertical, double current, boolean odd ) {
        // Every call passes the same border widths; current is the running coordinate that char,
        // line and column references start from.
        return new Anchor( reference, align, offset, offset > 1000, vertical ).getPositionValue( page, 1000, current, odd, new BorderLineExternalWidths( 5, 10, 15, 20 ) );
    }

    @Test
    public void anchorsAndSizesResolveTheirReferenceAlignmentAndPageSide() throws Exception {
        // margins 1440 left, 1800 right, 1000 top, 2000 bottom; two columns of 4140 with 720 between; borders 5, 10, 15, 20
        page = new PageProperties( CTSectPr.Factory.parse( "<xml-fragment" + TestDocx.NS + "><w:pgSz w:w=\"12240\" w:h=\"15840\"/>"
                + "<w:pgMar w:top=\"1000\" w:bottom=\"2000\" w:left=\"1440\" w:right=\"1800\"/><w:cols w:num=\"2\" w:space=\"720\"/></xml-fragment>" ), null );
        // The text area runs from 1440 to 1440 + 9000 (12240 - 1440 - 1800); right alignment puts
        // the 1000-wide object's left edge at that end, minus its width and the 20 border.
        assertEquals( 1440 + 9000 - 1000 - 20, at( "margin", "right", 0, false, 0, true ) );
        // inside is left on odd pages, right on even ones; outside the other way round
        assertEquals( 10, at( "page", "inside", 0, false, 0, true ) );
        // Outside on an odd page is the right margin, 10440 to 12240, and centring 1000 in 1800
        // adds 400; on an even page it is the left margin, where (1440 - 1000) / 2 = 220.
        assertEquals( 10440 + 400, at( "outsideMargin", "center", 0, false, 0, true ) );
        assertEquals( 220, at( "outsideMargin", "center", 0, false, 0, false ) );
        // a percentage offset (with the default align) is in 1/1000 % of the reference, without border; a column is the one holding the position
        assertEquals( 1440 + 2250, at( "margin", "left", 25000, false, 0, true ) );
        // The preceding 25000 is 25 % of the 9000 margin width, 2250. Position 7000 lies in the
        // second column, 6300 (1440 + 4140 + 720) to 10440, and centring 1000 in 4140 adds 1570.
        assertEquals( 6300 + 1570, at( "text", "center", 0, false, 7000, true ) );
        // Absolute to the character adds the offset to the current position: 5000 + 100.
        assertEquals( 5100, at( "char", "absolute", 100, false, 5000, true ) );
        // The bottom margin begins at 15840 - 2000 = 13840, and top alignment adds the 5 border.
        assertEquals( 13845, at( "bottomMargin", "top", 0, true, 0, true ) );
        // aligned to the line: moved within the text height (line height / spacing factor), then kept
        Spacing spacing = new Spacing( CTSpacing.Factory.parse( "<xml-fragment" + TestDocx.NS + " w:line=\"480\" w:lineRule=\"auto\"/>" ), null );
        // A line of 480 with the auto rule is a factor of 2, so the line height of 300 gives the
        // text height of 150 that the expected value starts from.
        assertEquals( 150 - 100 - 5, new Anchor( "line", "bottom", 0, false, true ).calculateVerticalOffsetForElementAnchoredToLine( 300, spacing, Anchor.LinePosition.SINGLE, 100, 10, true ) );
        // Through getPositionValue a line reference keeps the current position, 3000, unchanged.
        assertEquals( 3000, at( "line", "bottom", 0, true, 3000, true ) );
        assertEquals( 0, new Anchor( "paragraph", "top", 0, false, true ).calculateVerticalOffsetForElementAnchoredToLine( 300, spacing, Anchor.LinePosition.SINGLE, 100, 10, true ) );

        // 40 % of the 1440 left margin is 576.
        assertEquals( 576, new DimensionDefinition( new UnitNumber( 40, UnitNumber.Unit.PERCENTAGE ), "leftMargin", true ).calculateValue( page, true ) );
        assertEquals( 1440 + 150, new DimensionDefinition( new UnitNumber( "1in", 15 ) ).getValue() + new DimensionDefinition( new UnitNumber( "10", 15 ) ).getValue() );
        // 6350 EMU is half a point, 10 twips, just as 1in gives 1440 twips in the preceding sum.
        assertEquals( 10, new DimensionDefinition( new UnitNumber( 6350, UnitNumber.Unit.EMU ) ).getValue() );
    }

    @Test
    public void textBelowATopAndBottomShapeMakesItsParagraphTaller() throws Exception {
        // Anchored 457200 EMU (36 pt, 720 twips) below the paragraph and wrapping top and bottom,
        // so no text sits beside it.
        String anchor = "<wp:positionH relativeFrom=\"column\"><wp:posOffset>0</wp:posOffset></wp:positionH><wp:positionV relativeFrom=\"paragraph\"><wp:posOffset>457200"
                + "</wp:posOffset></wp:positionV><wp:wrapTopAndBottom/>";
        // The shape is 216 by 72 pt; 80 words make enough rows that some must go below it.
        String body = "<w:p>" + drawing( anchor, 2743200, 914400, shape( "rect", 0, 2743200, 914400, solid( "70AD47" ) ) ) + "<w:r><w:t>" + "word ".repeat( 80 )
                + "</w:t></w:r></w:p><w:p><w:r><w:t>next</w:t></w:r></w:p>";
        List<RenderBaseObject> all = flatten( RenderUtil.convertToDrawobject( new DocumentAnalyzer( new TestDocx( body ).open() ).getPages().get( 0 ) ) ).collect( Collectors.toList() );
        double lastWordsY = all( all, RenderText.class ).map( RenderText::getPiece ).filter( p -> p.getText().startsWith( "word" ) ).mapToDouble( p -> p.getPageY() ).max().getAsDouble();
        // 1440 top margin + 720 offset + 1440 shape height is the shape's bottom in twips, so the
        // last row lies under the shape.
        assertTrue( lastWordsY > 1440 + 720 + 1440 );
        // The next paragraph starts below that row, so the shape's room counts toward the first
        // paragraph's height.
        assertTrue( text( all, "next" ).getPageY() > lastWordsY );
    }

    @Test
    public void frameWithoutHeightWrapsText() throws Exception {
        // A frame 2000 twips wide with no height, wrapping text around it, placed relative to the
        // margin across and to the text down.
        String body = "<w:p><w:pPr><w:framePr w:w=\"2000\" w:wrap=\"around\" w:vAnchor=\"text\" w:hAnchor=\"margin\"/></w:pPr><w:r><w:t>framed</w:t></w:r></w:p><w:p><w:r><w:t>"
                + "word ".repeat( 40 ) + "</w:t></w:r></w:p>";
        // The first word's x is the left margin plus the frame width.
        List<RenderBaseObject> all = flatten( RenderUtil.convertToDrawobject( new DocumentAnalyzer( new TestDocx( body ).open() ).getPages().get( 0 ) ) ).collect( Collectors.toList() );
        // the frame's fitted height reserves room: the first words start right of it
        assertEquals( 1440 + 2000, text( all, "word" ).getPageX() );
    }
}
