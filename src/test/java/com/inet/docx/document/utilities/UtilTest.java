/*
 * Exercises the static helpers of Util, ParseOperations and NameSpaceHandler on XMLBeans objects
 * parsed from short fragments. It covers on/off values, units and CSS lengths, colours from hex,
 * names, themes, shading and DrawingML fills, borders and indents, symbol font characters and
 * namespaced children. Each test parses with parse and feeds the generated getters straight into
 * the helper it checks.
 */
package com.inet.docx.document.utilities;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.inet.docx.TestDocx;
import com.inet.docx.document.elements.style.Indent;
import com.inet.docx.document.elements.style.RenderFont;
import com.inet.docx.document.elements.subelements.BorderLines;

import java.awt.Color;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.values.XmlObjectBase;
import org.junit.jupiter.api.Test;
import org.openxmlformats.schemas.drawingml.x2006.main.CTPoint2D;
import org.openxmlformats.schemas.drawingml.x2006.main.CTSolidColorFillProperties;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTR;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTShd;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STThemeColor;

public class UtilTest {

  /** @param xml the attributes of the object, "&gt;" and its children */
  static <T> T parse(String xml, org.apache.xmlbeans.impl.schema.DocumentFactory<T> factory) throws Exception {
    // Every prefix used in the fragments (w, a, mc, v, wp14) has to resolve through the
    // declarations in TestDocx.NS, which are placed on the wrapper element.
    return factory.parse("<xml-fragment" + TestDocx.NS + " " + xml + "</xml-fragment>");
  }

  /** Missing gives null, present without w:val gives true, the on and off spellings. */
  @Test
  public void onOff() throws Exception {
    // keepLines and widowControl use the two off spellings, contextualSpacing the literal true and
    // keepNext the bare element; suppressLineNumbers is absent.
    CTPPr ppr = parse("><w:keepNext/><w:keepLines w:val=\"off\"/><w:widowControl w:val=\"0\"/><w:contextualSpacing w:val=\"true\"/>", CTPPr.Factory);
    // An absent element gives null even with true as the second argument, so that argument never
    // stands in for a missing element.
    assertNull(Util.getBooleanForOnOff(ppr.getSuppressLineNumbers(), true));
    assertEquals(Boolean.TRUE, Util.getBooleanForOnOff(ppr.getKeepNext(), false));
    assertEquals(Boolean.FALSE, Util.getBooleanForOnOff(ppr.getKeepLines(), true));
    assertEquals(Boolean.FALSE, Util.getBooleanForOnOff(ppr.getWidowControl(), true));
    assertEquals(Boolean.TRUE, Util.getBooleanForOnOff(ppr.getContextualSpacing(), false));
  }

  @Test
  public void unitsAndCssLengths() throws Exception {
    // Results are in twips: 12pt × 20 = 240 and 10px × 15 = 150; a null string gives 0.
    assertEquals(240, ParseOperations.handleValues("12pt"));
    assertEquals(150, ParseOperations.handleValues("10px"));
    assertEquals(0, ParseOperations.handleValues(null));
    // Keys and values are trimmed and quotes are kept, while the trailing "x" without a separator
    // yields no entry.
    assertEquals(Map.of("position", "absolute", "font-family", "\"Arial\""),
        ParseOperations.splitKeyValuePairs(" position : absolute; font-family:\"Arial\";x".split(";"), ':'));
    // getInt accepts a unit suffix: 1in is 1440 twips.
    assertEquals(1440, Util.getInt("1in"));
    CTPoint2D point = parse("x=\"6350\" y=\"12700\">", CTPoint2D.Factory);
    // getLong takes both the XmlObject form from xgetY and the plain value from getX.
    assertEquals(12700, Util.getLong(point.xgetY()));
    // 6350 EMU divided by 635 EMU per twip gives 10.
    assertEquals(10, Util.convertEmuToTwips(Util.getLong(point.getX())));
    // A percentage is read in thousandths of a percent, so 50% becomes 50000.
    assertEquals(50000, Util.getFloat("50%"));
  }

  private static Color shd(String attributes, Map<String, Color> theme) throws Exception {
    CTShd shd = parse(attributes + ">", CTShd.Factory);
    return Util.getColor(shd.getVal(), shd.getColor(), shd.getFill(), shd.getThemeFill(), theme);
  }

  private static Color fill(String colour, Color placeholder) throws Exception {
    return Util.getColorFromSolidFill(parse("><a:" + colour + ">", CTSolidColorFillProperties.Factory), null, placeholder);
  }

  @Test
  public void colours() throws Exception {
    Map<String, Color> theme = Map.of("accent1", new Color(0x4472C4));
    // The hex value is read and the bracketed index after it is ignored.
    assertEquals(new Color(0x4F81BD), Util.getColorFromString("4f81bd [3204]", null));
    // getColorByName also ignores the bracketed suffix.
    assertEquals(new Color(0x808080), Util.getColorByName("grey [23]"));
    assertNull(Util.getThemedColor("auto", null, null, null, theme));
    // TEXT_1 has no entry in the theme map, so the explicit bytes are used.
    assertEquals(new Color(0x112233), Util.getThemedColor(new byte[] {0x11, 0x22, 0x33}, STThemeColor.TEXT_1, null, null, theme));
    // Word's darker 25 %: luminance 50.2 % of accent1 times BF (75 %)
    assertEquals(new Color(0x2F5496), Util.getThemedColor("FF0000", STThemeColor.ACCENT_1, null, new byte[] {(byte) 0xBF}, theme));
    // A 25 % pattern of the auto colour, black here, over a white fill gives 255 × 0.75 = 191,
    // which is 0xBF per channel.
    assertEquals(new Color(0xBFBFBF), shd("w:val=\"pct25\" w:color=\"auto\" w:fill=\"FFFFFF\"", theme));
    // With the fill set to auto, themeFill takes the colour from the map.
    assertEquals(new Color(0x4472C4), shd("w:val=\"clear\" w:color=\"auto\" w:fill=\"auto\" w:themeFill=\"accent1\"", theme));
    assertEquals(new Color(0xD9E2F3), shd("w:val=\"clear\" w:fill=\"D9E2F3\" w:themeFill=\"accent1\" w:themeFillTint=\"33\"", theme));
    // A nil value means no shading at all, even with a fill given.
    assertNull(shd("w:val=\"nil\" w:fill=\"FF0000\"", theme));
    // lumMod 50000 halves white to 128 per channel, and alpha 50% gives an alpha of 128.
    assertEquals(new Color(128, 128, 128, 128), fill("srgbClr val=\"FFFFFF\"><a:lumMod val=\"50000\"/><a:alpha val=\"50%\"/></a:srgbClr", null));
    // phClr takes the placeholder, blue here, and a 50000 tint moves each channel half way to 255,
    // so 0 becomes 128.
    assertEquals(new Color(0x8080FF), fill("schemeClr val=\"phClr\"><a:tint val=\"50000\"/></a:schemeClr", Color.BLUE));
    // Preset names map to fixed colours: dkGreen is 0x006400.
    assertEquals(new Color(0x006400), fill("prstClr val=\"dkGreen\"/", null));
  }

  @Test
  public void bordersAndIndents() throws Exception {
    CTPPr ppr = parse("><w:pBdr><w:top w:val=\"single\" w:sz=\"4\" w:space=\"1\" w:color=\"auto\"/><w:left w:val=\"nil\"/>"
        + "<w:bottom w:val=\"double\" w:sz=\"8\" w:themeColor=\"accent1\" w:color=\"FF0000\"/></w:pBdr><w:ind w:start=\"1in\" w:firstLine=\"360\"/>", CTPPr.Factory);
    // The theme map sends accent1 to blue, and that wins over the explicit FF0000 of the bottom
    // line.
    BorderLines borders = Util.getBorders(ppr.getPBdr(), Map.of("accent1", Color.BLUE));
    assertEquals(Color.BLACK, borders.getTopLine().getColor());
    // w:sz counts eighths of a point, so 4 is half a point or 10 twips; w:space counts points, so
    // 1 is 20 twips.
    assertEquals(10, borders.getTopLine().getWidth());
    assertEquals(20, borders.getTopLine().getSpace());
    // A nil border gives null.
    assertNull(borders.getLeftLine());
    assertEquals(Color.BLUE, borders.getBottomLine().getColor());
    // The double style is drawn as two lines.
    assertEquals(2, borders.getBottomLine().getStyle().getLineCount());
    assertNull(Util.getBorders(parse("><w:pBdr/>", CTPPr.Factory).getPBdr(), null)); // empty: the style's borders apply
    // own values win, the parent fills the rest; hanging and first line come as a pair
    Indent indent = Util.getIndent(parse("><w:ind w:right=\"50\"/>", CTPPr.Factory).getInd(), Util.getIndent(ppr.getInd(), new Indent(100, 200, 300, 0)));
    assertArrayEquals(new int[] {1440, 50, 0, 360}, new int[] {indent.getLeft(), indent.getRight(), indent.getHanging(), indent.getFirtsLine()});
  }

  @Test
  public void symbolFonts() {
    String[] expected = {"•αΣ1x", "▪✓\uF031x⌧", "\uF0B7\uF061\uF053\uF031x"};
    String[] fonts = {"Symbol", "Wingdings", "Arial"};
    for (int i = 0; i < 3; i++) {
      RenderFont font = new RenderFont(fonts[i], 10, 0, null, false, false, false, 0, 1, 0);
      // Symbol and Arial both get expected[2] as input, and Wingdings gets its own string.
      assertEquals(expected[i], Util.translateSymbolFontCharacters(i == 1 ? "\uF0A7\uF0FC\uF031x\uF078" : expected[2], font));
    }
  }

  /** Typed children of mc:AlternateContent and VML, and wp14 values read from child elements. */
  @Test
  public void namespaceChildren() throws Exception {
    CTR run = parse("><w:r><mc:AlternateContent><mc:Choice Requires=\"wps\"><w:drawing/></mc:Choice><mc:Choice Requires=\"wpg\"><w:drawing/></mc:Choice>"
        + "</mc:AlternateContent><w:pict><v:shape id=\"s\"/></w:pict></w:r>", CTP.Factory).getRArray(0);
    // examineNamespace returns the children with the given prefix and local name as typed objects;
    // index 0 is the single AlternateContent.
    XmlObject alternate = NameSpaceHandler.examineNamespace("mc", "AlternateContent", run)[0];
    // Both Choice children are returned, not only the first.
    assertEquals(2, NameSpaceHandler.examineNamespace("mc", "Choice", alternate).length);
    // A VML child comes back as the VML schema type rather than a plain XmlObject.
    assertTrue(NameSpaceHandler.examineNamespace("v", "shape", run.getPictArray(0))[0] instanceof com.microsoft.schemas.vml.CTShape);
    XmlObject sizeRel = parse("><wp14:sizeRelH relativeFrom=\"page\"><wp14:pctWidth>40000</wp14:pctWidth></wp14:sizeRelH>", CTR.Factory);
    XmlObject rel = NameSpaceHandler.examineNamespace("wp14", "sizeRelH", sizeRel)[0];
    String wp14 = NameSpaceHandler.getNamespaceURI("wp14");
    // getIntValue reads the integer from the text of a child element and returns the given default
    // when that child is absent.
    assertEquals(40000, Util.getIntValue((XmlObjectBase) rel, new QName(wp14, "pctWidth"), Integer.MIN_VALUE));
    assertEquals(-1, Util.getIntValue((XmlObjectBase) rel, new QName(wp14, "pctHeight"), -1));
  }
}
