package com.inet.docx.view;

import com.inet.docx.document.DocumentProperties;

import java.util.List;

/**
 * One laid-out page.
 */
public class RenderPage implements RenderContext {

    @Override
    public DocumentProperties getDocumentProperties() {
        throw new UnsupportedOperationException();
    }

    @Override
    public PageProperties getPageLayout() {
        throw new UnsupportedOperationException();
    }

    @Override
    public CONTEXT_TYPE getContextType() {
        return CONTEXT_TYPE.page;
    }

    @Override
    public int getInSectionPageNumber() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getPageNumber() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getPageCount() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getSectionPageCount() {
        throw new UnsupportedOperationException();
    }

    /**
     * @return true during a second layout pass of the page
     */
    public boolean isRelayout() {
        throw new UnsupportedOperationException();
    }

    /**
     * @return the columns of the page
     */
    public List<List<RenderArea>> getColumns() {
        throw new UnsupportedOperationException();
    }

    public RenderArea getHeader() {
        throw new UnsupportedOperationException();
    }

    public RenderArea getFooter() {
        throw new UnsupportedOperationException();
    }
}
