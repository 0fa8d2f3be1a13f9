package com.inet.docx.view.paragraph;

import com.inet.docx.document.elements.subelements.Positionable;
import com.inet.docx.document.paragraph.ParagraphData;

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
        if( rows.isEmpty() ) {
            return 0;
        }
        ParagraphRow last = rows.get( rows.size() - 1 );
        return last.getPageY() + last.getHeight() - pageY;
    }
}
