package com.inet.docx.layout;

import com.inet.docx.view.RenderContext;
import com.inet.docx.view.table.CellPageBreakPosition;

/**
 * Lays out one document element into an area.
 *
 * @param <T> the view it produces
 */
public interface Layouter<T> {

  /**
   * @param startBreak where to start, null for the beginning
   * @param endBreak where to end, null for the end
   * @param layoutArea the free area
   * @param context the context, a page for example
   * @param anchors the floating drawings of the page, may be null
   * @param isFirstPageContent true if nothing stands before the element on its page
   * @return the view and where to go on
   */
  LayouterResult<T> doLayouter(CellPageBreakPosition startBreak, CellPageBreakPosition endBreak, LayoutArea layoutArea, RenderContext context, AnchorManager anchors, boolean isFirstPageContent);
}
