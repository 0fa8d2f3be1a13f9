/*
 * Holds the geometry and wrapping settings common to drawing elements. These are a fixed position,
 * a width and height that can change after construction, a fixed rotation and scaling, and the
 * text wrapping mode, side and background flag. The static createTransformation builds the
 * flip-and-rotation transform about an element's centre that a renderer applies when drawing it.
 */
package com.inet.docx.view.drawing;

import com.inet.docx.document.elements.subelements.drawing.TextWrapping;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * The state shared by the drawing elements: bounds in twips, rotation in degrees clockwise, scaling and
 * wrapping.
 */
public abstract class BaseDrawingElement implements DrawingElement {

    /**
     * Copied from the bounds, so later changes to the caller's rectangle don't move the element.
     * getPosition returns this instance itself.
     */
    private final Point2D position;

    private double width;

    private double height;

    private final double rotation;

    private final double scaleX;

    private final double scaleY;

    /**
     * Wrapping is NONE on both sides until placement code sets it.
     */
    private TextWrapping textWrapping = TextWrapping.NONE;

    private TextWrapping.Side textWrappingSide = TextWrapping.Side.BOTHSIDE;

    private boolean background;

    protected BaseDrawingElement( Rectangle2D bounds, double rotation, double scaleX, double scaleY ) {
        this.position = new Point2D.Double( bounds.getX(), bounds.getY() );
        this.width = bounds.getWidth();
        this.height = bounds.getHeight();
        this.rotation = rotation;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    /**
     * The transformation of an element whose unrotated bounds in its parent are (x, y, width, height) in
     * points: the flips and then the rotation, both about the centre of the bounds. It maps the parent's
     * coordinates of the unrotated element to the parent's coordinates of the drawn one; a caller that
     * draws in the element's own frame (origin at its top left) concatenates a translation by (x, y).
     *
     * @param rotation the rotation in degrees, clockwise
     * @param reflection the flips
     * @return the transformation
     */
    public static AffineTransform createTransformation( double x, double y, double width, double height, double rotation, DrawingReflection reflection ) {
        // The centre of the bounds is the pivot for both rotation and flips: for (100, 50, 200,
        // 100) it is (200, 100).
        double cx = x + width / 2;
        double cy = y + height / 2;
        // Positive angles turn clockwise on screen because the Java2D y axis points down.
        AffineTransform transform = AffineTransform.getRotateInstance( Math.toRadians( rotation ), cx, cy );
        boolean horizontal = reflection == DrawingReflection.HORIZONTAL || reflection == DrawingReflection.BOTH;
        boolean vertical = reflection == DrawingReflection.VERTICAL || reflection == DrawingReflection.BOTH;
        // Translate, scale, translate back mirrors about the centre. Each call concatenates onto
        // the rotation, so points are flipped first and rotated after; the reverse order would
        // reverse the rotation's direction on a flipped shape.
        transform.translate( cx, cy );
        // Example: a horizontal flip of (100, 50, 200, 100) maps the point (100, 50) to (300, 50).
        transform.scale( horizontal ? -1 : 1, vertical ? -1 : 1 );
        transform.translate( -cx, -cy );
        return transform;
    }

    @Override
    public Point2D getPosition() {
        return position;
    }

    @Override
    public double getWidth() {
        return width;
    }

    @Override
    public double getHeight() {
        return height;
    }

    @Override
    public void setWidth( double width ) {
        this.width = width;
    }

    @Override
    public void setHeight( double height ) {
        this.height = height;
    }

    public double getRotation() {
        return rotation;
    }

    public double getScalingX() {
        return scaleX;
    }

    public double getScalingY() {
        return scaleY;
    }

    @Override
    public TextWrapping getTextWrapping() {
        return textWrapping;
    }

    @Override
    public void setTextWrapping( TextWrapping textWrapping ) {
        this.textWrapping = textWrapping;
    }

    @Override
    public TextWrapping.Side getTextWrappingSide() {
        return textWrappingSide;
    }

    @Override
    public void setTextWrappingSide( TextWrapping.Side side ) {
        this.textWrappingSide = side;
    }

    @Override
    public boolean isBackground() {
        return background;
    }

    @Override
    public void setBackground( boolean background ) {
        this.background = background;
    }
}
