/*
 * Models a drawn shape and turns it into AWT geometry. Construction fixes the type, bounds and
 * flip. Setters then add the fill, outline, custom paths, adjust values and text body settings. At
 * paint time getShape converts the twip bounds to points and picks a geometry: explicit line end
 * points, the line type, custom unit paths, or a preset built here or by DrawingFactory. Each
 * stroke offset repeats that geometry. getBackgroundColor supplies the matching fill, and
 * getTransformation adds the flip and rotation for drawing both.
 */
package com.inet.docx.view.drawing;

import com.inet.docx.document.elements.style.LineProperties;
import com.inet.docx.document.elements.style.LineStyle;
import com.inet.docx.document.elements.style.ShapeBodyProperties;
import com.inet.docx.document.utilities.Util;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A shape with its geometry, fill and outline. Bounds are in twips. The outline ({@link #getShape()}) is
 * in points in the parent's coordinates, at the unrotated bounds; {@link #getTransformation} rotates and
 * flips it there.
 */
public class SimpleShape extends BaseDrawingElement {

    /**
     * Shape types that are no DrawingML preset geometry.
     */
    public enum ShapeType {
        rect, multiline
    }

    /**
     * Regular polygon presets mapped to their corner count, for DrawingFactory.getShapeWithEdge.
     */
    private static final Map<String, Integer> POLYGONS = Map.of( "pentagon", 5, "hexagon", 6, "heptagon", 7, "octagon", 8, "decagon", 10, "dodecagon", 12 );

    private final String type;

    private final DrawingReflection reflection;

    /**
     * Copies made through the copy constructor share this same list, so a path added to one shape
     * also shows in the other.
     */
    private final List<Path2D.Double> multiLines;

    private final BasicStrokeData basicStrokeData;

    /**
     * Set only by the line constructor, together with lineEnd. While it is not null, getShape
     * draws the straight line between the two points and ignores the type and the paths.
     */
    private Point2D lineStart;

    private Point2D lineEnd;

    private boolean autoFit;

    /**
     * Overrides every other fill: while it is set, getBackgroundColor returns null and
     * needsBackground returns false.
     */
    private boolean noFill;

    private Color bgColor;

    private GradientData gradient;

    private PictureFillData pictureFillData;

    /**
     * createGeometry reads only a copy of this map, so the points the connector computes never
     * land here.
     */
    private HashMap<String, String> geometricParameters = new HashMap<>();

    private ShapeBodyProperties contentProperties;

    /**
     * @param type a DrawingML preset geometry name or a {@link ShapeType} name; other names give a rectangle
     * @param bounds the bounds in twips
     * @param rotation the rotation in degrees, clockwise
     */
    public SimpleShape( String type, Rectangle2D bounds, double rotation, double scaleX, double scaleY, DrawingReflection reflection ) {
        super( bounds, rotation, scaleX, scaleY );
        this.type = type;
        this.reflection = reflection;
        multiLines = new ArrayList<>();
        basicStrokeData = new BasicStrokeData();
    }

    public SimpleShape( String type, Rectangle2D bounds ) {
        this( type, bounds, 0, 1, 1, DrawingReflection.NONE );
    }

    /**
     * A straight line. NIL and NONE lines paint nothing.
     *
     * @param lineProperties the line properties
     * @param p1 the start in twips
     * @param p2 the end in twips
     */
    public SimpleShape( LineProperties lineProperties, Point2D p1, Point2D p2 ) {
        // frame returns the bounding box of the two points, so the position and size are right
        // even for a line that runs up or to the left.
        this( "line", frame( p1, p2 ) );
        lineStart = p1;
        lineEnd = p2;
        basicStrokeData.setBorderColor( lineProperties.getColor() );
        basicStrokeData.setBorderLineWidth( lineProperties.getWidth() );
        basicStrokeData.setLineStyle( lineProperties.getStyle() );
        // Colour and width are still stored for these styles; only the painting of the border is
        // switched off.
        basicStrokeData.setPaintBorders( lineProperties.getStyle() != LineStyle.NIL && lineProperties.getStyle() != LineStyle.NONE );
    }

    /**
     * A filled rectangle without border.
     *
     * @param bounds the bounds
     * @param fill the fill colour
     */
    public SimpleShape( Rectangle2D bounds, Color fill ) {
        this( ShapeType.rect.name(), bounds );
        bgColor = fill;
    }

    /**
     * A shape with the geometry, fill, outline and settings of another.
     *
     * @param shape the shape
     */
    protected SimpleShape( SimpleShape shape ) {
        // Starts from the source's current position, size, rotation and scaling rather than from
        // any earlier bounds.
        super( new Rectangle2D.Double( shape.getPosition().getX(), shape.getPosition().getY(), shape.getWidth(), shape.getHeight() ), shape.getRotation(), shape.getScalingX(), shape.getScalingY() );
        type = shape.type;
        reflection = shape.reflection;
        // The lists, the stroke data and the parameter map are assigned, not copied, so a change
        // made through either shape affects both.
        multiLines = shape.multiLines;
        basicStrokeData = shape.basicStrokeData;
        lineStart = shape.lineStart;
        lineEnd = shape.lineEnd;
        autoFit = shape.autoFit;
        noFill = shape.noFill;
        bgColor = shape.bgColor;
        gradient = shape.gradient;
        pictureFillData = shape.pictureFillData;
        geometricParameters = shape.geometricParameters;
        contentProperties = shape.contentProperties;
        // Wrapping, wrapping side and the background flag are carried over through the setters.
        setTextWrapping( shape.getTextWrapping() );
        setTextWrappingSide( shape.getTextWrappingSide() );
        setBackground( shape.isBackground() );
    }

    private static Rectangle2D frame( Point2D p1, Point2D p2 ) {
        Rectangle2D frame = new Rectangle2D.Double();
        // setFrameFromDiagonal orders the corners, so p1 may lie below or to the right of p2.
        frame.setFrameFromDiagonal( p1, p2 );
        return frame;
    }

    /**
     * Adds a path of a custom geometry. The paths replace the geometry of the type.
     *
     * @param path the path in unit coordinates, 0 to 1 over the bounds
     */
    public void addMultiLine( Path2D.Double path ) {
        multiLines.add( path );
    }

    public BasicStrokeData getBasicStrokeData() {
        return basicStrokeData;
    }

    public void setAutoFit( boolean autoFit ) {
        this.autoFit = autoFit;
    }

    /**
     * @return true if the shape grows with its text
     */
    public boolean isAutoFit() {
        return autoFit;
    }

    public void setNoFill( boolean noFill ) {
        this.noFill = noFill;
    }

    /**
     * @return true if the shape may be filled but has no fill yet: neither a colour, a gradient nor a picture
     */
    public boolean needsBackground() {
        return !noFill && bgColor == null && gradient == null && pictureFillData == null;
    }

    public void setBgColor( Color color ) {
        bgColor = color;
    }

    public void setGradient( GradientData gradient ) {
        this.gradient = gradient;
    }

    public void setPictureFillData( PictureFillData pictureFillData ) {
        this.pictureFillData = pictureFillData;
    }

    public PictureFillData getPictureFillData() {
        return pictureFillData;
    }

    /**
     * @param parameters the adjust values of the preset geometry ("adj", "adj1", ... as "val N") and the line ends
     *            ("head_type", "head_w", "head_len", "tail_..." as DrawingML tokens)
     */
    public void setGeometricParameters( HashMap<String, String> parameters ) {
        geometricParameters = parameters;
    }

    public void setContentProperties( ShapeBodyProperties properties ) {
        contentProperties = properties;
    }

    /**
     * @return the text body properties, null if the shape has none
     */
    public ShapeBodyProperties getContentProperties() {
        return contentProperties;
    }

    public DrawingReflection getReflection() {
        return reflection;
    }

    /**
     * @return the bounds after the rotation, in twips
     */
    public Shape getBoundsShape() {
        // Works in twips throughout, unlike getShape and getTransformation, which work in points.
        return createTransformation( getPosition().getX(), getPosition().getY(), getWidth(), getHeight(), getRotation(), reflection )
                .createTransformedShape( new Rectangle2D.Double( getPosition().getX(), getPosition().getY(), getWidth(), getHeight() ) );
    }

    /**
     * The outline at the current bounds, in points. Several parallel lines (see BasicStrokeData) are copies
     * of a line moved sideways, or of a geometry at bounds grown by the offset.
     *
     * @return the outline in shape coordinates
     */
    public Shape getShape() {
        double x = Util.convertTwipsToPoint( getPosition().getX() );
        double y = Util.convertTwipsToPoint( getPosition().getY() );
        double w = Util.convertTwipsToPoint( getWidth() );
        double h = Util.convertTwipsToPoint( getHeight() );
        // One offset per parallel line. With a single entry the geometry is drawn once at the
        // bounds and the offset value is not used.
        double[] offsets = basicStrokeData.getLineOffsets();
        // Explicit end points come first because a line keeps its direction only through them; the
        // frame alone cannot tell a rising line from a falling one.
        if( lineStart != null ) {
            return parallelLines( Util.convertTwipsToPoint( lineStart.getX() ), Util.convertTwipsToPoint( lineStart.getY() ), Util.convertTwipsToPoint( lineEnd.getX() ),
                    Util.convertTwipsToPoint( lineEnd.getY() ), offsets );
        }
        // A line type without custom paths runs from the top left to the bottom right corner of
        // the bounds.
        if( multiLines.isEmpty() && "line".equals( type ) ) {
            return parallelLines( x, y, x + w, y + h, offsets );
        }
        // Connectors are drawn once, even when there are several offsets.
        if( offsets.length == 1 || "straightConnector1".equals( type ) ) {
            return createGeometry( x, y, w, h );
        }
        Path2D.Double path = new Path2D.Double();
        for( double offset : offsets ) {
            // Each copy grows by the offset on every side. Example: offset 2 on a 10 by 5 box at
            // 0,0 gives a 14 by 9 box at -2,-2; a negative offset shrinks the copy instead.
            path.append( createGeometry( x - offset, y - offset, w + 2 * offset, h + 2 * offset ), false );
        }
        return path;
    }

    private static Shape parallelLines( double x1, double y1, double x2, double y2, double[] offsets ) {
        double length = Point2D.distance( x1, y1, x2, y2 );
        // nx, ny is the unit normal, a quarter turn from the line's direction. For a line from 0,0
        // to 10,0 it is 0,1, so offset 2 moves that copy down by 2 points. A zero-length line gets
        // a zero normal, and all its copies coincide.
        double nx = length == 0 ? 0 : ( y1 - y2 ) / length;
        double ny = length == 0 ? 0 : ( x2 - x1 ) / length;
        Path2D.Double path = new Path2D.Double();
        for( double offset : offsets ) {
            path.moveTo( x1 + nx * offset, y1 + ny * offset );
            path.lineTo( x2 + nx * offset, y2 + ny * offset );
        }
        return path;
    }

    /**
     * The geometry of the custom paths or of the type, with the DrawingML defaults of the adjust values.
     */
    private Shape createGeometry( double x, double y, double w, double h ) {
        if( !multiLines.isEmpty() ) {
            Path2D.Double path = new Path2D.Double();
            // Maps the unit square onto x, y, w, h. Example: a path point 0.5,1 lands at x + w /
            // 2, y + h.
            AffineTransform toBounds = new AffineTransform( w, 0, 0, h, x, y );
            for( Path2D.Double line : multiLines ) {
                path.append( line.getPathIterator( toBounds ), false );
            }
            return path;
        }
        // A copy, so connector can add its computed points without changing the stored parameters.
        HashMap<String, String> parameters = new HashMap<>( geometricParameters );
        switch( type ) {
            case "roundRect":
                // adj is in 1/100000 of the shorter side, with 16667 as the default. Example: 100
                // by 40 points gives a radius of 40 * 16667 / 100000, about 6.67. The arc size
                // passed is twice that, because RoundRectangle2D takes diameters. A value that is
                // not an integer after removing "val " throws NumberFormatException.
                double radius = Math.min( w, h ) * Integer.parseInt( parameters.getOrDefault( "adj", "16667" ).replace( "val ", "" ) ) / 100000;
                return new RoundRectangle2D.Double( x, y, w, h, 2 * radius, 2 * radius );
            case "ellipse":
                return new Ellipse2D.Double( x, y, w, h );
            case "triangle":
                return DrawingFactory.triangle( x, y, w, h, parameters );
            case "rtTriangle":
                return DrawingFactory.rightTriangle( x, y, w, h );
            case "diamond":
                return DrawingFactory.getDiamond( x, y, w, h, 0 );
            case "rightArrow":
                return DrawingFactory.rightArrow( x, y, w, h, parameters );
            case "straightConnector1":
                return connector( x, y, w, h, parameters );
            default:
                if( POLYGONS.containsKey( type ) ) {
                    // Regular polygons, with the corner count taken from POLYGONS.
                    return DrawingFactory.getShapeWithEdge( POLYGONS.get( type ), x, y, w, h, 0 );
                }
                // Star presets carry their point count in the name, so star5 passes 5 to
                // createStar.
                if( type.matches( "star\\d+" ) ) {
                    return DrawingFactory.createStar( Integer.parseInt( type.substring( 4 ) ), x, y, w, h, parameters );
                }
                // Every other name falls back to the plain rectangle, including rect, a multiline
                // without paths and unknown presets.
                return new Rectangle2D.Double( x, y, w, h );
        }
    }

    /**
     * A connector from the top left to the bottom right corner with its arrow heads. A side of length 0
     * counts as 1 for the fractions that DrawingFactory.straightConnector takes.
     */
    private Shape connector( double x, double y, double w, double h, HashMap<String, String> parameters ) {
        double sw = w == 0 ? 1 : w;
        double sh = h == 0 ? 1 : h;
        // Endpoints become fractions of the box: start 0,0 and end 1,1 when both sides are
        // non-zero. A zero side leaves the end's fraction at 0 on that axis.
        putPoint( parameters, "startP", 0, 0, sw, sh );
        putPoint( parameters, "endP", w, h, sw, sh );
        // The head sits at the start and points away from the end; the tail sits at the end and
        // points away from the start.
        putArrow( parameters, "head", 0, 0, w, h, sw, sh );
        putArrow( parameters, "tail", w, h, 0, 0, sw, sh );
        // DrawingFactory receives the substituted sides, matching the fractions computed above.
        return DrawingFactory.straightConnector( x, y, sw, sh, parameters );
    }

    private static void putPoint( HashMap<String, String> parameters, String name, double x, double y, double sw, double sh ) {
        parameters.put( name + "x", Double.toString( x / sw ) );
        parameters.put( name + "y", Double.toString( y / sh ) );
    }

    /**
     * Puts the two back corners of an arrow head at the tip when the line end has a type: its width and
     * length are 2, 3 or 5 line widths for sm, med and lg.
     */
    private void putArrow( HashMap<String, String> parameters, String end, double tipX, double tipY, double fromX, double fromY, double sw, double sh ) {
        String type = parameters.get( end + "_type" );
        if( type == null || "none".equals( type ) ) {
            return;
        }
        // The head scales with the stroke width in points, and is sized from a width of at least
        // one point.
        double lineWidth = Math.max( 1, Util.convertTwipsToPoint( basicStrokeData.getBorderLineWidth() ) );
        double length = lineWidth * arrowSize( parameters.get( end + "_len" ) );
        // Example: a 2 point line with an lg length and an sm width gives a head 10 points long
        // and 4 points wide, so halfWidth is 2.
        double halfWidth = lineWidth * arrowSize( parameters.get( end + "_w" ) ) / 2;
        double distance = Point2D.distance( tipX, tipY, fromX, fromY );
        // Unit vector from the tip back along the line toward its other end.
        double ux = ( fromX - tipX ) / distance;
        double uy = ( fromY - tipY ) / distance;
        // -uy, ux is the perpendicular, so A and B lie halfWidth to either side of the point that
        // is length back from the tip. Example: tip 0,0, direction 1,0, length 10 and halfWidth 2
        // give A at 10,2 and B at 10,-2, each then divided by sw and sh.
        putPoint( parameters, end + "AP", tipX + ux * length - uy * halfWidth, tipY + uy * length + ux * halfWidth, sw, sh );
        putPoint( parameters, end + "BP", tipX + ux * length + uy * halfWidth, tipY + uy * length - ux * halfWidth, sw, sh );
    }

    private static int arrowSize( String size ) {
        // Unknown or absent sizes count as med, three line widths.
        return "sm".equals( size ) ? 2 : "lg".equals( size ) ? 5 : 3;
    }

    /**
     * @return the fill: null for none, a LinearGradientPaint over the outline's bounds, or the colour
     */
    public Paint getBackgroundColor() {
        // noFill wins over any gradient or colour.
        if( noFill ) {
            return null;
        }
        if( gradient != null ) {
            // The gradient spans the unrotated bounds in points, the same space getShape uses.
            return gradient.createPaint( new Rectangle2D.Double( Util.convertTwipsToPoint( getPosition().getX() ), Util.convertTwipsToPoint( getPosition().getY() ),
                    Util.convertTwipsToPoint( getWidth() ), Util.convertTwipsToPoint( getHeight() ) ) );
        }
        // May be null when no colour was set. A picture fill is never returned here; callers read
        // it from getPictureFillData.
        return bgColor;
    }

    /**
     * @return false: several parallel lines are drawn as one outline (see getShape)
     */
    public boolean isMultiShape() {
        return false;
    }

    /**
     * @return this shape alone
     */
    public SimpleShape[] getShapes() {
        return new SimpleShape[] { this };
    }

    /**
     * @return the transformation of the shape, in points: the flips and the rotation about the centre
     */
    public AffineTransform getTransformation( double x, double y, double width, double height ) {
        // Unlike ShapeGroup and PictureElement, no translation or scale is added, since getShape
        // already returns an outline placed at the bounds.
        return createTransformation( x, y, width, height, getRotation(), reflection );
    }
}
