/*
 * Immutable record of where layout resumes: the element to continue with, the break position
 * inside its paragraph content, and whether the break falls inside that element rather than before
 * it. All three values are fixed by the constructor and only read back through the getters, so one
 * instance can be shared between layout passes.
 */
package com.inet.docx.view.table;

import com.inet.docx.document.elements.DocumentElement;
import com.inet.docx.view.paragraph.ParagraphPageBreakPosition;

/**
 * Where the layout of an element goes on: the element and the position within it.
 */
public class CellPageBreakPosition {

    private final DocumentElement source;

    private final ParagraphPageBreakPosition paragraphBreakInfo;

    private final boolean breakInside;

    public CellPageBreakPosition( DocumentElement source, ParagraphPageBreakPosition paragraphBreakInfo, boolean breakInside ) {
        this.source = source;
        this.paragraphBreakInfo = paragraphBreakInfo;
        this.breakInside = breakInside;
    }

    public DocumentElement getSource() {
        return source;
    }

    public ParagraphPageBreakPosition getParagraphBreakInfo() {
        return paragraphBreakInfo;
    }

    public boolean isBreakInside() {
        return breakInside;
    }
}
