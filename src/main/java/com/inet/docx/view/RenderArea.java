/*
 * Holds the positioned lines of one page area in layout order. collectElements asks each line to
 * append its drawable pieces to a shared list, so a caller can gather a whole page by passing one
 * list to every area.
 */
package com.inet.docx.view;

import com.inet.docx.document.elements.subelements.Positionable;

import java.util.ArrayList;
import java.util.List;

/**
 * The views laid out in one area of a page: a column, the header or the footer.
 */
public class RenderArea {

    private final List<Positionable> lines = new ArrayList<>();

    public List<Positionable> getLines() {
        return lines;
    }

    public boolean isEmpty() {
        return lines.isEmpty();
    }

    /**
     * Adds what is drawn of the area to the list.
     *
     * @param elements the list
     */
    public void collectElements( List<Positionable> elements ) {
        lines.forEach( e -> e.collectElements( elements ) );
    }
}
