package com.inet.docx.view.drawing;

import com.inet.docx.document.elements.subelements.drawing.TextWrapping;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * The state shared by the drawing elements: bounds in twips, rotation, scaling and wrapping.
 */
public abstract class BaseDrawingElement implements DrawingElement {

    private final Point2D position;

    private double width;

    private double height;

    private final double rotation;

    private final double scaleX;

    private final double scaleY;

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
