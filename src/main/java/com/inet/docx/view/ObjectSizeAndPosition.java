/*
 * Converts a DrawingML transform, either a shape's or a group's, into a position and size in
 * twips, a rotation in degrees and a flip mode. Both public constructors pass through the private
 * one. The group constructor then also records the child offset and extent, which drive the
 * scaling factors. A missing offset or extent becomes zero rather than null, so getBounds still
 * works on a sparse transform.
 */
package com.inet.docx.view;

import com.inet.docx.document.utilities.Util;
import com.inet.docx.view.drawing.DrawingReflection;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.openxmlformats.schemas.drawingml.x2006.main.CTGroupTransform2D;
import org.openxmlformats.schemas.drawingml.x2006.main.CTPoint2D;
import org.openxmlformats.schemas.drawingml.x2006.main.CTPositiveSize2D;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTransform2D;

/**
 * The geometry of a DrawingML xfrm, in twips.
 */
public class ObjectSizeAndPosition {

    private final Point2D position;

    private final Dimension size;

    private final double rotation;

    private final DrawingReflection reflection;

    private Point2D chPosition;

    private Dimension chSize;

    public ObjectSizeAndPosition( CTTransform2D xfrm ) {
        this( xfrm.getOff(), xfrm.getExt(), xfrm.getRot(), xfrm.getFlipH(), xfrm.getFlipV() );
    }

    /**
     * A group transform, whose children are scaled from chExt to ext.
     */
    public ObjectSizeAndPosition( CTGroupTransform2D xfrm ) {
        this( xfrm.getOff(), xfrm.getExt(), xfrm.getRot(), xfrm.getFlipH(), xfrm.getFlipV() );
        // Child offset and extent stay null when absent, so the scaling getters fall back to 1 and
        // getChPosition reports a plain shape.
        chPosition = xfrm.getChOff() == null ? null : toTwips( xfrm.getChOff() );
        chSize = xfrm.getChExt() == null ? null : toTwips( xfrm.getChExt() );
    }

    private ObjectSizeAndPosition( CTPoint2D off, CTPositiveSize2D ext, int rot, boolean flipH, boolean flipV ) {
        position = toTwips( off );
        size = toTwips( ext );
        // DrawingML angles are in 60000ths of a degree, so a rot of 5400000 gives 90.0.
        rotation = rot / 60000.0;
        // Folds the two flip flags into one value: both set gives BOTH, only flipH gives
        // HORIZONTAL, only flipV gives VERTICAL, and neither gives NONE.
        reflection = flipH ? ( flipV ? DrawingReflection.BOTH : DrawingReflection.HORIZONTAL ) : ( flipV ? DrawingReflection.VERTICAL : DrawingReflection.NONE );
    }

    private static Point2D toTwips( CTPoint2D off ) {
        return off == null ? new Point2D.Double() : new Point2D.Double( Util.convertEmuToTwips( Util.getLong( off.getX() ) ), Util.convertEmuToTwips( Util.getLong( off.getY() ) ) );
    }

    private static Dimension toTwips( CTPositiveSize2D ext ) {
        // The int casts truncate toward zero, so fractional twips are dropped from the extent.
        return ext == null ? new Dimension() : new Dimension( (int)Util.convertEmuToTwips( ext.getCx() ), (int)Util.convertEmuToTwips( ext.getCy() ) );
    }

    public Rectangle2D getBounds() {
        return new Rectangle2D.Double( position.getX(), position.getY(), size.width, size.height );
    }

    /**
     * @return the rotation in degrees, clockwise
     */
    public double getRotation() {
        return rotation;
    }

    /**
     * @return ext / chExt of a group, else 1
     */
    public double getScalingX() {
        // Example: an ext 2880 wide with a chExt 1440 wide gives 2.0, so children are drawn at
        // double width. A zero child width falls back to 1 instead of dividing by zero.
        return chSize == null || chSize.width == 0 ? 1 : size.getWidth() / chSize.width;
    }

    /**
     * @return ext / chExt of a group, else 1
     */
    public double getScalingY() {
        return chSize == null || chSize.height == 0 ? 1 : size.getHeight() / chSize.height;
    }

    public DrawingReflection getReflection() {
        return reflection;
    }

    /**
     * @return the child offset of a group (the stored instance), null for a shape
     */
    public Point2D getChPosition() {
        return chPosition;
    }

    /**
     * @return the extent (the stored instance)
     */
    public Dimension getSize() {
        return size;
    }
}
