package com.inet.docx.view.render;

import java.awt.Graphics2D;

/**
 * A drawing instruction of a page, in points.
 */
public abstract class RenderBaseObject {

    /**
     * Paints the object.
     *
     * @param g the graphics, in points
     */
    public abstract void paint( Graphics2D g );
}
