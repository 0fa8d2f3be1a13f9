/*
 * Paints its children in z-order onto a copy of the graphics, limited to its clip. The constructor
 * keeps the list it is given, so changes made through getChildren show in the next paint. Nested
 * containers are sorted only among their own siblings.
 */
package com.inet.docx.view.render;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * A group of render objects with a z-order and an optional clip. Its children are painted in the order of
 * their z-order; a child without one (every object but a container with a z-order) counts as z-order 0.
 * Children with equal z-orders keep their list order, so text and inline content stay in the order of the
 * list, drawings in front of the text (positive z-orders) follow them.
 */
public class RenderContainer extends RenderBaseObject {

    private final ArrayList<RenderBaseObject> children;

    private final String name;

    private Long zOrder;

    private Shape clip;

    public RenderContainer( ArrayList<RenderBaseObject> children, String name ) {
        this.children = children;
        this.name = name;
    }

    public ArrayList<RenderBaseObject> getChildren() {
        return children;
    }

    public String getName() {
        return name;
    }

    public void setzOrder( long zOrder ) {
        this.zOrder = zOrder;
    }

    public Long getzOrder() {
        return zOrder;
    }

    public void setClip( Shape clip ) {
        this.clip = clip;
    }

    public Shape getClip() {
        return clip;
    }

    @Override
    public void paint( Graphics2D g ) {
        // Sorting a copy leaves the held list in insertion order, and List.sort is stable, which
        // keeps children with equal z-orders in list order.
        ArrayList<RenderBaseObject> ordered = new ArrayList<>( children );
        ordered.sort( Comparator.comparingLong( child -> child instanceof RenderContainer && ( (RenderContainer)child ).zOrder != null ? ( (RenderContainer)child ).zOrder : 0 ) );
        // The copy keeps the clip from reaching the caller's graphics; Graphics2D.clip intersects
        // with any clip already set.
        Graphics2D graphics = (Graphics2D)g.create();
        if( clip != null ) {
            graphics.clip( clip );
        }
        for( RenderBaseObject child : ordered ) {
            child.paint( graphics );
        }
        graphics.dispose();
    }
}
