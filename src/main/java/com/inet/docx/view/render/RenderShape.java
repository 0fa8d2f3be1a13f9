/*
 * Paints one shape with an optional fill and then an optional outline, so the outline lies over
 * the fill.
 */
package com.inet.docx.view.render;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;

/**
 * A shape filled with a paint and stroked with a border colour.
 */
public class RenderShape extends RenderBaseObject {

    private final Shape shape;

    private final Paint borderColor;

    private final Paint fill;

    private final Stroke stroke;

    public RenderShape( Shape shape, Paint borderColor, Paint fill, Stroke stroke ) {
        this.shape = shape;
        this.borderColor = borderColor;
        this.fill = fill;
        this.stroke = stroke;
    }

    public Shape getShape() {
        return shape;
    }

    public Paint getBorderColor() {
        return borderColor;
    }

    public Paint getFill() {
        return fill;
    }

    public Stroke getStroke() {
        return stroke;
    }

    @Override
    public void paint( Graphics2D g ) {
        // A null fill or border colour skips that step; if both are null, nothing is drawn.
        if( fill != null ) {
            g.setPaint( fill );
            g.fill( shape );
        }
        // The paint and stroke set here stay on the graphics passed in.
        if( borderColor != null ) {
            g.setPaint( borderColor );
            g.setStroke( stroke );
            g.draw( shape );
        }
    }
}
