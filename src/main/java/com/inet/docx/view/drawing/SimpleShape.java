package com.inet.docx.view.drawing;

import com.inet.docx.document.elements.style.LineProperties;
import com.inet.docx.document.elements.style.ShapeBodyProperties;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;

/**
 * A shape with its geometry, fill and outline. Bounds are in twips.
 */
public class SimpleShape extends BaseDrawingElement {

    /**
     * Shape types that are no DrawingML preset geometry.
     */
    public enum ShapeType {
        rect, multiline
    }

    public SimpleShape( String type, Rectangle2D bounds, double rotation, double scaleX, double scaleY, DrawingReflection reflection ) {
        super( bounds, rotation, scaleX, scaleY );
        throw new UnsupportedOperationException();
    }

    public SimpleShape( String type, Rectangle2D bounds ) {
        this( type, bounds, 0, 1, 1, DrawingReflection.NONE );
    }

    /**
     * A straight line.
     *
     * @param lineProperties the line properties
     * @param p1 the start in twips
     * @param p2 the end in twips
     */
    public SimpleShape( LineProperties lineProperties, Point2D p1, Point2D p2 ) {
        super( new Rectangle2D.Double(), 0, 1, 1 );
        throw new UnsupportedOperationException();
    }

    /**
     * A filled rectangle.
     *
     * @param bounds the bounds
     * @param fill the fill colour
     */
    public SimpleShape( Rectangle2D bounds, Color fill ) {
        super( bounds, 0, 1, 1 );
        throw new UnsupportedOperationException();
    }

    /**
     * A shape with the geometry of another.
     *
     * @param shape the shape
     */
    protected SimpleShape( SimpleShape shape ) {
        super( new Rectangle2D.Double( shape.getPosition().getX(), shape.getPosition().getY(), shape.getWidth(), shape.getHeight() ), shape.getRotation(), shape.getScalingX(), shape.getScalingY() );
        throw new UnsupportedOperationException();
    }

    public void addMultiLine( Path2D.Double path ) {
        throw new UnsupportedOperationException();
    }

    public BasicStrokeData getBasicStrokeData() {
        throw new UnsupportedOperationException();
    }

    public void setAutoFit( boolean autoFit ) {
        throw new UnsupportedOperationException();
    }

    public void setNoFill( boolean noFill ) {
        throw new UnsupportedOperationException();
    }

    public boolean needsBackground() {
        throw new UnsupportedOperationException();
    }

    public void setBgColor( Color color ) {
        throw new UnsupportedOperationException();
    }

    public void setGradient( GradientData gradient ) {
        throw new UnsupportedOperationException();
    }

    public void setPictureFillData( PictureFillData pictureFillData ) {
        throw new UnsupportedOperationException();
    }

    public PictureFillData getPictureFillData() {
        throw new UnsupportedOperationException();
    }

    public void setGeometricParameters( HashMap<String, String> parameters ) {
        throw new UnsupportedOperationException();
    }

    public void setContentProperties( ShapeBodyProperties properties ) {
        throw new UnsupportedOperationException();
    }

    public Shape getBoundsShape() {
        throw new UnsupportedOperationException();
    }

    /**
     * @return the outline in shape coordinates
     */
    public Shape getShape() {
        throw new UnsupportedOperationException();
    }

    public Paint getBackgroundColor() {
        throw new UnsupportedOperationException();
    }

    public boolean isMultiShape() {
        throw new UnsupportedOperationException();
    }

    public SimpleShape[] getShapes() {
        throw new UnsupportedOperationException();
    }

    /**
     * @return the transformation of the shape, in points
     */
    public AffineTransform getTransformation( double x, double y, double width, double height ) {
        throw new UnsupportedOperationException();
    }
}
