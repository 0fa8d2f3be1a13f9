package com.inet.docx.document.excel;

import com.inet.docx.document.DocumentProperties;
import com.inet.docx.document.elements.subelements.drawing.DrawingContent;
import com.inet.docx.document.table.TableData;

import org.apache.poi.openxml4j.opc.PackagePart;

/**
 * Reads an embedded Excel workbook into a table.
 */
public class WorkbookAnalyzer {

  public WorkbookAnalyzer(PackagePart workbook, DrawingContent drawingContent, DocumentProperties documentProperties) {
    throw new UnsupportedOperationException();
  }

  public TableData getTable() {
    throw new UnsupportedOperationException();
  }
}
