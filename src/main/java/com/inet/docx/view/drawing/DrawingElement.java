/*
 * Defines what every drawable element offers: a position and a size in twips that layout may
 * change, a text wrapping mode and side, and a flag that puts it behind the text.
 */
package com.inet.docx.view.drawing;

import com.inet.docx.document.elements.subelements.drawing.TextWrapping;

import java.awt.geom.Point2D;

/**
 * Drawable content: shapes, pictures, groups, text boxes and drawings. Sizes are in twips.
 */
public interface DrawingElement {

    Point2D getPosition();

    double getWidth();

    double getHeight();

    void setWidth( double width );

    void setHeight( double height );

    TextWrapping getTextWrapping();

    void setTextWrapping( TextWrapping textWrapping );

    TextWrapping.Side getTextWrappingSide();

    void setTextWrappingSide( TextWrapping.Side side );

    boolean isBackground();

    void setBackground( boolean background );
}
