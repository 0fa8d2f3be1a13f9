package com.inet.docx.document.table;

import com.inet.docx.document.DocumentProperties;

import org.apache.poi.xwpf.usermodel.XWPFTable;

/**
 * Factory to create TableData objects.
 */
public class TableFactory {

  public static TableData readTable(XWPFTable table, DocumentProperties documentProperties) {
    throw new UnsupportedOperationException();
  }
}
