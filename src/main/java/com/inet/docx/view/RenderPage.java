/*
 * Serves as the outermost render context for one page and holds what layout produced for it: the
 * column sets and the header and footer areas. The page numbers are fixed at construction. The
 * document and section page counts start out provisional and are replaced through setPageCounts
 * once all pages exist. A flag records whether the page is being laid out a second time.
 */
package com.inet.docx.view;

import com.inet.docx.document.DocumentProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * One laid-out page.
 */
public class RenderPage implements RenderContext {

    private final DocumentProperties documentProperties;

    private final PageProperties pageLayout;

    private final int pageNumber;

    private final int inSectionPageNumber;

    private int pageCount;

    private int sectionPageCount;

    private boolean relayout;

    /**
     * The outer list holds column sets in page order and each inner list holds the columns of one
     * set. getColumns hands out this live list for layout to fill.
     */
    private final List<List<RenderArea>> columns = new ArrayList<>();

    /**
     * Header and footer stay null until their setters are called, which means the page has none.
     */
    private RenderArea header;

    private RenderArea footer;

    /**
     * @param documentProperties the document
     * @param pageLayout the page setup of the section
     * @param pageNumber the 1-based page number within the document
     * @param inSectionPageNumber the 1-based page number within the section
     */
    public RenderPage( DocumentProperties documentProperties, PageProperties pageLayout, int pageNumber, int inSectionPageNumber ) {
        this.documentProperties = documentProperties;
        this.pageLayout = pageLayout;
        this.pageNumber = pageNumber;
        this.inSectionPageNumber = inSectionPageNumber;
        // the counts are known only after layout, until then the pages laid out so far
        this.pageCount = pageNumber;
        // The third page of a section therefore reports 3 of 3 for the section until setPageCounts
        // runs.
        this.sectionPageCount = inSectionPageNumber;
    }

    @Override
    public DocumentProperties getDocumentProperties() {
        return documentProperties;
    }

    @Override
    public PageProperties getPageLayout() {
        return pageLayout;
    }

    @Override
    public CONTEXT_TYPE getContextType() {
        return CONTEXT_TYPE.page;
    }

    @Override
    public int getInSectionPageNumber() {
        return inSectionPageNumber;
    }

    @Override
    public int getPageNumber() {
        return pageNumber;
    }

    @Override
    public int getPageCount() {
        return pageCount;
    }

    @Override
    public int getSectionPageCount() {
        return sectionPageCount;
    }

    /**
     * @param pageCount the number of pages of the document
     * @param sectionPageCount the number of pages of the section
     */
    public void setPageCounts( int pageCount, int sectionPageCount ) {
        // InnerContext wrappers of this page return these counts too, because they forward on
        // every call.
        this.pageCount = pageCount;
        this.sectionPageCount = sectionPageCount;
    }

    /**
     * @return true during a second layout pass of the page
     */
    public boolean isRelayout() {
        return relayout;
    }

    public void setRelayout( boolean relayout ) {
        this.relayout = relayout;
    }

    /**
     * @return the column sets of the page, each a list of columns
     */
    public List<List<RenderArea>> getColumns() {
        return columns;
    }

    /**
     * @return the header, null without one
     */
    public RenderArea getHeader() {
        return header;
    }

    public void setHeader( RenderArea header ) {
        this.header = header;
    }

    /**
     * @return the footer, null without one
     */
    public RenderArea getFooter() {
        return footer;
    }

    public void setFooter( RenderArea footer ) {
        this.footer = footer;
    }
}
