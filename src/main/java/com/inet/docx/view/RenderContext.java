/*
 * Gives laid-out content access to the document, the section's page setup, its own kind, and the
 * page numbers and counts that fields need. RenderPage answers these itself. InnerContext nests a
 * header, cell or text box and forwards everything except the kind to its parent.
 */
package com.inet.docx.view;

import com.inet.docx.document.DocumentProperties;

/**
 * What an element is laid out in: a page, a header or footer, a table cell or a text box.
 */
public interface RenderContext {

    /**
     * The kinds of contexts.
     */
    enum CONTEXT_TYPE {
        page, headerFooter, tableCell, textBox;

        /**
         * @return true where page and column breaks apply
         */
        public boolean canBreakPage() {
            return this == page;
        }
    }

    DocumentProperties getDocumentProperties();

    PageProperties getPageLayout();

    CONTEXT_TYPE getContextType();

    /**
     * @return the 1-based page number within the section
     */
    int getInSectionPageNumber();

    /**
     * @return the 1-based page number within the document
     */
    int getPageNumber();

    /**
     * @return the number of pages of the document
     */
    int getPageCount();

    /**
     * @return the number of pages of the section
     */
    int getSectionPageCount();
}
