package com.inet.docx.view.table;

import com.inet.docx.document.elements.subelements.Positionable;
import com.inet.docx.document.elements.subelements.drawing.SimpleLine;
import com.inet.docx.document.table.TableData;

import java.util.ArrayList;
import java.util.List;

/**
 * The laid-out rows of a table, or of the part of it that stands on one page.
 */
public class TableView implements Positionable {

    public TableData getSource() {
        throw new UnsupportedOperationException();
    }

    /**
     * @return the rows, with null where a merged cell goes on
     */
    public List<List<TableCellView>> getRows() {
        throw new UnsupportedOperationException();
    }

    public TableBorders getBorders() {
        throw new UnsupportedOperationException();
    }

    @Override
    public double getPageX() {
        throw new UnsupportedOperationException();
    }

    @Override
    public double getPageY() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setPageX( double x ) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setPageY( double y ) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void move( double dx, double dy ) {
        throw new UnsupportedOperationException();
    }

    @Override
    public double getWidth() {
        throw new UnsupportedOperationException();
    }

    @Override
    public double getHeight() {
        throw new UnsupportedOperationException();
    }

    /**
     * The borders of a table.
     */
    public static class TableBorders {

        /**
         * Adds the lines of each visible border segment.
         *
         * @param lines the list to fill
         * @param xEdges the x positions of the grid columns
         * @param yEdges the y positions of the rows
         */
        public void createGridLines( ArrayList<SimpleLine> lines, double[] xEdges, double[] yEdges ) {
            throw new UnsupportedOperationException();
        }
    }
}
