/*
 * Builds a TableData from the first sheet of a workbook part, entirely in the constructor;
 * getTable only returns the result. The used columns come from each row's cell range, and the rows
 * run from the sheet's first row to its last, gaps included. Widths and heights are converted to
 * twips and scaled so they add up to the drawing's width and height. Each cell becomes a table
 * cell with one paragraph holding its formatted text, font and alignment. A read failure is
 * logged.
 */
package com.inet.docx.document.excel;

import com.inet.docx.document.DocumentProperties;
import com.inet.docx.document.elements.DocumentElement;
import com.inet.docx.document.elements.style.RenderFont;
import com.inet.docx.document.elements.style.Spacing;
import com.inet.docx.document.elements.subelements.EmptyRow;
import com.inet.docx.document.elements.subelements.TextRowElement;
import com.inet.docx.document.elements.subelements.drawing.DrawingContent;
import com.inet.docx.document.paragraph.ParagraphData;
import com.inet.docx.document.table.TableCellData;
import com.inet.docx.document.table.TableData;
import com.inet.docx.document.table.TableRowData;
import com.inet.docx.document.utilities.Util;

import java.awt.Font;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSpacing;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STJc;

/**
 * Reads an embedded Excel workbook into a table: the used range of its first sheet, with the cell values as
 * the cells format them, in the cells' fonts. Column widths and row heights keep their proportions and are
 * scaled to the size of the OLE object.
 */
public class WorkbookAnalyzer {

  /** Excel's cell padding of 2 pixels, in twips. */
  private static final double[] CELL_MARGINS = {0, 30, 0, 30};

  /**
   * Starts as a table without columns or rows, and stays that way for an empty sheet or a failed
   * read.
   */
  private TableData table = new TableData(new double[0]);

  public WorkbookAnalyzer(PackagePart workbook, DrawingContent drawingContent, DocumentProperties documentProperties) {
    // try-with-resources closes both the workbook and its stream, also on the early return below.
    try (InputStream in = workbook.getInputStream(); XSSFWorkbook wb = new XSSFWorkbook(in)) {
      XSSFSheet sheet = wb.getSheetAt(0);
      int firstColumn = Integer.MAX_VALUE;
      int lastColumn = -1;
      for (Row row : sheet) {
        // A row without cells reports -1 for its first cell and is skipped.
        if (row.getFirstCellNum() >= 0) {
          firstColumn = Math.min(firstColumn, row.getFirstCellNum());
          // getLastCellNum is one past the last cell, hence the -1.
          lastColumn = Math.max(lastColumn, row.getLastCellNum() - 1);
        }
      }
      // No row had cells, so the table stays empty.
      if (lastColumn < 0) {
        return;
      }
      double[] widths = new double[lastColumn - firstColumn + 1];
      double totalWidth = 0;
      for (int i = 0; i < widths.length; i++) {
        // One pixel is 15 twips at 96 pixels per inch (1440 / 96).
        widths[i] = sheet.getColumnWidthInPixels(firstColumn + i) * 15;
        totalWidth += widths[i];
      }
      double[] heights = new double[sheet.getLastRowNum() - sheet.getFirstRowNum() + 1];
      double totalHeight = 0;
      for (int i = 0; i < heights.length; i++) {
        XSSFRow row = sheet.getRow(sheet.getFirstRowNum() + i);
        // Points times 20 give twips. A row missing inside the range gets the sheet's default
        // height.
        heights[i] = (row != null ? row.getHeightInPoints() : sheet.getDefaultRowHeightInPoints()) * 20;
        totalHeight += heights[i];
      }
      // The scale fits the columns to the drawing's width. For example, columns summing to 4500
      // with a drawing width of 3000 give 2/3, so a 1500 column becomes 1000.
      double scaleX = drawingContent.getWidth().getValue() / totalWidth;
      double scaleY = drawingContent.getHeight().getValue() / totalHeight;
      for (int i = 0; i < widths.length; i++) {
        widths[i] *= scaleX;
      }
      table = new TableData(widths);
      table.setCellMargins(CELL_MARGINS);
      DataFormatter formatter = new DataFormatter();
      // Formula cells show their stored results, so no formula is evaluated here.
      formatter.setUseCachedValuesForFormulaCells(true);
      for (int i = 0; i < heights.length; i++) {
        XSSFRow row = sheet.getRow(sheet.getFirstRowNum() + i);
        TableRowData rowData = new TableRowData();
        // Row heights are scaled with scaleY and passed as exact.
        rowData.setHeight(heights[i] * scaleY, "exact");
        for (int c = firstColumn; c <= lastColumn; c++) {
          // Missing rows and cells still produce a cell, so every row has one cell per used
          // column.
          XSSFCell cell = row == null ? null : row.getCell(c);
          List<DocumentElement> content = new ArrayList<>();
          // A missing cell uses the workbook's first font.
          content.add(createParagraph(cell, cell == null ? wb.getFontAt(0) : cell.getCellStyle().getFont(), formatter, documentProperties));
          TableCellData cellData = new TableCellData(content);
          cellData.setWidth(widths[c - firstColumn]);
          rowData.addCell(cellData);
        }
        table.addRow(rowData);
      }
    } catch (IOException e) {
      Util.LOGGER.error(e);
    }
  }

  /**
   * The paragraph of a cell. General alignment puts numbers to the right and booleans in the centre.
   */
  private static ParagraphData createParagraph(XSSFCell cell, XSSFFont font, DataFormatter formatter, DocumentProperties documentProperties) {
    // BOLD and ITALIC are distinct bits, so adding them equals OR-ing them.
    RenderFont renderFont = new RenderFont(documentProperties.getCaseSensitiveFontName(font.getFontName()), font.getFontHeightInPoints(),
        (font.getBold() ? Font.BOLD : 0) + (font.getItalic() ? Font.ITALIC : 0), null, false, false, false, 0, 1, 0);
    ParagraphData paragraph = new ParagraphData();
    // The cast selects the CTSpacing constructor for the null argument.
    paragraph.setSpacing(new Spacing((CTSpacing) null, null));
    String text = cell == null ? "" : formatter.formatCellValue(cell);
    // An empty or missing cell gets an EmptyRow in the cell font, so its line keeps that font's
    // height, and no alignment is set.
    if (text.isEmpty()) {
      paragraph.addElement(new EmptyRow(renderFont));
      return paragraph;
    }
    paragraph.addElement(new TextRowElement(text, renderFont, null, null));
    HorizontalAlignment align = cell.getCellStyle().getAlignment();
    // A formula aligns by the type of its cached result, so a formula giving a number goes right
    // under General.
    CellType type = cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
    // Any other alignment, such as LEFT, FILL or General for text, leaves the paragraph's default,
    // which reads as LEFT.
    if (align == HorizontalAlignment.CENTER || align == HorizontalAlignment.CENTER_SELECTION || align == HorizontalAlignment.GENERAL && type == CellType.BOOLEAN) {
      paragraph.setHorizontalAlign(STJc.CENTER);
    } else if (align == HorizontalAlignment.RIGHT || align == HorizontalAlignment.GENERAL && type == CellType.NUMERIC) {
      paragraph.setHorizontalAlign(STJc.RIGHT);
    } else if (align == HorizontalAlignment.JUSTIFY) {
      paragraph.setHorizontalAlign(STJc.BOTH);
    }
    return paragraph;
  }

  /**
   * @return the table, without rows when the workbook is empty or cannot be read
   */
  public TableData getTable() {
    return table;
  }
}
