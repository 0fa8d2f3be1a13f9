/*
 * Represents a group whose children are drawn in their own coordinate space and mapped onto the
 * group's bounds. The constructor records the extent of that space. getTransformation builds what
 * a renderer applies before drawing each child: it flips and rotates about the group's centre,
 * then scales the child extent to the group's size, pinned at the top left corner.
 */
package com.inet.docx.view.drawing;

import com.inet.docx.document.utilities.Util;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * A group of drawing elements. The children's bounds (given to the constructor, in the children's
 * coordinates) keep their top left corner and are stretched to the group's size: initially their size
 * times the group's scaling (a scale of 0 means none), or the size a drawing sets.
 */
public class ShapeGroup extends BaseDrawingElement {

    private final List<DrawingElement> elements;

    private final DrawingReflection reflection;

    /**
     * The extent of the children's coordinate space in twips. It stays fixed while setWidth and
     * setHeight change the group's own size.
     */
    private final double childWidth;

    private final double childHeight;

    public ShapeGroup( List<DrawingElement> elements, Rectangle2D bounds, double rotation, double scaleX, double scaleY, DrawingReflection reflection ) {
        super( bounds, rotation, scaleX, scaleY );
        this.elements = elements;
        this.reflection = reflection;
        childWidth = bounds.getWidth();
        childHeight = bounds.getHeight();
        // Example: a child width of 1000 twips with scaleX 0.5 gives a group 500 twips wide. A
        // scale of 0 leaves the width at 1000.
        setWidth( childWidth * ( scaleX == 0 ? 1 : scaleX ) );
        setHeight( childHeight * ( scaleY == 0 ? 1 : scaleY ) );
    }

    public ShapeGroup( Rectangle2D bounds, List<DrawingElement> elements ) {
        this( elements, bounds, 0, 1, 1, DrawingReflection.NONE );
    }

    public List<DrawingElement> getElements() {
        return elements;
    }

    /**
     * @return the transformation of the group's children, in points
     */
    public AffineTransform getTransformation( double x, double y, double width, double height ) {
        AffineTransform transform = createTransformation( x, y, width, height, getRotation(), reflection );
        transform.translate( x, y );
        // Example: a child extent of 1000 by 500 twips (50 by 25 points) drawn at width 100 and
        // height 25 points gives scales 2 and 1. A zero extent keeps scale 1 instead of dividing
        // by zero.
        transform.scale( childWidth == 0 ? 1 : width / Util.convertTwipsToPoint( childWidth ), childHeight == 0 ? 1 : height / Util.convertTwipsToPoint( childHeight ) );
        // The translations on both sides of the scale keep x,y in place, so the children grow
        // right and down from the group's top left corner.
        transform.translate( -x, -y );
        return transform;
    }
}
