package com.inet.docx.document.table;

import com.inet.docx.layout.Layouter;
import com.inet.docx.view.table.TableView;

import com.inet.docx.document.elements.DocumentElement;

/**
 * A table of the document with its grid, rows and cells.
 */
public class TableData implements DocumentElement {

  public int getColumnCount() {
    throw new UnsupportedOperationException();
  }

  @Override
  public Layouter<TableView> createLayouter() {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean isEmpty() {
    throw new UnsupportedOperationException();
  }
}
