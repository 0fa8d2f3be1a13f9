/*
 * Wraps a parent context and forwards every page query to it (document properties, page layout,
 * page numbers and counts), replacing only the context type. Contexts nest by chaining: a cell
 * inside a header asks the header context, which asks the page. Because each call is forwarded,
 * counts set on the page later are seen through every layer.
 */
package com.inet.docx.view;

import com.inet.docx.document.DocumentProperties;

/**
 * A context inside another, such as a header, a table cell or a text box: it has the numbers of
 * its page, but a type of its own.
 */
public class InnerContext implements RenderContext {

    private final RenderContext parent;

    private final CONTEXT_TYPE type;

    public InnerContext( RenderContext parent, CONTEXT_TYPE type ) {
        this.parent = parent;
        this.type = type;
    }

    @Override
    public DocumentProperties getDocumentProperties() {
        return parent.getDocumentProperties();
    }

    @Override
    public PageProperties getPageLayout() {
        return parent.getPageLayout();
    }

    @Override
    public CONTEXT_TYPE getContextType() {
        return type;
    }

    @Override
    public int getInSectionPageNumber() {
        return parent.getInSectionPageNumber();
    }

    @Override
    public int getPageNumber() {
        return parent.getPageNumber();
    }

    @Override
    public int getPageCount() {
        return parent.getPageCount();
    }

    @Override
    public int getSectionPageCount() {
        return parent.getSectionPageCount();
    }
}
