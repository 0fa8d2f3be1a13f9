/*
 * Translates one VML element into drawing elements appended to a DrawingContent. The element can
 * be a shapetype, group, image, rect, oval, roundrect, arc, line, polyline, curve, generic shape
 * or text path. createVmlObject first finds the referenced shapetype, so attr can fall back to its
 * attributes. It then reads the style into size, coordinate space, rotation and flip, and computes
 * the bounds. Groups recurse through DrawingFactory.handleDrawing with a new content that carries
 * their offset and the known shapetypes. Pictures, WordArt and shapes each add one element. The
 * shapeType field holds the shapetype of the element being converted.
 */
package com.inet.docx.view.drawing;

import com.inet.docx.document.DocumentProperties;
import com.inet.docx.document.elements.DocumentElement;
import com.inet.docx.document.elements.style.ShapeBodyProperties;
import com.inet.docx.document.elements.style.Spacing;
import com.inet.docx.document.elements.subelements.TextRowElement;
import com.inet.docx.document.elements.subelements.drawing.DimensionDefinition;
import com.inet.docx.document.elements.subelements.drawing.DrawingContent;
import com.inet.docx.document.elements.subelements.drawing.TextBoxShape;
import com.inet.docx.document.paragraph.ParagraphData;
import com.inet.docx.document.utilities.ParseOperations;
import com.inet.docx.document.utilities.UnitNumber;

import java.awt.Color;
import java.awt.geom.Arc2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.IBody;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextBodyProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.STTextAnchoringType;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSpacing;

import com.microsoft.schemas.vml.CTFill;
import com.microsoft.schemas.vml.CTStroke;
import com.microsoft.schemas.vml.CTTextbox;

/**
 * Converts one VML element into the data of a drawing. An element at the top of a drawing is placed at the
 * drawing's origin with the size of its style; the children of a group are placed in the group's coordinate
 * space, which the group's ShapeGroup scales to its size.
 */
public class VmlObject {

    /**
     * The VML elements, in the order they are processed.
     */
    public enum TYPE {
        SHAPETYPE, SHAPE, GROUP, RECT, OVAL, ROUNDRECT, IMAGE, LINE, ARC, CURVE, POLYLINE
    }

    /**
     * Namespace of the VML child elements, such as fill, stroke, textbox, textpath and imagedata,
     * that children selects.
     */
    private static final String VML = "urn:schemas-microsoft-com:vml";

    private final XmlObject vml;

    /** The v:shapetype the element refers to, or null. */
    private XmlObject shapeType;

    public VmlObject( XmlObject vml ) {
        this.vml = vml;
    }

    /**
     * Adds the data of the element to the drawing content: a shapetype is kept by its id, any other element
     * adds its DrawingElement to the content. At the top of a drawing the style also gives the drawing's size,
     * anchors and z-index.
     *
     * @param dc the content to fill
     * @param part the part holding the element
     * @param documentProperties the document properties
     * @param groupContent the enclosing group: its shapetypes, and in left and top the offset of the group's
     *            coordinate space in the group's parent; null at the top of a drawing
     */
    public void createVmlObject( DrawingContent dc, IBody part, DocumentProperties documentProperties, DrawingContent groupContent ) {
        // Only the local element name is needed to choose the branch below, so the cursor is
        // released right after reading it.
        XmlCursor cursor = vml.newCursor();
        String name = cursor.getName().getLocalPart();
        cursor.dispose();
        if( "shapetype".equals( name ) ) {
            // A shapetype adds no element. It is stored by id so that later elements can find it
            // through their type attribute.
            dc.getShapeTypes().put( attr( vml, "id" ), vml );
            return;
        }
        String type = attr( vml, "type" );
        if( type != null ) {
            // Drops everything up to the first '#', so "#name" becomes "name". Without a '#',
            // indexOf returns -1 and the whole value is kept.
            type = type.substring( type.indexOf( '#' ) + 1 );
            // The element's own content is searched first. Inside a group, a type that content
            // does not know is looked up in the enclosing group instead.
            shapeType = dc.getShapeTypes().containsKey( type ) || groupContent == null ? dc.getShapeTypes().get( type ) : groupContent.getShapeTypes().get( type );
        }
        String style = attr( vml, "style" );
        // Cleared before the style is parsed, so a coordinate size or origin left by an earlier
        // element cannot leak into the defaults chosen below.
        dc.setCoordinateSize( null );
        dc.setCoordinateOrigin( null );
        DrawingFactory.handleShapeStyle( style, documentProperties, dc, attr( "coordsize" ), attr( "coordorigin" ) );
        // Without coordsize the coordinate space is 1000 by 1000 and starts at 0,0.
        Point2D size = dc.getCoordinateSize() != null ? dc.getCoordinateSize() : new Point2D.Double( 1000, 1000 );
        Point2D origin = dc.getCoordinateOrigin() != null ? dc.getCoordinateOrigin() : new Point2D.Double();
        double rotation = dc.getRotation();
        DrawingReflection reflection = getReflection( dc.getReflection() );
        String separator = documentProperties.getSettings().getListSeparator();
        Map<String, String> styleInfos = DrawingFactory.getStyleInformation( style, separator );
        // At the top level the bounds start at 0,0 with the size the style set on the content.
        // Inside a group, left, top, width and height are plain numbers in the group's
        // coordinates, shifted by the group's offset. Example: an offset of 100,50 with left 20
        // and top 10 places the element at 120,60.
        Rectangle2D bounds = groupContent == null ? new Rectangle2D.Double( 0, 0, dc.getWidth().getValue(), dc.getHeight().getValue() )
                : new Rectangle2D.Double( groupContent.getLeft() + number( styleInfos.get( "left" ) ), groupContent.getTop() + number( styleInfos.get( "top" ) ),
                        number( styleInfos.get( "width" ) ), number( styleInfos.get( "height" ) ) );

        if( "group".equals( name ) ) {
            DrawingContent groupInfo = new DrawingContent();
            // The offset is the group's position minus its coordorigin, so a child at the origin
            // lands at the group's top left. Example: bounds at 500,300 with coordorigin 100,0
            // give an offset of 400,300, and a child at left 100 starts at 500.
            groupInfo.setLeft( bounds.getX() - origin.getX() );
            groupInfo.setTop( bounds.getY() - origin.getY() );
            if( groupContent != null ) {
                // Shapetypes from outer levels go in first and this content's last, so when ids
                // clash the definition closest to the group wins.
                groupInfo.getShapeTypes().putAll( groupContent.getShapeTypes() );
            }
            groupInfo.getShapeTypes().putAll( dc.getShapeTypes() );
            List<DrawingElement> children = DrawingFactory.handleDrawing( vml, part, documentProperties, groupInfo ).getContent();
            // The group is built at its coordsize and scaled by the style size over the coordsize,
            // so ShapeGroup stretches the children's space to the group. Example: coordsize 1000
            // with width 500 gives scale 0.5 and a group 500 wide.
            dc.getContent().add( new ShapeGroup( children, new Rectangle2D.Double( bounds.getX(), bounds.getY(), size.getX(), size.getY() ), rotation,
                    bounds.getWidth() / size.getX(), bounds.getHeight() / size.getY(), reflection ) );
            return;
        }
        boolean picture;
        if( "image".equals( name ) ) {
            // The relationship id in the officeDocument relationships namespace names the image;
            // title and id are passed along with it.
            dc.setImage( attr( vml, "http://schemas.openxmlformats.org/officeDocument/2006/relationships", "id" ), attr( vml, "title" ), attr( vml, "id" ) );
            picture = true;
        } else {
            // Any other element counts as a picture when handleImageData accepts its imagedata
            // children.
            picture = DrawingFactory.handleImageData( children( "imagedata" ), dc, attr( vml, "id" ) );
        }
        if( picture ) {
            // The part name is appended to the image key, so identical relationship ids in
            // different parts stay apart. Pictures get scale 1 and no blip fill.
            dc.getContent().add( new PictureElement( bounds, rotation, 1, 1, dc.getImageKey() + "_" + documentProperties.getCurrentPartName(), null, reflection ) );
            return;
        }

        List<CTFill> fills = children( "fill" );
        List<CTStroke> strokes = children( "stroke" );
        // An explicit fillcolor comes first, which attr may also find on the shapetype. Otherwise
        // the colour of the first fill child is used.
        String fillColor = attr( "fillcolor" ) != null || fills.isEmpty() ? attr( "fillcolor" ) : attr( fills.get( 0 ), "color" );
        // White is used when neither source names a colour.
        Color fill = DrawingFactory.getFillColor( fillColor != null ? fillColor : "#ffffff", fills );
        List<XmlObject> textPaths = children( "textpath" );
        // A textpath with a string attribute turns the whole element into WordArt. A textpath
        // without one is ignored and the element is drawn as a shape.
        if( !textPaths.isEmpty() && attr( textPaths.get( 0 ), "string" ) != null ) {
            dc.getContent().add( createWordArt( textPaths.get( 0 ), bounds, rotation, fill, documentProperties, separator ) );
            return;
        }

        SimpleShape shape;
        switch( name ) {
            case "rect":
                shape = new SimpleShape( SimpleShape.ShapeType.rect.name(), bounds, rotation, 1, 1, reflection );
                break;
            case "oval":
                shape = new SimpleShape( "ellipse", bounds, rotation, 1, 1, reflection );
                break;
            case "roundrect":
                shape = new SimpleShape( "roundRect", bounds, rotation, 1, 1, reflection );
                // arcsize is a fraction of half the shorter side, "f" marks 1/65536
                String arcSize = attr( vml, "arcsize" ) != null ? attr( vml, "arcsize" ).trim() : "0.2";
                // Example: arcsize "0.25" gives 0.25, and "16384f" gives 16384 / 65536, also 0.25.
                double arc = arcSize.endsWith( "f" ) ? Double.parseDouble( arcSize.substring( 0, arcSize.length() - 1 ) ) / 65536 : Double.parseDouble( arcSize );
                // Converted to the roundRect adj in 1/100000 of the shorter side: a fraction of
                // half the side times 50000. So 0.25 gives val 12500, and the default 0.2 gives
                // val 10000.
                shape.setGeometricParameters( new HashMap<>( Map.of( "adj", "val " + Math.round( arc * 50000 ) ) ) );
                break;
            case "arc":
                shape = new SimpleShape( SimpleShape.ShapeType.multiline.name(), bounds, rotation, 1, 1, reflection );
                // VML angles run clockwise from 12 o'clock, Arc2D angles counter-clockwise from 3 o'clock
                double start = attr( vml, "startAngle" ) != null ? Double.parseDouble( attr( vml, "startAngle" ) ) : 0;
                double end = attr( vml, "endAngle" ) != null ? Double.parseDouble( attr( vml, "endAngle" ) ) : 90;
                // The arc is drawn over the unit square. Example: start 0 and end 90 give an Arc2D
                // start of 90 and an extent of -90, the quarter from 12 to 3 o'clock, drawn
                // clockwise.
                shape.addMultiLine( new Path2D.Double( new Arc2D.Double( 0, 0, 1, 1, 90 - start, start - end, Arc2D.OPEN ) ) );
                break;
            case "line":
            case "polyline":
            case "curve":
                // All three become one flat list of numbers: a line gives from then to, and a
                // curve gives from, both control points, then to. Defaults fill in any absent
                // attribute.
                String points = "line".equals( name ) ? attrOr( vml, "from", "0,0" ) + "," + attrOr( vml, "to", "10,10" )
                        : "polyline".equals( name ) ? attrOr( vml, "points", "0,0" )
                                : attrOr( vml, "from", "0,0" ) + "," + attrOr( vml, "control1", "10,10" ) + "," + attrOr( vml, "control2", "20,0" ) + "," + attrOr( vml, "to", "30,10" );
                // At the top of a drawing, createPolyline also sets the content's size from the
                // points.
                shape = createPolyline( points( points, groupContent ), "curve".equals( name ), dc, groupContent == null, rotation, reflection );
                // Only a straight line is forced to have no fill; polylines and curves follow the
                // fill attributes handled below.
                shape.setNoFill( "line".equals( name ) );
                break;
            default: // shape
                // A path attribute, on the element or its shapetype, becomes a custom path
                // converted against the coordsize and origin. Without one the shape is a
                // rectangle.
                Path2D.Double path = attr( "path" ) != null ? VmlShapeConverter.convertPath( attr( "path" ), size, origin ) : null;
                shape = new SimpleShape( path != null ? SimpleShape.ShapeType.multiline.name() : SimpleShape.ShapeType.rect.name(), bounds, rotation, 1, 1, reflection );
                if( path != null ) {
                    shape.addMultiLine( path );
                }
        }
        // filled set to f on the element or its shapetype, or on set to f on the first fill child,
        // turns the fill off. The colour is still stored.
        if( isFalse( attr( "filled" ) ) || ( !fills.isEmpty() && isFalse( attr( fills.get( 0 ), "on" ) ) ) ) {
            shape.setNoFill( true );
        }
        shape.setBgColor( fill );
        BasicStrokeData stroke = shape.getBasicStrokeData();
        String strokeColor = attr( "strokecolor" ) != null || strokes.isEmpty() ? attr( "strokecolor" ) : attr( strokes.get( 0 ), "color" );
        stroke.setBorderColor( DrawingFactory.getStrokeColor( strokeColor, strokes, Color.BLACK ) );
        // The weight is read by handleValues; without one it is 15 twips, three quarters of a
        // point.
        stroke.setBorderLineWidth( attr( "strokeweight" ) != null ? ParseOperations.handleValues( attr( "strokeweight" ) ) : 15 );
        // The border is painted unless stroked, or on in the first stroke child, is false.
        stroke.setPaintBorders( !isFalse( attr( "stroked" ) ) && ( strokes.isEmpty() || !isFalse( attr( strokes.get( 0 ), "on" ) ) ) );

        List<XmlObject> textBoxes = children( "textbox" );
        if( !textBoxes.isEmpty() ) {
            // The body properties are set before handleTextboxData. Its result replaces shape, so
            // the object it returns is the one that is added.
            shape.setContentProperties( getTextboxProperties( attr( textBoxes.get( 0 ), "inset" ), styleInfos.get( "v-text-anchor" ) ) );
            shape = DrawingFactory.handleTextboxData( (CTTextbox)textBoxes.get( 0 ), shape, documentProperties, null, part );
        }
        dc.getContent().add( shape );
    }

    /**
     * A WordArt text such as a watermark: a text box without fill and border whose text fills the shape, in the
     * fill colour.
     */
    private static TextBoxShape createWordArt( XmlObject textPath, Rectangle2D bounds, double rotation, Color color, DocumentProperties documentProperties,
            String separator ) {
        // No flip is passed, so WordArt never takes over the element's flip.
        SimpleShape frame = new SimpleShape( SimpleShape.ShapeType.rect.name(), bounds, rotation, 1, 1, DrawingReflection.NONE );
        frame.setNoFill( true );
        frame.getBasicStrokeData().setPaintBorders( false );
        String text = attr( textPath, "string" );
        ParagraphData paragraph = new ParagraphData();
        paragraph.addElement( new TextRowElement( text, DrawingFactory.getWatermarkRenderFont( text, documentProperties,
                // a twip short of the width, so that rounding does not wrap the stretched text
                DrawingFactory.getStyleInformation( attr( textPath, "style" ), separator ), (float)bounds.getHeight(), (float)bounds.getWidth() - 1 ), color, null ) );
        paragraph.setSpacing( new Spacing( (CTSpacing)null, null ) );
        paragraph.setHorizontalAlign( "center" );
        List<DocumentElement> content = new ArrayList<>();
        content.add( paragraph );
        return new TextBoxShape( frame, content );
    }

    /**
     * A line, polyline or curve through points. At the top of a drawing the points' frame is the drawing's size.
     *
     * @param points x and y of each point, in twips or in the group's coordinates
     * @param curve true for a Bézier curve: start, two control points and end
     */
    private static SimpleShape createPolyline( double[] points, boolean curve, DrawingContent dc, boolean topLevel, double rotation, DrawingReflection reflection ) {
        // The frame starts at the first point with no size and grows to cover the others; a final
        // unpaired value is skipped.
        Rectangle2D frame = new Rectangle2D.Double( points[0], points[1], 0, 0 );
        for( int i = 2; i + 1 < points.length; i += 2 ) {
            frame.add( points[i], points[i + 1] );
        }
        // The content's width and height follow the points' frame here, not the style.
        if( topLevel ) {
            dc.setWidth( new DimensionDefinition( frame.getWidth() ) );
            dc.setHeight( new DimensionDefinition( frame.getHeight() ) );
        }
        // A horizontal or vertical line keeps a zero side in the frame but divides by 1 here, so
        // its unit coordinates stay 0 on that axis.
        double w = frame.getWidth() == 0 ? 1 : frame.getWidth();
        double h = frame.getHeight() == 0 ? 1 : frame.getHeight();
        double[] unit = new double[points.length];
        for( int i = 0; i + 1 < points.length; i += 2 ) {
            // Example: points 100,100 and 300,200 give a 200 by 100 frame at 100,100 and the unit
            // points 0,0 and 1,1.
            unit[i] = ( points[i] - frame.getX() ) / w;
            unit[i + 1] = ( points[i + 1] - frame.getY() ) / h;
        }
        Path2D.Double path = new Path2D.Double();
        path.moveTo( unit[0], unit[1] );
        // Only the first four points form the curve. With fewer than four, a curve is drawn as
        // straight segments.
        if( curve && unit.length >= 8 ) {
            path.curveTo( unit[2], unit[3], unit[4], unit[5], unit[6], unit[7] );
        } else {
            for( int i = 2; i + 1 < unit.length; i += 2 ) {
                path.lineTo( unit[i], unit[i + 1] );
            }
        }
        SimpleShape shape = new SimpleShape( SimpleShape.ShapeType.multiline.name(), frame, rotation, 1, 1, reflection );
        shape.addMultiLine( path );
        return shape;
    }

    /**
     * @param values coordinate pairs such as "0,0 100pt,20pt"
     * @param groupContent the enclosing group, or null
     * @return the values in twips, or in the coordinates of the group moved by its offset
     */
    private static double[] points( String values, DrawingContent groupContent ) {
        // Splits on commas with optional spaces around them, or on runs of spaces, so "5 , 7 9,11"
        // gives four values.
        String[] parts = values.trim().split( "\\s*,\\s*|\\s+" );
        double[] result = new double[parts.length];
        for( int i = 0; i < parts.length; i++ ) {
            // Top-level values go through handleValues into twips. In a group they are plain
            // numbers, with even-indexed x values shifted by left and odd-indexed y values by top.
            result[i] = groupContent == null ? ParseOperations.handleValues( parts[i] )
                    : ( i % 2 == 0 ? groupContent.getLeft() : groupContent.getTop() ) + number( parts[i] );
        }
        return result;
    }

    /**
     * The text body of a v:textbox: the insets "left,top,right,bottom" (default 0.1in,0.05in,0.1in,0.05in) and
     * the v-text-anchor of the shape's style.
     */
    private static ShapeBodyProperties getTextboxProperties( String inset, String anchor ) {
        CTTextBodyProperties bodyPr = CTTextBodyProperties.Factory.newInstance();
        // The limit -1 keeps empty fields, so ",0.1in" sets only the top inset and leaves the left
        // one unset. Fields after the fourth are ignored.
        String[] insets = inset == null ? new String[0] : inset.split( ",", -1 );
        for( int i = 0; i < insets.length && i < 4; i++ ) {
            if( !insets[i].trim().isEmpty() ) {
                // Converts twips to EMU with the POI constant; for example, 0.1in is 144 twips.
                int emu = (int)Math.round( ParseOperations.handleValues( insets[i] ) * Units.EMU_PER_DXA );
                switch( i ) {
                    case 0:
                        bodyPr.setLIns( emu );
                        break;
                    case 1:
                        bodyPr.setTIns( emu );
                        break;
                    case 2:
                        bodyPr.setRIns( emu );
                        break;
                    default:
                        bodyPr.setBIns( emu );
                }
            }
        }
        // Anchors that start with middle or bottom map to centre or bottom. Top, and anything
        // else, leave the anchor unset.
        if( anchor != null && anchor.startsWith( "middle" ) ) {
            bodyPr.setAnchor( STTextAnchoringType.CTR );
        } else if( anchor != null && anchor.startsWith( "bottom" ) ) {
            bodyPr.setAnchor( STTextAnchoringType.B );
        }
        return new ShapeBodyProperties( bodyPr );
    }

    /**
     * @param flip the VML flip: "x", "y" or both
     */
    private static DrawingReflection getReflection( String flip ) {
        // contains is used, so any value holding both letters counts as BOTH.
        boolean x = flip != null && flip.contains( "x" );
        boolean y = flip != null && flip.contains( "y" );
        return x && y ? DrawingReflection.BOTH : x ? DrawingReflection.HORIZONTAL : y ? DrawingReflection.VERTICAL : DrawingReflection.NONE;
    }

    /**
     * @return a number of the group's coordinate space, 0 for null
     */
    private static double number( String value ) {
        return value == null ? 0 : new UnitNumber( value, 1 ).getValue();
    }

    private static boolean isFalse( String value ) {
        // Only "f" and "false" count as false; any other value, including null, counts as true.
        return "f".equals( value ) || "false".equals( value );
    }

    @SuppressWarnings( "unchecked" )
    private <T> List<T> children( String name ) {
        // The array from selectChildren is wrapped as a fixed-size list. The cast is unchecked, so
        // a wrong element type only shows up when an item is used as that type.
        return (List<T>)(List<?>)Arrays.asList( vml.selectChildren( VML, name ) );
    }

    /**
     * @return the attribute of the element, else of its shapetype
     */
    private String attr( String name ) {
        String value = attr( vml, name );
        return value != null || shapeType == null ? value : attr( shapeType, name );
    }

    private static String attr( XmlObject element, String name ) {
        // The empty namespace selects unqualified attributes.
        return attr( element, "", name );
    }

    private static String attrOr( XmlObject element, String name, String defaultValue ) {
        String value = attr( element, "", name );
        return value != null ? value : defaultValue;
    }

    private static String attr( XmlObject element, String namespace, String name ) {
        XmlObject attribute = element.selectAttribute( namespace, name );
        // An absent attribute gives null; a present one gives its text.
        return attribute == null ? null : ( (SimpleValue)attribute ).getStringValue();
    }
}
