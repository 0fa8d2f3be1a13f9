/*
 * Paints an image as a texture anchored to the given rectangle, so one copy of the image covers
 * exactly those bounds and further copies repeat beyond them.
 */
package com.inet.docx.view.drawing;

import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * An image stretched over the bounds of a shape.
 */
public class ImagePaint extends TexturePaint {

    public ImagePaint( BufferedImage image, Rectangle2D bounds ) {
        super( image, bounds );
    }
}
