/*
 * Holds one laid-out table cell: its box on the page and the positioned views of its content, so
 * the table can move, size and draw the cell as a unit. The width and the column span are fixed at
 * construction. The position changes through move, the height through setHeight once the row is
 * measured, and the row span through addRow for each vertically merged row. collectElements emits
 * an optional shading rectangle, then whatever the content views emit.
 */
package com.inet.docx.view.table;

import com.inet.docx.document.elements.subelements.Positionable;
import com.inet.docx.document.table.TableCellData;
import com.inet.docx.view.drawing.DrawingFactory;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A laid-out table cell: its bounds on the page in twips and the views of its content.
 */
public class TableCellView {

    private final TableCellData source;

    private final List<Positionable> content = new ArrayList<>();

    private double positionX;

    private double positionY;

    private final double width;

    /**
     * Stays 0 until setHeight is called, so a shading rectangle collected before that has no
     * height.
     */
    private double height;

    private final int colSpan;

    /**
     * Starts at 1 for the cell's own row; each row merged into it adds one.
     */
    private int rowSpan = 1;

    public TableCellView( TableCellData source, double x, double y, double width, int colSpan ) {
        this.source = source;
        this.positionX = x;
        this.positionY = y;
        this.width = width;
        this.colSpan = colSpan;
    }

    public TableCellData getSource() {
        return source;
    }

    public double getPositionX() {
        return positionX;
    }

    public double getPositionY() {
        return positionY;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight( double height ) {
        this.height = height;
    }

    public int getColSpan() {
        return colSpan;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    /**
     * Extends the cell by one row, for a vertical merge.
     */
    public void addRow() {
        rowSpan++;
    }

    /**
     * @return the views of the cell content
     */
    public List<Positionable> getContent() {
        return content;
    }

    /**
     * Shifts the content views by the same offsets so that they stay aligned with the cell's box.
     */
    public void move( double dx, double dy ) {
        positionX += dx;
        positionY += dy;
        content.forEach( c -> c.move( dx, dy ) );
    }

    /**
     * Adds the shading rectangle, if any, and what is drawn of the content.
     *
     * @param elements the list
     */
    public void collectElements( List<Positionable> elements ) {
        // The shading rectangle is added before the content's elements, so it comes before them in
        // the list.
        if( source.getShading() != null ) {
            elements.add( DrawingFactory.createRectangle( new Rectangle2D.Double( positionX, positionY, width, height ), source.getShading() ) );
        }
        content.forEach( c -> c.collectElements( elements ) );
    }
}
