package com.inet.docx.view.drawing;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * A group of drawing elements.
 */
public class ShapeGroup extends BaseDrawingElement {

    private final List<DrawingElement> elements;

    private final DrawingReflection reflection;

    public ShapeGroup( List<DrawingElement> elements, Rectangle2D bounds, double rotation, double scaleX, double scaleY, DrawingReflection reflection ) {
        super( bounds, rotation, scaleX, scaleY );
        this.elements = elements;
        this.reflection = reflection;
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
        throw new UnsupportedOperationException();
    }
}
