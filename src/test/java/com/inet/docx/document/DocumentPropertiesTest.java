package com.inet.docx.document;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.inet.docx.TestDocx;
import com.inet.docx.document.elements.style.RenderFont;
import com.inet.docx.document.elements.subelements.TextRowElement;
import com.inet.docx.document.paragraph.ParagraphData;
import com.inet.docx.document.paragraph.ParagraphFactory;
import com.inet.docx.view.PageProperties;
import com.inet.docx.xwpf.XWPFDocumentOwnImpl;

import java.awt.Color;
import java.awt.Font;
import java.math.BigInteger;
import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.junit.jupiter.api.Test;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STHdrFtr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STJc;

public class DocumentPropertiesTest {

  static final String THEME = "<a:theme" + TestDocx.NS + " name=\"T\"><a:themeElements><a:clrScheme name=\"C\"><a:accent1><a:srgbClr val=\"4080C0\"/></a:accent1></a:clrScheme><a:fontScheme name=\"F\"><a:majorFont><a:latin typeface=\"Major\"/></a:majorFont>"
      + "<a:minorFont><a:latin typeface=\"Minor\"/></a:minorFont></a:fontScheme></a:themeElements></a:theme>";

  static final String STYLES = "<w:styles" + TestDocx.NS + "><w:docDefaults><w:rPrDefault><w:rPr><w:rFonts w:asciiTheme=\"minorHAnsi\"/><w:sz w:val=\"22\"/></w:rPr>"
      + "</w:rPrDefault><w:pPrDefault><w:pPr><w:spacing w:after=\"160\"/></w:pPr></w:pPrDefault></w:docDefaults>"
      + "<w:style w:type=\"paragraph\" w:default=\"1\" w:styleId=\"Normal\"><w:rPr><w:color w:val=\"112233\"/></w:rPr></w:style>"
      + "<w:style w:type=\"paragraph\" w:styleId=\"Heading1\"><w:basedOn w:val=\"Normal\"/><w:pPr><w:keepNext/><w:tabs><w:tab w:val=\"right\" w:pos=\"9000\"/></w:tabs><w:ind w:left=\"360\"/><w:jc w:val=\"center\"/><w:contextualSpacing/></w:pPr>"
      + "<w:rPr><w:rFonts w:asciiTheme=\"majorHAnsi\"/><w:b/><w:color w:val=\"FF0000\" w:themeColor=\"accent1\" w:themeShade=\"80\"/><w:sz w:val=\"32\"/></w:rPr></w:style>"
      + "<w:style w:type=\"character\" w:styleId=\"Strong\"><w:rPr><w:i/><w:u w:val=\"double\"/></w:rPr></w:style></w:styles>";

  static XWPFDocumentOwnImpl docx(String body) throws Exception {
    return new TestDocx(body).rel("rId1", "theme", "theme/theme1.xml", "application/vnd.openxmlformats-officedocument.theme+xml", THEME)
        .rel("rId2", "styles", "styles.xml", "styles+xml", STYLES).open();
  }

  /** Style chain, theme font and colour and the character style as ParagraphFactory reads them. */
  @Test
  public void paragraphFormatting() throws Exception {
    String body = "<w:p><w:pPr><w:pStyle w:val=\"Heading1\"/></w:pPr><w:r><w:t>Head</w:t></w:r><w:r><w:rPr><w:rStyle w:val=\"Strong\"/></w:rPr><w:t>line</w:t></w:r></w:p>"
        + "<w:p><w:pPr><w:pStyle w:val=\"Missing\"/></w:pPr><w:r><w:rPr><w:rStyle w:val=\"Missing\"/><w:color w:val=\"auto\"/></w:rPr><w:t>x</w:t></w:r></w:p>";
    XWPFDocumentOwnImpl doc = docx(body);
    List<XWPFParagraph> paragraphs = doc.getParagraphs();
    DocumentProperties dp = new DocumentProperties(doc);
    ParagraphData heading = ParagraphFactory.readParagraph(dp, paragraphs.get(0), true, dp.getStandardStyleFont());
    RenderFont marker = heading.getMarkerRenderFont();
    assertEquals("Major", marker.getFontName());
    assertTrue(marker.getFontSize() == 16 && marker.getFontStyle() == Font.BOLD && marker.getRenderDimensions() != null);
    assertTrue(heading.getHorizontalAlign() == STJc.CENTER && heading.getContextualSpacing());
    // indent, tab stops and keep with next of the style
    assertTrue(heading.getIndent().getLeft() == 360 && heading.getCustomnizeTabs().size() == 1 && heading.isKeepParagraphTogetherWithNextParagraph());
    assertEquals(160, dp.getStyleFont("Heading1").getParagraphSpacing(true).getSpacingAfter());
    TextRowElement head = (TextRowElement) heading.getElements().get(0);
    TextRowElement strong = (TextRowElement) heading.getElements().get(1);
    assertEquals(new Color(32, 64, 97), head.getColor()); // accent1 with shade 0x80
    assertSame(head.getColor(), strong.getColor());
    assertEquals(Font.BOLD | Font.ITALIC, strong.getRenderFont().getFontStyle());

    // an unknown style id gives the standard style, an unknown rStyle nothing
    ParagraphData other = ParagraphFactory.readParagraph(dp, paragraphs.get(1), true, dp.getStandardStyleFont());
    TextRowElement x = (TextRowElement) other.getElements().get(0);
    assertEquals("Minor", x.getRenderFont().getFontName());
    assertTrue(x.getRenderFont().getFontSize() == 11 && x.getRenderFont().getFontStyle() == Font.PLAIN && x.getColor() == null);
  }

  /** Footnote numbers, preserved texts, page background and what close() keeps. */
  @Test
  public void documentData() throws Exception {
    String footnotes = "<w:footnotes" + TestDocx.NS + "><w:footnote w:type=\"separator\" w:id=\"0\"><w:p/></w:footnote>"
        + "<w:footnote w:id=\"1\"><w:p/></w:footnote><w:footnote w:id=\"5\"><w:p/></w:footnote></w:footnotes>";
    DocumentProperties dp = new DocumentProperties(new TestDocx("<w:p><w:r><w:t xml:space=\"preserve\"> x</w:t><w:t xml:space=\"preserve\">x </w:t>\n<w:t xml:space=\"preserve\">\u00e9 </w:t></w:r></w:p>")
        .rel("rId1", "footnotes", "footnotes.xml", "footnotes+xml", footnotes).open());
    assertNull(dp.getFootnoteData(BigInteger.ZERO));
    assertEquals(1, dp.getFootnoteData(BigInteger.ONE).getFootnoteDisplayId());
    assertEquals(2, dp.getFootnoteData(BigInteger.valueOf(5)).getFootnoteDisplayId());
    assertEquals(Color.WHITE, dp.getPageBackground().getBackGroundColor());
    dp.setCurrentPartName("/word/document.xml");
    assertEquals(" x", dp.checkPreserveText("x"));
    assertEquals("x ", dp.checkPreserveText("x"));
    assertEquals("\u00e9 ", dp.checkPreserveText("\u00e9"));
    assertEquals("y", dp.checkPreserveText("y"));
    dp.putImageData("rId9_/word/document.xml", null, new byte[] {1});
    dp.close();
    assertTrue(dp.getImageData("rId9_/word/document.xml") != null && dp.getLayouter(null) != null);

    XWPFDocumentOwnImpl doc = new TestDocx("<w:p/>").open();
    doc.getDocument().addNewBackground().setColor(new byte[] {0x11, 0x22, 0x33});
    assertEquals(new Color(0x112233), new DocumentProperties(doc).getPageBackground().getBackGroundColor());
  }

  /** Page setup of the body's sectPr and header/footer inheritance between sections. */
  @Test
  public void sectionPageProperties() throws Exception {
    String sectPr = "<w:sectPr><w:headerReference w:type=\"default\" r:id=\"h1\"/><w:headerReference w:type=\"first\" r:id=\"h2\"/><w:footerReference w:type=\"default\" r:id=\"f1\"/>"
        + "<w:pgSz w:w=\"15840\" w:h=\"12240\" w:orient=\"landscape\"/><w:pgMar w:top=\"1000\" w:right=\"900\" w:bottom=\"800\" w:left=\"700\" w:header=\"500\"/>"
        + "<w:pgBorders w:offsetFrom=\"page\"><w:top w:val=\"single\" w:sz=\"4\" w:space=\"24\" w:color=\"auto\"/></w:pgBorders><w:cols w:num=\"2\" w:space=\"360\"/><w:titlePg/></w:sectPr>";
    PageProperties first = new DocumentProperties(docx("<w:p/>" + sectPr)).getDefaultDocumentPageProperties();
    assertArrayEquals(new double[] {15840, 12240, 1000, 900, 700, 500, 2}, new double[] {first.getPageWidth(), first.getPageHeight(), first.getMarginTop(),
        first.getMarginRight(), first.getMarginLeft(), first.getHeaderDistance(), first.getColumnCount()});
    assertEquals((15840 - 1600 - 360) / 2.0, first.getColumnWidth(1));
    assertTrue(first.isTitlePage());
    assertEquals(480, first.getBorders().getTopLine().getSpace());

    PageProperties next = new DocumentProperties(docx("<w:p/><w:sectPr><w:headerReference w:type=\"default\" r:id=\"h3\"/></w:sectPr>")).getDefaultDocumentPageProperties();
    PageProperties copy = next.clone();
    first.mergeHeaderAndFooterData(next);
    assertEquals("h3", next.getHeaderReference(STHdrFtr.DEFAULT));
    assertEquals("h2", next.getHeaderReference(STHdrFtr.FIRST));
    assertEquals("f1", next.getFooterReference(STHdrFtr.DEFAULT));
    assertNull(copy.getHeaderReference(STHdrFtr.FIRST));

    PageProperties defaults = new PageProperties(null, null);
    assertArrayEquals(new double[] {12240, 15840, 1440}, new double[] {defaults.getPageWidth(), defaults.getPageHeight(), defaults.getMarginLeft()});
  }

  @Test
  public void fontDeobfuscation() {
    byte[] data = new byte[33];
    data[32] = 7;
    DocumentProperties.deobfuscateFont(data, "{00112233-4455-6677-8899-AABBCCDDEEFF}");
    assertEquals((byte) 0xFF, data[0]);
    assertEquals(0x00, data[15]);
    assertEquals((byte) 0xFF, data[16]);
    assertEquals(7, data[32]);
  }
}
