/*
 * Turns each section's elements into pages in two passes. The first pass fills one page at a time
 * through layoutPage, which asks each element's layouter to fill the free area and returns a
 * Position where the next page goes on, or null to demand a relayout. The second pass runs once
 * the total and per-section page counts exist, and lays out the header and footer each page keeps.
 * layoutHeaderFooter also serves the first pass, only to measure how far those parts reach into
 * the body.
 */
package com.inet.docx.layout;

import static com.inet.docx.document.utilities.Util.LOGGER;

import com.inet.docx.document.DocumentProperties;
import com.inet.docx.document.Section;
import com.inet.docx.document.elements.DocumentElement;
import com.inet.docx.document.elements.subelements.Break;
import com.inet.docx.document.elements.subelements.Positionable;
import com.inet.docx.document.paragraph.ParagraphData;
import com.inet.docx.view.InnerContext;
import com.inet.docx.view.PageProperties;
import com.inet.docx.view.RenderArea;
import com.inet.docx.view.RenderContext;
import com.inet.docx.view.RenderPage;
import com.inet.docx.view.paragraph.ParagraphView;
import com.inet.docx.view.table.CellPageBreakPosition;

import java.util.ArrayList;
import java.util.List;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.STHdrFtr;

/**
 * Lays out the sections of a document into pages.
 */
public class DocumentLayouter {

  /**
   * Every section starts on a new page. The bodies of all pages are laid out first; the headers and
   * footers follow once the page counts are known.
   * @param sections the sections
   * @param documentProperties the document
   * @return the pages
   */
  public static List<RenderPage> splitPages( List<Section> sections, DocumentProperties documentProperties ) {
    List<RenderPage> pages = new ArrayList<>();
    // Index of each section's first page; after the loop one more entry, the total, closes the
    // last section, so section s owns pages from its entry up to the next one.
    List<Integer> sectionStarts = new ArrayList<>();
    for( Section section : sections ) {
      sectionStarts.add( pages.size() );
      List<DocumentElement> elements = section.getElements();
      // Index 0 with a null break position means the section starts at its first element.
      Position position = new Position( 0, null );
      int inSection = 0;
      // A do-while, so a section always gets at least one page; with no elements layoutPage
      // returns Position(0, null) and the loop stops after one empty page.
      do {
        // The page number counts across the whole document, while the second number restarts with
        // each section.
        RenderPage page = new RenderPage( documentProperties, section.getPageProperties(), pages.size() + 1, ++inSection );
        // Created once per page and kept through relayouts, so drawings registered in a failed
        // pass still shape the free area of the next pass.
        AnchorManager anchors = new AnchorManager();
        Position next;
        // a floating drawing that changed the free area makes the page laid out again
        while( ( next = layoutPage( page, elements, position, anchors ) ) == null ) {
          page.setRelayout( true );
        }
        // No progress means the same element and the same break position object while elements
        // remain; skipping the element keeps the loop from making empty pages forever.
        if( next.index == position.index && next.start == position.start && next.index < elements.size() ) {
          LOGGER.error( "Element " + next.index + " does not fit on an empty page" );
          next = new Position( next.index + 1, null );
        }
        position = next;
        pages.add( page );
      } while( position.index < elements.size() );
    }
    sectionStarts.add( pages.size() );
    for( int s = 0; s < sections.size(); s++ ) {
      for( int i = sectionStarts.get( s ); i < sectionStarts.get( s + 1 ); i++ ) {
        RenderPage page = pages.get( i );
        // Counts are final only here, after every section has its pages; with sections of 3 and 2
        // pages, the fourth page gets 5 and 2.
        page.setPageCounts( pages.size(), sectionStarts.get( s + 1 ) - sectionStarts.get( s ) );
        PageProperties props = page.getPageLayout();
        STHdrFtr.Enum type = getHeaderFooterType( page );
        // The areas made in layoutPage only measured the body edges and were dropped; these are
        // the ones the page keeps.
        page.setHeader( layoutHeaderFooter( page, props.getHeaderReference( type ), false ) );
        page.setFooter( layoutHeaderFooter( page, props.getFooterReference( type ), true ) );
      }
    }
    return pages;
  }

  /**
   * Lays out the elements from the position into the columns of the page.
   * @return where the next page goes on, or null if the page must be laid out again
   */
  private static Position layoutPage( RenderPage page, List<DocumentElement> elements, Position position, AnchorManager anchors ) {
    PageProperties props = page.getPageLayout();
    int count = props.getColumnCount();
    double x = props.getMarginLeft();
    double top = props.getMarginTop();
    // Body limits are in page coordinates: a page height of 15840 with a bottom margin of 1440
    // gives 14400.
    double bottom = props.getPageHeight() - props.getMarginBottom();
    // a header or footer that reaches into the body moves its edge
    STHdrFtr.Enum type = getHeaderFooterType( page );
    RenderArea header = layoutHeaderFooter( page, props.getHeaderReference( type ), false );
    RenderArea footer = layoutHeaderFooter( page, props.getFooterReference( type ), true );
    // A top margin of 1440 and a header line ending at 1600 move the body top to 1600; lines
    // ending above the margin change nothing.
    for( Positionable line : header != null ? header.getLines() : List.<Positionable>of() ) {
      top = Math.max( top, line.getPageY() + line.getHeight() );
    }
    for( Positionable line : footer != null ? footer.getLines() : List.<Positionable>of() ) {
      bottom = Math.min( bottom, line.getPageY() );
    }
    List<RenderArea> columns = new ArrayList<>();
    // Cleared so a relayout does not keep the columns of the discarded pass; this page holds a
    // single list of columns.
    page.getColumns().clear();
    page.getColumns().add( columns );
    int index = position.index;
    CellPageBreakPosition start = position.start;
    // When the elements run out, no further columns are created.
    for( int c = 0; c < count && index < elements.size(); c++ ) {
      RenderArea column = new RenderArea();
      List<Positionable> lines = column.getLines();
      columns.add( column );
      double width = props.getColumnWidth( c );
      double y = top;
      // the run of whole keep-with-next paragraphs that ends the column so far
      int keepIndex = -1;
      int keepLines = 0;
      // An empty column always takes one attempt even when y is at or past bottom, so an element
      // taller than the area can still be placed.
      while( index < elements.size() && ( y < bottom || lines.isEmpty() ) ) {
        DocumentElement element = elements.get( index );
        ParagraphData pa = element instanceof ParagraphData ? (ParagraphData)element : null;
        // Only the top of the first column counts as first on the page, which lets a table keep a
        // first row that overflows.
        boolean first = c == 0 && lines.isEmpty();
        boolean fresh = start == null;
        int linesBefore = lines.size();
        // Spacing before applies only when the paragraph starts here, not when it goes on after a
        // break.
        if( pa != null && fresh ) {
          y += pa.getSpacing().getSpacingBefore();
        }
        LayouterResult<? extends Positionable> result = element.createLayouter().doLayouter( start, null, new LayoutArea( x, y, width, bottom - y, first ), page, anchors, first );
        // The whole page is redone by splitPages with the same AnchorManager.
        if( result.needPageRelayout() ) {
          return null;
        }
        Positionable view = result.getPageView();
        // A paragraph whose rows are all empty is not added, so only its spacing moves y.
        boolean placed = isPlaced( view );
        if( placed ) {
          lines.add( view );
          y = view.getPageY() + view.getHeight();
        }
        CellPageBreakPosition next = result.getBreakPosition();
        Break.BreakType breakType = result.getBreakType();
        // Nothing of the element fit and no hard break came, while a run of whole keep-with-next
        // paragraphs ends the column; keepLines > 0 means lines stand before that run, so moving
        // the run to the next column makes progress.
        if( !placed && next != null && breakType == null && keepIndex >= 0 && keepLines > 0 ) {
          // keep with next: the paragraphs before go on with this one
          lines.subList( keepLines, lines.size() ).clear();
          index = keepIndex;
          start = null;
          break;
        }
        if( next == null ) {
          // A run only holds keep-with-next paragraphs laid out whole in one go; any other
          // complete element ends it, and a run keeps the index and line count of its first
          // paragraph.
          if( pa == null || !fresh || !pa.isKeepParagraphTogetherWithNextParagraph() ) {
            keepIndex = -1;
          } else if( keepIndex < 0 ) {
            keepIndex = index;
            keepLines = linesBefore;
          }
          y += pa != null ? pa.getSpacing().getSpacingAfter() : 0;
          index++;
          start = null;
        } else if( placed || breakType != null ) {
          // where nothing was placed by a soft break, the element starts again where it started
          start = next;
        }
        // A page break leaves the remaining columns empty; when the element completed, index is
        // already past it.
        if( breakType == Break.BreakType.page ) {
          return new Position( index, start );
        }
        // A split element or a column break ends this column, and the next column goes on at
        // start.
        if( next != null || breakType == Break.BreakType.column ) {
          break;
        }
      }
      x += width + props.getColumnSpace( c );
    }
    // An index equal to the element count tells splitPages the section is done.
    return new Position( index, start );
  }

  /**
   * @return the type of header and footer the page shows
   */
  private static STHdrFtr.Enum getHeaderFooterType( RenderPage page ) {
    // FIRST wins over EVEN: the first page of a title-page section gets FIRST. Page 4 of the
    // document that is the 2nd of its section, with even and odd headers on, gets EVEN.
    return page.getInSectionPageNumber() == 1 && page.getPageLayout().isTitlePage() ? STHdrFtr.FIRST
            : page.getPageNumber() % 2 == 0 && page.getDocumentProperties().getSettings().getEvenAndOddHeaders() ? STHdrFtr.EVEN : STHdrFtr.DEFAULT;
  }

  /**
   * @return true if the view holds something, a paragraph view a row with content
   */
  private static boolean isPlaced( Positionable view ) {
    // Other views count by height alone.
    if( view instanceof ParagraphView ) {
      ParagraphView paragraph = (ParagraphView)view;
      for( int i = 0; i < paragraph.getRowCount(); i++ ) {
        if( paragraph.getRow( i ).getElementCount() > 0 ) {
          return true;
        }
      }
      return false;
    }
    return view.getHeight() > 0;
  }

  /**
   * Lays out a header from the header distance down, or a footer bottom-aligned above the footer
   * distance. The elements are shared by the pages, so they are laid out fresh for each page.
   * @param relId the relation id of the part, may be null
   * @return the area, null without content
   */
  private static RenderArea layoutHeaderFooter( RenderPage page, String relId, boolean footer ) {
    // No relation id or no part for it gives null; a part with no elements gives an empty area,
    // which moves no body edge.
    List<DocumentElement> elements = relId == null ? null : page.getDocumentProperties().getHeaderFooter( relId );
    if( elements == null ) {
      return null;
    }
    PageProperties props = page.getPageLayout();
    RenderContext context = new InnerContext( page, RenderContext.CONTEXT_TYPE.headerFooter );
    // A manager of its own, so header and footer drawings stay apart from the body's.
    AnchorManager anchors = new AnchorManager();
    RenderArea area = new RenderArea();
    double x = props.getMarginLeft();
    double width = props.getPageWidth() - x - props.getMarginRight();
    // Footer content ends at this line: a page height of 15840 and a footer distance of 720 give
    // 15120.
    double bottom = props.getPageHeight() - props.getFooterDistance();
    double y = props.getHeaderDistance();
    for( DocumentElement element : elements ) {
      ParagraphData pa = element instanceof ParagraphData ? (ParagraphData)element : null;
      if( pa != null ) {
        y += pa.getSpacing().getSpacingBefore();
      }
      // Each element is laid out whole from its start; any break position or break type in the
      // result goes unused.
      Positionable view = element.createLayouter().doLayouter( null, null, new LayoutArea( x, y, width, bottom - y, true ), context, anchors, area.isEmpty() ).getPageView();
      area.getLines().add( view );
      y = view.getPageY() + view.getHeight() + ( pa != null ? pa.getSpacing().getSpacingAfter() : 0 );
    }
    if( footer ) {
      // Content is stacked from the header distance, then shifted so that the last line plus its
      // spacing after ends at bottom: content ending at 1200 with bottom 15120 moves down by
      // 13920.
      double dy = bottom - y;
      area.getLines().forEach( view -> view.move( 0, dy ) );
    }
    return area;
  }

  /**
   * A position in the elements of a section: the element and where in it to go on.
   */
  private static class Position {

    /**
     * Index of the element to go on with; the element count means the section is done.
     */
    private final int index;

    /**
     * Where inside that element to go on; null means at its beginning.
     */
    private final CellPageBreakPosition start;

    private Position( int index, CellPageBreakPosition start ) {
      this.index = index;
      this.start = start;
    }
  }
}
