/*
 * Builds a linear gradient paint from an angle and colour stops kept in position order. Stops are
 * collected first through addGradientStop. createPaint then turns them into a paint for the given
 * bounds, and it can be called again with other bounds. A paint is only built from two or more
 * stops.
 */
package com.inet.docx.view.drawing;

import java.awt.Color;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.TreeMap;

/**
 * A linear gradient fill.
 */
public class GradientData {

    private final double angle;

    private final boolean scaled;

    /**
     * Sorted by position, so the keys are the ascending fractions LinearGradientPaint needs and
     * the values come out in the same order as their colours.
     */
    private final TreeMap<Float, Color> stops = new TreeMap<>();

    /**
     * @param angle the direction in degrees, clockwise from left to right
     * @param scaled true if the angle is taken in a unit square that is stretched to the shape
     */
    public GradientData( float angle, boolean scaled ) {
        // Stored in radians for Math.cos and Math.sin in createPaint.
        this.angle = Math.toRadians( angle );
        this.scaled = scaled;
    }

    /**
     * Adds a stop; a later stop at the same position replaces the earlier, a stop without colour is left out.
     *
     * @param color the colour
     * @param position the position from 0 to 1
     */
    public void addGradientStop( Color color, float position ) {
        if( color != null ) {
            stops.put( position, color );
        }
    }

    /**
     * The paint over the bounds: a line through the centre in the gradient's direction, long enough that
     * the first and last stop touch the corners.
     *
     * @param bounds the bounds of the shape
     * @return a LinearGradientPaint, the colour of a single stop, or null without stops
     */
    public Paint createPaint( Rectangle2D bounds ) {
        // With no stops there is no fill; with a single stop a plain colour is used.
        if( stops.size() < 2 ) {
            return stops.isEmpty() ? null : stops.firstEntry().getValue();
        }
        double cos = Math.cos( angle );
        double sin = Math.sin( angle );
        double dx;
        double dy;
        if( scaled ) {
            // The half length is measured in a unit square and then stretched. Example: at 45
            // degrees cos and sin are about 0.707, so half is about 0.707, dx is 0.5 times the
            // width and dy 0.5 times the height. The line then runs exactly from the top left to
            // the bottom right corner.
            double half = ( Math.abs( cos ) + Math.abs( sin ) ) / 2;
            dx = cos * half * bounds.getWidth();
            dy = sin * half * bounds.getHeight();
        } else {
            // The half length is half of the bounds' extent along the direction. At angle 0 it is
            // width / 2, so dx is width / 2 and dy is 0, and the paint runs from the left edge to
            // the right edge.
            double half = ( Math.abs( cos ) * bounds.getWidth() + Math.abs( sin ) * bounds.getHeight() ) / 2;
            dx = cos * half;
            dy = sin * half;
        }
        // Positions are copied in key order, so fractions[i] belongs to the i-th colour of
        // stops.values().
        float[] fractions = new float[stops.size()];
        int i = 0;
        for( Float position : stops.keySet() ) {
            fractions[i++] = position;
        }
        return new LinearGradientPaint( new Point2D.Double( bounds.getCenterX() - dx, bounds.getCenterY() - dy ),
                new Point2D.Double( bounds.getCenterX() + dx, bounds.getCenterY() + dy ), fractions, stops.values().toArray( new Color[0] ) );
    }
}
