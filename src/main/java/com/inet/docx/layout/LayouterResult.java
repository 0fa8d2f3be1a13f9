/*
 * What one layouter call hands back: the view, where to go on, and any hard break.
 */
package com.inet.docx.layout;

import com.inet.docx.document.elements.subelements.Break;
import com.inet.docx.view.table.CellPageBreakPosition;

/**
 * The result of a layouter.
 *
 * @param <T> the view
 */
public interface LayouterResult<T> {

  /**
   * @return the hard break that ended this part, or null
   */
  Break.BreakType getBreakType();

  /**
   * @return where to go on, null if the element is complete
   */
  CellPageBreakPosition getBreakPosition();

  T getPageView();

  /**
   * True makes DocumentLayouter lay the whole page out again.
   */
  boolean needPageRelayout();
}
