package com.inet.docx.view.render;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.util.ArrayList;

/**
 * A group of render objects with a z-order and an optional clip.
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
        throw new UnsupportedOperationException();
    }
}
