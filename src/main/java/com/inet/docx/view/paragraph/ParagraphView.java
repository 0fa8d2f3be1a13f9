/*
 * Holds the rows laid out for a paragraph on one page, together with the view's position and fixed
 * width, and turns the paragraph's shading and borders into drawing elements around them. Rows are
 * added in order and the last one is taken as the bottom, so the height follows the rows as they
 * move or grow. Moving the view through move, setPageX or setPageY moves every row by the same
 * amount, so the rows keep their places relative to the view.
 */
package com.inet.docx.view.paragraph;

import com.inet.docx.document.elements.style.LineProperties;
import com.inet.docx.document.elements.subelements.BorderLines;
import com.inet.docx.document.elements.subelements.Positionable;
import com.inet.docx.document.paragraph.ParagraphData;
import com.inet.docx.document.utilities.Util;
import com.inet.docx.view.AreaObjects;
import com.inet.docx.view.drawing.DrawingFactory;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * The laid-out rows of a paragraph, or of the part of it that stands on one page.
 */
public class ParagraphView implements Positionable {

    private final ParagraphData source;

    private final List<ParagraphRow> rows = new ArrayList<>();

    private double pageX;

    private double pageY;

    private final double width;

    public ParagraphView( ParagraphData source, double x, double y, double width ) {
        this.source = source;
        this.pageX = x;
        this.pageY = y;
        this.width = width;
    }

    public ParagraphData getSource() {
        return source;
    }

    /**
     * Adds the paragraph's shading and borders, then the view itself.
     */
    @Override
    public void collectElements( List<Positionable> elements ) {
        // The shading rectangle spans the view's full width and current height, and it is added
        // before the borders and the view, so it comes first in the list.
        if( source.getAreaBackground() != null ) {
            elements.add( DrawingFactory.createRectangle( new Rectangle2D.Double( pageX, pageY, width, getHeight() ), source.getAreaBackground() ) );
        }
        BorderLines borders = source.getBorder();
        if( borders != null ) {
            // the lines stand their space away from the text, the bounds are in points
            double top = pageY - space( borders.getTopLine() );
            double left = pageX - space( borders.getLeftLine() );
            AreaObjects lines = new AreaObjects();
            DrawingFactory.createBorderLines( borders, new Rectangle2D.Double( Util.convertTwipsToPoint( left ), Util.convertTwipsToPoint( top ),
                    Util.convertTwipsToPoint( pageX + width + space( borders.getRightLine() ) - left ),
                    Util.convertTwipsToPoint( pageY + getHeight() + space( borders.getBottomLine() ) - top ) ), lines );
            elements.addAll( lines.getDrawingElements() );
        }
        elements.add( this );
    }

    /**
     * A missing side counts as no space.
     */
    private static double space( LineProperties line ) {
        return line == null ? 0 : line.getSpace();
    }

    public void addRow( ParagraphRow row ) {
        rows.add( row );
    }

    public int getRowCount() {
        return rows.size();
    }

    public ParagraphRow getRow( int index ) {
        return rows.get( index );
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
        move( x - pageX, 0 );
    }

    @Override
    public void setPageY( double y ) {
        move( 0, y - pageY );
    }

    @Override
    public void move( double dx, double dy ) {
        pageX += dx;
        pageY += dy;
        for( ParagraphRow row : rows ) {
            row.move( dx, dy );
        }
    }

    @Override
    public double getWidth() {
        return width;
    }

    /**
     * @return from the top of the view to the bottom of its last row
     */
    @Override
    public double getHeight() {
        // With no rows the view has no height, so its shading rectangle is zero high.
        if( rows.isEmpty() ) {
            return 0;
        }
        ParagraphRow last = rows.get( rows.size() - 1 );
        // Example: a view at pageY 1000 whose last row sits at 1600 with height 276 is 876 high.
        return last.getPageY() + last.getHeight() - pageY;
    }
}
