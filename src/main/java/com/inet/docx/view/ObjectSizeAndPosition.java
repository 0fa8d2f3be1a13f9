package com.inet.docx.view;

import com.inet.docx.view.drawing.DrawingReflection;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.openxmlformats.schemas.drawingml.x2006.main.CTGroupTransform2D;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTransform2D;

/**
 * The geometry of a DrawingML xfrm, in twips.
 */
public class ObjectSizeAndPosition {

    public ObjectSizeAndPosition( CTTransform2D xfrm ) {
        throw new UnsupportedOperationException();
    }

    public ObjectSizeAndPosition( CTGroupTransform2D xfrm ) {
        throw new UnsupportedOperationException();
    }

    public Rectangle2D getBounds() {
        throw new UnsupportedOperationException();
    }

    public double getRotation() {
        throw new UnsupportedOperationException();
    }

    public double getScalingX() {
        throw new UnsupportedOperationException();
    }

    public double getScalingY() {
        throw new UnsupportedOperationException();
    }

    public DrawingReflection getReflection() {
        throw new UnsupportedOperationException();
    }

    public Point2D getChPosition() {
        throw new UnsupportedOperationException();
    }

    public Dimension getSize() {
        throw new UnsupportedOperationException();
    }
}
