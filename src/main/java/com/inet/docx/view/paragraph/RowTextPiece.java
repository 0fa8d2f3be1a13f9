/*
 * Stores one run of text placed on a row: the text, its measured width, its horizontal offset, the
 * element it came from, its start index and the line spacing factor, all fixed at construction.
 * Only the page position and the bounded flag change later, and move and the setters act on this
 * piece alone. The height is not stored but is read from the parent's render font on each call,
 * and ParagraphRow multiplies it by the spacing factor to size the row.
 */
package com.inet.docx.view.paragraph;

import com.inet.docx.document.elements.style.RenderFont;
import com.inet.docx.document.elements.subelements.Positionable;
import com.inet.docx.document.elements.subelements.TextRowElement;

/**
 * A piece of text of one row, from one text element.
 */
public class RowTextPiece implements Positionable {

    private final String text;

    private final double width;

    private final double xOffset;

    private final TextRowElement parent;

    private final int startIndex;

    /**
     * ParagraphRow applies this multiplier to getHeight: a factor of 1.15 turns a font row of 240
     * into 276.
     */
    private final double spacingFactor;

    private boolean bounded;

    private double pageX;

    private double pageY;

    public RowTextPiece( String text, double width, double xOffset, TextRowElement parent, int startIndex, double spacingFactor ) {
        this.text = text;
        this.width = width;
        this.xOffset = xOffset;
        this.parent = parent;
        this.startIndex = startIndex;
        this.spacingFactor = spacingFactor;
    }

    public String getText() {
        return text;
    }

    public TextRowElement getParent() {
        return parent;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public double getXOffset() {
        return xOffset;
    }

    public double getSpacingFactor() {
        return spacingFactor;
    }

    /**
     * @param bounded true for a piece of a word split across lines
     */
    public void setBounded( boolean bounded ) {
        this.bounded = bounded;
    }

    public boolean isBounded() {
        return bounded;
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
    }

    @Override
    public double getWidth() {
        return width;
    }

    /**
     * @return the row height of the parent's font, 0 while the font is not measured
     */
    @Override
    public double getHeight() {
        // Reading the font on every call lets the height follow a font that is measured after the
        // piece is made.
        RenderFont font = parent.getRenderFont();
        return font == null || font.getRenderDimensions() == null ? 0 : font.getRenderDimensions().getRowHeight();
    }
}
