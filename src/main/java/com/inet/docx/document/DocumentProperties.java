package com.inet.docx.document;

import com.inet.cache.image.SerializableImage;
import com.inet.docx.document.elements.Comment;
import com.inet.docx.document.elements.DocumentElement;
import com.inet.docx.document.elements.style.ParagraphAndRunStyle;
import com.inet.docx.document.elements.style.RenderFont;
import com.inet.docx.document.elements.style.Spacing;
import com.inet.docx.document.elements.subelements.Footnote;
import com.inet.docx.document.paragraph.StringLayouter;
import com.inet.docx.view.PageProperties;
import com.inet.docx.xwpf.XWPFDocumentOwnImpl;
import com.inet.docx.xwpf.usermodel.XWPFSettings;
import com.inet.docx.xwpf.usermodel.XWPFStyleDefaults;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.math.BigInteger;
import java.util.List;
import java.util.Map;

import org.apache.poi.openxml4j.opc.PackagePart;

/**
 * The document-wide data: styles, fonts, images, comments, footnotes, headers and footers.
 */
public class DocumentProperties {

  public DocumentProperties(XWPFDocumentOwnImpl document) {
    throw new UnsupportedOperationException();
  }

  /**
   * Releases what only page layout needed.
   */
  public void close() {
    throw new UnsupportedOperationException();
  }

  public void addHeaderFooter(boolean isHeader, String relId, List<DocumentElement> elements) {
    throw new UnsupportedOperationException();
  }

  public void putImageData(String key, BufferedImage image, byte[] data) {
    throw new UnsupportedOperationException();
  }

  public SerializableImage getImageData(String key) {
    throw new UnsupportedOperationException();
  }

  public PageProperties getDefaultDocumentPageProperties() {
    throw new UnsupportedOperationException();
  }

  public void setCurrentPartName(String partName) {
    throw new UnsupportedOperationException();
  }

  public String getCurrentPartName() {
    throw new UnsupportedOperationException();
  }

  public ParagraphAndRunStyle getStandardStyleFont() {
    throw new UnsupportedOperationException();
  }

  public ParagraphAndRunStyle getStyleFont(String styleId) {
    throw new UnsupportedOperationException();
  }

  public StringLayouter getLayouter(RenderFont font) {
    throw new UnsupportedOperationException();
  }

  public Map<String, Color> getThemeColors() {
    throw new UnsupportedOperationException();
  }

  public String checkPreserveText(String text) {
    throw new UnsupportedOperationException();
  }

  public Footnote getFootnoteData(BigInteger id) {
    throw new UnsupportedOperationException();
  }

  public Comment getComment(BigInteger id) {
    throw new UnsupportedOperationException();
  }

  public PageBackground getPageBackground() {
    throw new UnsupportedOperationException();
  }

  public RelationObject getRelation(String relId, Rectangle2D bounds) {
    throw new UnsupportedOperationException();
  }

  public Spacing getDefaultSpacing() {
    throw new UnsupportedOperationException();
  }

  public PackagePart getWorkbookReference(String relId) {
    throw new UnsupportedOperationException();
  }

  public XWPFSettings getSettings() {
    throw new UnsupportedOperationException();
  }

  public String getCaseSensitiveFontName(String fontName) {
    throw new UnsupportedOperationException();
  }

  public XWPFStyleDefaults getStyleDefaults() {
    throw new UnsupportedOperationException();
  }

  /**
   * The background of the pages (w:background).
   */
  public static class PageBackground {

    private final Color backGroundColor;

    public PageBackground(Color backGroundColor) {
      this.backGroundColor = backGroundColor;
    }

    public Color getBackGroundColor() {
      return backGroundColor;
    }
  }
}
