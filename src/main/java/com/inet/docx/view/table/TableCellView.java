package com.inet.docx.view.table;

import com.inet.docx.document.elements.subelements.Positionable;

import java.util.List;

/**
 * A laid-out table cell.
 */
public class TableCellView {

    public double getPositionX() {
        throw new UnsupportedOperationException();
    }

    public double getPositionY() {
        throw new UnsupportedOperationException();
    }

    public double getWidth() {
        throw new UnsupportedOperationException();
    }

    public double getHeight() {
        throw new UnsupportedOperationException();
    }

    public int getColSpan() {
        throw new UnsupportedOperationException();
    }

    public int getRowSpan() {
        throw new UnsupportedOperationException();
    }

    public void collectElements( List<Positionable> elements ) {
        throw new UnsupportedOperationException();
    }
}
