package com.inet.docx.document.elements.style;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.inet.docx.TestDocx;
import com.inet.docx.document.DocumentProperties;
import com.inet.docx.document.paragraph.StringLayouter;

import java.awt.Color;
import java.awt.Font;

import org.junit.jupiter.api.Test;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextCharacterProperties;
import org.openxmlformats.schemas.officeDocument.x2006.sharedTypes.STVerticalAlignRun;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;

public class StyleTest {

  private static RenderFont font(float spacing, double scale, boolean smallCaps) {
    return new RenderFont("Dialog", 12, Font.PLAIN, null, false, false, smallCaps, spacing, scale, 0);
  }

  /** Text measuring: growing with the text, one layouter per font, spacing, scale, small caps and superscript. */
  @Test
  public void textLength() throws Exception {
    DocumentProperties dp = new DocumentProperties(new TestDocx("<w:p/>").open());
    RenderFont plain = font(0, 1, false);
    StringLayouter layouter = dp.getLayouter(plain);
    assertSame(layouter, dp.getLayouter(font(0, 1, false)));
    assertSame(layouter.getFontDimensions(), plain.getRenderDimensions());
    double previous = 0;
    for (String text : new String[] {"a", "ab", "ab ", "ab c"}) {
      assertTrue(layouter.getTextLength(text) > previous);
      previous = layouter.getTextLength(text);
    }
    double abc = layouter.getTextLength("abc");
    assertEquals(abc + 60, dp.getLayouter(font(20, 1, false)).getTextLength("abc"), 1e-6);
    assertEquals(abc * 2, dp.getLayouter(font(0, 2, false)).getTextLength("abc"), 1e-6);
    assertEquals(0, dp.getLayouter(new RenderFont("Dialog", 12, Font.PLAIN, null, false, true, false, 20, 1, 0)).getTextLength("abc"), 1e-6);
    double caps = layouter.getTextLength("ABC");
    double smallCaps = dp.getLayouter(font(0, 1, true)).getTextLength("abc");
    assertTrue(smallCaps < caps && smallCaps > caps * 0.7);
    RenderFont superscript = font(0, 1, false);
    superscript.setVerticalAlign(STVerticalAlignRun.SUPERSCRIPT);
    assertTrue(dp.getLayouter(superscript).getFontDimensions().getRowHeight() < plain.getRenderDimensions().getRowHeight());
  }

  /** The values of w:rPr, of DrawingML a:rPr and the filling of unset values. */
  @Test
  public void runProperties() throws Exception {
    DocumentProperties dp = new DocumentProperties(new TestDocx("<w:p/>").open());
    CTRPr rpr = CTRPr.Factory.parse("<xml-fragment" + TestDocx.NS + "><w:rFonts w:ascii=\"Arial\"/><w:caps/><w:smallCaps w:val=\"0\"/><w:dstrike/><w:vanish/>"
        + "<w:color w:val=\"00FF00\"/><w:spacing w:val=\"-20\"/><w:w w:val=\"80\"/><w:position w:val=\"6\"/><w:sz w:val=\"24\"/><w:highlight w:val=\"darkYellow\"/>"
        + "<w:u w:val=\"thick\" w:color=\"0000FF\"/><w:shd w:val=\"clear\" w:fill=\"FF0000\"/><w:vertAlign w:val=\"subscript\"/></xml-fragment>");
    RunRenderInformations infos = RunRenderInformations.getRenderInformations(rpr, dp);
    RenderFont rf = infos.createFont(dp);
    assertTrue("Arial".equals(rf.getFontName()) && rf.getFontSize() == 12 && rf.getTextScale() == 0.8);
    assertTrue(infos.isUppercase() && rf.isStrikethrough() && rf.isInvisible() && !rf.isSmallCaps());
    assertTrue(rf.getSpacingValue() == -20 && rf.getVerticalOffset() == 6 && rf.getVerticalAlign() == STVerticalAlignRun.SUBSCRIPT);
    assertEquals(new Color(0x00FF00), infos.getFontColor());
    assertEquals(new Color(0x808000), infos.getFontBackgroundColor());
    assertTrue(rf.getUnderline().isHeavy() && rf.getUnderline().getColor().equals(Color.BLUE));
    assertSame(infos.getFontColor(), RunRenderInformations.getRenderInformations(rpr, dp).getFontColor());

    // Word's defaults for values set nowhere
    RenderFont empty = RunRenderInformations.getRenderInformations((CTRPr) null, dp).createFont(dp);
    assertTrue("Times New Roman".equals(empty.getFontName()) && empty.getFontSize() == 10 && !empty.isStrikethrough() && empty.getTextScale() == 1);

    CTTextCharacterProperties a = CTTextCharacterProperties.Factory.parse("<xml-fragment" + TestDocx.NS + " sz=\"1400\" b=\"1\" baseline=\"30000\" cap=\"small\">"
        + "<a:latin typeface=\"Verdana\"/></xml-fragment>");
    RunRenderInformations drawing = RunRenderInformations.getRenderInformations(a, null, dp, infos);
    RenderFont df = drawing.createFont(dp);
    assertTrue("Verdana".equals(df.getFontName()) && df.getFontSize() == 14 && df.getFontStyle() == Font.BOLD);
    assertTrue(df.isSmallCaps() && df.isStrikethrough() && df.getVerticalAlign() == STVerticalAlignRun.SUPERSCRIPT);
    assertSame(infos.getFontColor(), drawing.getFontColor());
    assertEquals(12, infos.createFont(dp).getFontSize());
  }
}
