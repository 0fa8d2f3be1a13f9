/*
 * Holds a picture placed in a drawing: the base element's bounds, rotation and scaling, the key
 * used to look up the image, the blip fill properties, and the flip. A renderer reads the key and
 * asks for a transformation at the picture's position and size in points. It then draws the image
 * through that transformation.
 */
package com.inet.docx.view.drawing;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import org.openxmlformats.schemas.drawingml.x2006.main.CTBlipFillProperties;

/**
 * A picture, drawn from the image cache by its key.
 */
public class PictureElement extends BaseDrawingElement {

    /**
     * VmlObject builds this key as the image key followed by "_" and the current part name, so
     * equal relationship ids in different parts give different keys.
     */
    private final String referenceId;

    private final CTBlipFillProperties blipFill;

    private final DrawingReflection reflection;

    /**
     * Each picture gets its own outline settings, which callers can change through
     * getBasicStrokeData.
     */
    private final BasicStrokeData basicStrokeData = new BasicStrokeData();

    public PictureElement( Rectangle2D bounds, double rotation, double scaleX, double scaleY, String referenceId, CTBlipFillProperties blipFill, DrawingReflection reflection ) {
        super( bounds, rotation, scaleX, scaleY );
        this.referenceId = referenceId;
        this.blipFill = blipFill;
        this.reflection = reflection;
    }

    public PictureElement( Rectangle2D bounds, double rotation, double scaleX, double scaleY, String referenceId, CTBlipFillProperties blipFill ) {
        // Pictures built without a flip use NONE.
        this( bounds, rotation, scaleX, scaleY, referenceId, blipFill, DrawingReflection.NONE );
    }

    public String getReferenceId() {
        return referenceId;
    }

    public BasicStrokeData getBasicStrokeData() {
        return basicStrokeData;
    }

    /**
     * Rotates and flips the picture about its centre, with the origin at its top left; the caller then
     * scales the unit square to the size.
     *
     * @return the transformation of the picture, in points
     */
    public AffineTransform getTransformation( double x, double y, double width, double height, double rotation ) {
        AffineTransform transform = createTransformation( x, y, width, height, rotation, reflection );
        // The translation is appended after the rotation, so it acts first on the drawn points: a
        // point at 0,0 moves to x,y and is then rotated and flipped with the rest.
        transform.translate( x, y );
        return transform;
    }
}
