package com.inet.docx.view;

import com.inet.docx.document.DocumentProperties;
import com.inet.docx.document.elements.subelements.BorderLines;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSectPr;

/**
 * The page setup of a section (w:sectPr), in twips.
 */
public class PageProperties implements Cloneable {

    public PageProperties( CTSectPr sectPr, DocumentProperties documentProperties ) {
        throw new UnsupportedOperationException();
    }

    /**
     * Hands this section's header and footer references on to the next section where that one has none of that type.
     *
     * @param next the page properties of the next section
     */
    public void mergeHeaderAndFooterData( PageProperties next ) {
        throw new UnsupportedOperationException();
    }

    @Override
    public PageProperties clone() {
        throw new UnsupportedOperationException();
    }

    public double getPageWidth() {
        throw new UnsupportedOperationException();
    }

    public double getPageHeight() {
        throw new UnsupportedOperationException();
    }

    public BorderLines getBorders() {
        throw new UnsupportedOperationException();
    }
}
