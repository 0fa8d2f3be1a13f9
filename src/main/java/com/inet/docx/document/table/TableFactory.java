/*
 * Converts a POI XWPFTable into TableData with its rows and cells. Table properties are collected
 * in a list that runs from the table's own w:tblPr through its style and each style that style is
 * based on. Each property is then taken from the first entry that has it, so nearer levels win.
 * Cell margins are instead folded from the far end, so each level replaces only the sides it sets.
 * Rows, including those inside content controls, are read in document order, and cells recursively
 * read their paragraphs and nested tables.
 */
package com.inet.docx.document.table;

import com.inet.docx.document.DocumentProperties;
import com.inet.docx.document.elements.DocumentElement;
import com.inet.docx.document.elements.style.LineProperties;
import com.inet.docx.document.elements.style.LineStyle;
import com.inet.docx.document.elements.style.ParagraphAndRunStyle;
import com.inet.docx.document.elements.subelements.BorderLines;
import com.inet.docx.document.paragraph.ParagraphData;
import com.inet.docx.document.paragraph.ParagraphFactory;
import com.inet.docx.document.utilities.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFStyle;
import org.apache.poi.xwpf.usermodel.XWPFStyles;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.apache.xmlbeans.XmlCursor;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBorder;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTHeight;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTJcTable;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTShd;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblBorders;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblCellMar;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblGridCol;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblPrBase;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblWidth;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcBorders;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcMar;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTrPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STBorder;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STMerge;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTblWidth;

/**
 * Factory to create TableData objects.
 */
public class TableFactory {

  /**
   * Used for tables without row-level content controls, nested tables included.
   */
  public static TableData readTable(XWPFTable table, DocumentProperties documentProperties) {
    return readTable(table, documentProperties, Collections.emptyList());
  }

  /**
   * Reads a table.
   *
   * @param table the table
   * @param documentProperties the document properties
   * @param sdtRows rows that stand in row-level content controls, which POI leaves out of the table's rows
   * @return the table data
   */
  public static TableData readTable(XWPFTable table, DocumentProperties documentProperties, List<XWPFTableRow> sdtRows) {
    // The table's own properties come first, then those of its style and the styles it is based on.
    List<CTTblPrBase> props = new ArrayList<>();
    if (table.getCTTbl().getTblPr() != null) {
      props.add(table.getCTTbl().getTblPr());
    }
    String styleId = table.getStyleID();
    XWPFStyles styles = table.getBody().getXWPFDocument().getStyles();
    // Walks the chain of based-on styles. A table without a style, or a document without a styles
    // part, adds nothing here.
    for (XWPFStyle style = styles != null && styleId != null ? styles.getStyle(styleId) : null; style != null; style = styles.getStyle(style.getBasisStyleID())) {
      if (style.getCTStyle().getTblPr() != null) {
        props.add(style.getCTStyle().getTblPr());
      }
    }
    ParagraphAndRunStyle paragraphStyle = documentProperties.getStandardStyleFont();
    // Cell paragraphs start from the document's standard style, combined with the table style's
    // paragraph and run settings when the table names a style.
    if (styleId != null) {
      paragraphStyle = ParagraphAndRunStyle.mergeStyles(documentProperties.getStyleFont(styleId), paragraphStyle);
    }

    double[] margins = TableData.DEFAULT_CELL_MARGINS;
    // Runs from the deepest base style back to the table's own w:tblPr. For example, a base style
    // with left 115 and an own top of 50 give {50, 115, 0, 108}. Left falls back to start and
    // right to end.
    for (int i = props.size() - 1; i >= 0; i--) {
      CTTblCellMar mar = props.get(i).getTblCellMar();
      if (mar != null) {
        margins = margins(mar.getTop(), mar.getLeft() != null ? mar.getLeft() : mar.getStart(), mar.getBottom(), mar.getRight() != null ? mar.getRight() : mar.getEnd(), margins);
      }
    }

    // Works on a copy, so the sdt rows are added without touching POI's list. Sorting by XML
    // position puts each of them back between the normal rows where it stands.
    List<XWPFTableRow> rows = new ArrayList<>(table.getRows());
    rows.addAll(sdtRows);
    if (!sdtRows.isEmpty()) {
      rows.sort(TableFactory::comparePosition);
    }
    List<TableRowData> rowData = new ArrayList<>();
    // Starts from the grid's column count and grows to the widest row, counting gridBefore and
    // spans. A row with gridBefore 1 and two cells spanning 2 each needs 5 columns even if the
    // grid lists only 3.
    int columnCount = table.getCTTbl().getTblGrid() != null ? table.getCTTbl().getTblGrid().sizeOfGridColArray() : 0;
    for (XWPFTableRow row : rows) {
      TableRowData rd = new TableRowData();
      CTTrPr trPr = row.getCtRow().getTrPr();
      if (trPr != null && trPr.sizeOfTrHeightArray() > 0) {
        CTHeight height = trPr.getTrHeightArray(0);
        // A trHeight without hRule is treated as atLeast. Rows without a trHeight keep the row's
        // auto default.
        rd.setHeight(Util.getInt(height.getVal()), height.getHRule() != null ? height.getHRule().toString() : "atLeast");
      }
      if (trPr != null && trPr.sizeOfGridBeforeArray() > 0) {
        rd.setGridBefore(trPr.getGridBeforeArray(0).getVal().intValue());
      }
      int columns = rd.getGridBefore();
      for (XWPFTableCell cell : row.getTableCells()) {
        TableCellData cd = readCell(cell, documentProperties, paragraphStyle, margins);
        rd.addCell(cd);
        columns += cd.getGridSpan();
      }
      columnCount = Math.max(columnCount, columns);
      rowData.add(rd);
    }

    // Without a grid the columns take the widths of the first row's cells.
    double[] columnWidths = new double[columnCount];
    // The grid's widths fill the first entries, and columns beyond the grid stay 0.
    if (table.getCTTbl().getTblGrid() != null && table.getCTTbl().getTblGrid().sizeOfGridColArray() > 0) {
      int i = 0;
      for (CTTblGridCol col : table.getCTTbl().getTblGrid().getGridColList()) {
        columnWidths[i++] = Util.getInt(col.getW());
      }
    } else if (!rowData.isEmpty()) {
      // Each first-row cell width is spread evenly over its span, starting after gridBefore. A
      // 3000-twip cell spanning 2 gives 1500 and 1500, and a cell without a dxa width gives 0.
      int i = rowData.get(0).getGridBefore();
      for (TableCellData cell : rowData.get(0).getCells()) {
        for (int k = 0; k < cell.getGridSpan(); k++) {
          columnWidths[i++] = cell.getWidth() / cell.getGridSpan();
        }
      }
    }
    TableData data = new TableData(columnWidths);
    rowData.forEach(data::addRow);

    CTTblWidth width = first(props, CTTblPrBase::getTblW);
    // auto and nil leave the width at 0, meaning unset. The percent flag follows only the type, so
    // "100%" gives 5000 fiftieths while a pct value of "2500" stays 2500.
    if (width != null && width.getType() != STTblWidth.AUTO && width.getType() != STTblWidth.NIL) {
      String value = String.valueOf(width.getW());
      // a percentage is given in fiftieths of a percent or as "100%"
      data.setWidth(value.endsWith("%") ? Double.parseDouble(value.substring(0, value.length() - 1)) * 50 : Util.getInt(width.getW()),
          width.getType() == STTblWidth.PCT);
    }
    CTTblWidth indent = first(props, CTTblPrBase::getTblInd);
    if (indent != null) {
      data.setIndent(Util.getInt(indent.getW()));
    }
    CTJcTable jc = first(props, CTTblPrBase::getJc);
    if (jc != null) {
      data.setAlignment(jc.getVal().toString());
    }
    // Each side is looked up on its own, so the top may come from the own tblPr and the left from
    // the style. Left and right fall back to start and end.
    data.setBorders(readBorders(border(props, CTTblBorders::getTop), border(props, b -> b.getLeft() != null ? b.getLeft() : b.getStart()), border(props, CTTblBorders::getBottom),
        border(props, b -> b.getRight() != null ? b.getRight() : b.getEnd()), documentProperties),
        getLine(border(props, CTTblBorders::getInsideH), documentProperties), getLine(border(props, CTTblBorders::getInsideV), documentProperties));
    data.setCellMargins(margins);
    return data;
  }

  /**
   * Reads the cell's paragraphs and nested tables in order, skipping other body elements, and then
   * its w:tcPr. Without a tcPr the cell keeps every default. paragraphStyle and tableMargins are
   * the table-level values the cell builds on.
   */
  private static TableCellData readCell(XWPFTableCell cell, DocumentProperties documentProperties, ParagraphAndRunStyle paragraphStyle, double[] tableMargins) {
    List<DocumentElement> content = new ArrayList<>();
    for (IBodyElement element : cell.getBodyElements()) {
      if (element instanceof XWPFParagraph) {
        ParagraphData pa = ParagraphFactory.readParagraph(documentProperties, (XWPFParagraph)element, false, paragraphStyle);
        while (pa.handleFields(documentProperties) != null) {
          // repeat until all fields are resolved
        }
        content.add(pa);
      } else if (element instanceof XWPFTable) {
        // Nested tables are read with the same document properties but without sdt rows.
        content.add(readTable((XWPFTable)element, documentProperties));
      }
    }
    TableCellData cd = new TableCellData(content);
    CTTcPr tcPr = cell.getCTTc().getTcPr();
    if (tcPr == null) {
      return cd;
    }
    if (tcPr.getGridSpan() != null) {
      // A span below 1 is raised to 1, so every cell covers at least one column.
      cd.setGridSpan(Math.max(1, tcPr.getGridSpan().getVal().intValue()));
    }
    // a vMerge without value continues the cell above
    cd.setVMergeContinue(tcPr.getVMerge() != null && tcPr.getVMerge().getVal() != STMerge.RESTART);
    // Only dxa widths are kept. pct, auto or nil widths leave 0, which also gives 0 for that
    // column in the first-row fallback.
    if (tcPr.getTcW() != null && tcPr.getTcW().getType() == STTblWidth.DXA) {
      cd.setWidth(Util.getInt(tcPr.getTcW().getW()));
    }
    CTTcMar mar = tcPr.getTcMar();
    if (mar != null) {
      // The cell's own margins start from the table's, so the stored array is always complete,
      // with sides the cell leaves out taken from the table.
      cd.setMargins(margins(mar.getTop(), mar.getLeft() != null ? mar.getLeft() : mar.getStart(), mar.getBottom(), mar.getRight() != null ? mar.getRight() : mar.getEnd(), tableMargins));
    }
    CTShd shd = tcPr.getShd();
    if (shd != null) {
      cd.setShading(Util.getColor(shd.getVal(), shd.getColor(), shd.getFill(), shd.getThemeFill(), documentProperties.getThemeColors()));
    }
    if (tcPr.getVAlign() != null) {
      cd.setVerticalAlign(tcPr.getVAlign().getVal().toString());
    }
    CTTcBorders tcb = tcPr.getTcBorders();
    if (tcb != null) {
      // Cell borders are not merged with the table's, and sides the cell leaves out are passed on
      // as null.
      cd.setBorders(readBorders(tcb.getTop(), tcb.getLeft() != null ? tcb.getLeft() : tcb.getStart(), tcb.getBottom(), tcb.getRight() != null ? tcb.getRight() : tcb.getEnd(), documentProperties));
    }
    return cd;
  }

  /**
   * @return a copy of the parent margins with the given sides replaced; null sides are kept
   */
  private static double[] margins(CTTblWidth top, CTTblWidth left, CTTblWidth bottom, CTTblWidth right, double[] parent) {
    // For example, parent {0, 108, 0, 108} with only left 200 gives {0, 200, 0, 108}. The parent
    // array itself is never changed.
    double[] result = parent.clone();
    CTTblWidth[] sides = { top, left, bottom, right };
    for (int i = 0; i < 4; i++) {
      if (sides[i] != null) {
        result[i] = Util.getInt(sides[i].getW());
      }
    }
    return result;
  }

  /**
   * Returns the getter's value from the first, nearest level that has one, or null if no level
   * does.
   */
  private static <T> T first(List<CTTblPrBase> props, Function<CTTblPrBase, T> getter) {
    for (CTTblPrBase pr : props) {
      T value = getter.apply(pr);
      if (value != null) {
        return value;
      }
    }
    return null;
  }

  /**
   * Skips levels without w:tblBorders, as well as levels whose w:tblBorders lacks that side.
   */
  private static CTBorder border(List<CTTblPrBase> props, Function<CTTblBorders, CTBorder> side) {
    return first(props, pr -> pr.getTblBorders() != null ? side.apply(pr.getTblBorders()) : null);
  }

  private static BorderLines readBorders(CTBorder top, CTBorder left, CTBorder bottom, CTBorder right, DocumentProperties documentProperties) {
    return new BorderLines(getLine(top, documentProperties), getLine(left, documentProperties), getLine(bottom, documentProperties), getLine(right, documentProperties));
  }

  /**
   * @return the line, a line of style NONE where none or nil hides the line of a style or table, null if unset
   */
  private static LineProperties getLine(CTBorder border, DocumentProperties documentProperties) {
    // Checked before Util.getBorderLine, which returns null for none and nil. Returning a NONE
    // line instead lets layout tell a hidden line from an unset one.
    if (border != null && (border.getVal() == STBorder.NIL || border.getVal() == STBorder.NONE)) {
      return new LineProperties(null, LineStyle.NONE, false, 0, 0);
    }
    return Util.getBorderLine(border, documentProperties.getThemeColors());
  }

  /**
   * Orders rows by their position in the document.
   */
  private static int comparePosition(XWPFTableRow a, XWPFTableRow b) {
    // Both cursors are disposed after the comparison, which gives a negative, zero or positive
    // result, as a Comparator expects.
    XmlCursor ca = a.getCtRow().newCursor();
    XmlCursor cb = b.getCtRow().newCursor();
    int result = ca.comparePosition(cb);
    ca.dispose();
    cb.dispose();
    return result;
  }
}
