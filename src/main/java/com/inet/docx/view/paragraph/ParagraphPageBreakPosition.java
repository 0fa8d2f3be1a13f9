/*
 * Holds an immutable pair, set once in the constructor, that ParagraphRow keeps as the point where
 * its row starts; the two values are only read back through the getters.
 */
package com.inet.docx.view.paragraph;

/**
 * A position in a paragraph: the index of an element of the converted list and a character
 * offset in its text.
 */
public class ParagraphPageBreakPosition {

    private final int continueIndex;

    private final int inTextIndex;

    public ParagraphPageBreakPosition( int continueIndex, int inTextIndex ) {
        this.continueIndex = continueIndex;
        this.inTextIndex = inTextIndex;
    }

    public int getContinueIndex() {
        return continueIndex;
    }

    public int getInTextIndex() {
        return inTextIndex;
    }
}
