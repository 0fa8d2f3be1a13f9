/*
 * Collects the positioned pieces of one line and derives the line's extent from them: the width
 * comes from the owning ParagraphView, and the height comes from the pieces' vertical positions
 * and sizes. move shifts the row and every piece it holds, while setPageX and setPageY change only
 * the row's own position. startBreak records where in the paragraph the row begins.
 */
package com.inet.docx.view.paragraph;

import com.inet.docx.document.elements.subelements.ParagraphElement;
import com.inet.docx.document.elements.subelements.Positionable;

import java.util.ArrayList;
import java.util.List;

/**
 * One line of a paragraph with the pieces it holds.
 */
public class ParagraphRow implements Positionable {

    private final ParagraphView parent;

    private final ParagraphPageBreakPosition startBreak;

    private final List<Positionable> elements = new ArrayList<>();

    private double pageX;

    private double pageY;

    public ParagraphRow( ParagraphView parent, ParagraphPageBreakPosition startBreak ) {
        this.parent = parent;
        this.startBreak = startBreak;
    }

    public ParagraphView getParent() {
        return parent;
    }

    public ParagraphPageBreakPosition getStartBreak() {
        return startBreak;
    }

    public void addElement( Positionable element ) {
        elements.add( element );
    }

    public int getElementCount() {
        return elements.size();
    }

    public Positionable getElement( int index ) {
        return elements.get( index );
    }

    /**
     * @return the space below the row: none, the line spacing is part of the row height
     */
    public double getSpacingBottom() {
        return 0;
    }

    @Override
    public double getPageX() {
        return pageX;
    }

    @Override
    public double getPageY() {
        return pageY;
    }

    @Override
    public void setPageX( double x ) {
        pageX = x;
    }

    @Override
    public void setPageY( double y ) {
        pageY = y;
    }

    @Override
    public void move( double dx, double dy ) {
        pageX += dx;
        pageY += dy;
        for( Positionable element : elements ) {
            element.move( dx, dy );
        }
    }

    @Override
    public double getWidth() {
        return parent.getWidth();
    }

    /**
     * @return the height of the row from what it holds: the text pieces' row heights times their
     *         spacing factor and the inline drawings' heights; floating drawings don't count
     */
    @Override
    public double getHeight() {
        // Example: a row at pageY 100 holds a text piece at 100 with height 240 and factor 1.15,
        // and an inline drawing at 130 with height 200. The text gives 276 and the drawing 230, so
        // the row is 276 high. Pieces placed above the row count with offset 0, and an empty row
        // has height 0.
        double height = 0;
        for( Positionable element : elements ) {
            // text moved down below a drawing makes the row taller by that offset
            double offset = Math.max( 0, element.getPageY() - pageY );
            if( element instanceof RowTextPiece ) {
                height = Math.max( height, offset + element.getHeight() * ( (RowTextPiece)element ).getSpacingFactor() );
            } else if( !( element instanceof ParagraphElement && ( (ParagraphElement)element ).isAnchored() ) ) {
                height = Math.max( height, offset + element.getHeight() );
            }
        }
        return height;
    }
}
