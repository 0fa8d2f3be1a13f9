/*
 * Draws an image so that its whole pixel area fills the unit square mapped by the transform, then
 * can outline that square. The transform alone sets the image's place, size and rotation on the
 * page.
 */
package com.inet.docx.view.render;

import com.inet.cache.image.SerializableImage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * An image drawn into the unit square that its transform maps.
 */
public class RenderImage extends RenderBaseObject {

    private final AffineTransform transform;

    private final SerializableImage image;

    private final Color borderColor;

    private final Stroke stroke;

    public RenderImage( AffineTransform transform, SerializableImage image, Color borderColor, Stroke stroke ) {
        this.transform = transform;
        this.image = image;
        this.borderColor = borderColor;
        this.stroke = stroke;
    }

    public AffineTransform getTransform() {
        return transform;
    }

    @Override
    public void paint( Graphics2D g ) {
        BufferedImage picture = image.getBufferedImage();
        // an image that could not be decoded leaves its place empty
        if( picture != null ) {
            AffineTransform toPage = new AffineTransform( transform );
            // Scaling by the pixel size first turns the image into one unit square: for a 200 by
            // 100 pixel image and a transform that scales by 72 and 36, every pixel is 0.36 points
            // square.
            toPage.scale( 1.0 / picture.getWidth(), 1.0 / picture.getHeight() );
            g.drawImage( picture, toPage, null );
        }
        // The outline is drawn even when the image is missing, and the paint and stroke stay set
        // on the caller's graphics.
        if( borderColor != null ) {
            g.setPaint( borderColor );
            g.setStroke( stroke );
            g.draw( transform.createTransformedShape( new Rectangle2D.Double( 0, 0, 1, 1 ) ) );
        }
    }
}
