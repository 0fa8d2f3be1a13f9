/*
 * Reads the run formatting of WordprocessingML (w:rPr) and DrawingML (a:rPr) into nullable fields,
 * where null means unset, and layers sources with fill so that the first source that sets a value
 * wins. The WordprocessingML path reads the direct properties and then fills the gaps from the
 * character style named by w:rStyle. The DrawingML path layers the run, then the paragraph
 * default, then a parent. All colours except AUTO pass through a shared concurrent map, so equal
 * RGB values share one Color instance, while AUTO is a separate instance that is recognised by
 * identity. createFont turns the merged values into a RenderFont and supplies defaults for
 * anything still unset.
 */
package com.inet.docx.document.elements.style;

import com.inet.docx.document.DocumentProperties;
import com.inet.docx.document.utilities.Util;
import com.inet.docx.xwpf.usermodel.XWPFStyleDefaults;

import java.awt.Color;
import java.awt.Font;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import org.apache.poi.ooxml.util.POIXMLUnits;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextCharacterProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.STTextCapsType;
import org.openxmlformats.schemas.drawingml.x2006.main.STTextStrikeType;
import org.openxmlformats.schemas.officeDocument.x2006.sharedTypes.STVerticalAlignRun;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTColor;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFonts;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTHighlight;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTHpsMeasure;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTOnOff;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTParaRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTShd;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSignedHpsMeasure;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSignedTwipsMeasure;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTString;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTextScale;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTUnderline;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTVerticalAlignRun;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STThemeColor;

/**
 * The run properties of a text: font, size, colours and effects. A null value is unset and is filled from the style.
 */
public class RunRenderInformations implements Cloneable {

  /** w:color="auto": set, but drawn in the default colour. */
  private static final Color AUTO = new Color(0, 0, 0);

  /** One Color instance per RGB value, so that runs of equal colour can be merged (ParagraphFactory compares by identity). */
  private static final Map<Integer, Color> COLORS = new ConcurrentHashMap<>();

  /**
   * The w:rStyle id. Only withRunStyle reads it, and fill never copies it, so a style's own rStyle
   * does not chain.
   */
  private String styleId;

  private String fontName;

  /**
   * Size in points. w:sz is in half points, so sz 24 gives 12; a:rPr sz is in hundredths, so 1200
   * gives 12.
   */
  private Float size;

  private Boolean bold, italic, strike, caps, smallCaps, vanish;

  private LineProperties underline;

  private Color color, highlight, shading;

  /**
   * spacing is in twips; position is taken as read from w:position, without the halving that sz
   * gets.
   */
  private Float spacing, position;

  /**
   * The horizontal scale as a fraction, where 1 is 100 %.
   */
  private Double textScale;

  private STVerticalAlignRun.Enum vertAlign;

  /**
   * Direct properties are read first and the character style only fills what is still null, so
   * direct formatting beats the style.
   */
  public static RunRenderInformations getRenderInformations(@Nullable CTParaRPr rpr, DocumentProperties documentProperties) {
    return read(rpr, documentProperties).withRunStyle(documentProperties);
  }

  public static RunRenderInformations getRenderInformations(@Nullable CTRPr rpr, DocumentProperties documentProperties) {
    return read(rpr, documentProperties).withRunStyle(documentProperties);
  }

  /**
   * Reads DrawingML run properties.
   * @param rpr the run properties
   * @param defaultRpr the default run properties of the paragraph
   * @param documentProperties the document properties
   * @param parent the infos that fill the values set in neither, may be null
   * @return the infos
   */
  public static RunRenderInformations getRenderInformations(@Nullable CTTextCharacterProperties rpr, @Nullable CTTextCharacterProperties defaultRpr, DocumentProperties documentProperties, RunRenderInformations parent) {
    // Priority runs from the run's own properties, then the paragraph's default run properties,
    // then parent; each fill only touches values that are still null.
    return readDrawingML(rpr, documentProperties).fill(readDrawingML(defaultRpr, documentProperties)).fill(parent);
  }

  /**
   * Fills the unset values of the infos from the run properties of the style.
   * @param infos the infos, changed
   * @param style the style or null
   * @return the infos
   */
  public static RunRenderInformations mergeRenderInformations(RunRenderInformations infos, ParagraphAndRunStyle style) {
    // Returns the same instance, changed in place; values already set in infos are kept.
    return style == null ? infos : infos.fill(style.getTextRenderInformations());
  }

  /**
   * Reads WordprocessingML run properties (w:rPr of a run, a paragraph mark or a style) without their character style.
   */
  static RunRenderInformations read(XmlObject rpr, DocumentProperties dp) {
    // With no rPr every field stays null, so later fills decide everything.
    RunRenderInformations ri = new RunRenderInformations();
    if (rpr == null) {
      return ri;
    }
    XmlCursor cursor = rpr.newCursor();
    // Children are visited in document order; if an element appears twice, the later one
    // overwrites the earlier.
    for (boolean found = cursor.toFirstChild(); found; found = cursor.toNextSibling()) {
      XmlObject o = cursor.getObject();
      switch (cursor.getName().getLocalPart()) {
        case "rStyle":
          ri.styleId = ((CTString) o).getVal();
          break;
        case "rFonts":
          ri.fontName = fontName((CTFonts) o, dp);
          break;
        case "b":
          ri.bold = POIXMLUnits.parseOnOff((CTOnOff) o);
          break;
        case "i":
          ri.italic = POIXMLUnits.parseOnOff((CTOnOff) o);
          break;
        case "strike":
        // Double strike sets the same flag as strike, so it is drawn as a single line.
        case "dstrike":
          ri.strike = POIXMLUnits.parseOnOff((CTOnOff) o);
          break;
        case "caps":
          ri.caps = POIXMLUnits.parseOnOff((CTOnOff) o);
          break;
        case "smallCaps":
          ri.smallCaps = POIXMLUnits.parseOnOff((CTOnOff) o);
          break;
        case "vanish":
          ri.vanish = POIXMLUnits.parseOnOff((CTOnOff) o);
          break;
        case "color":
          CTColor c = (CTColor) o;
          // color gives AUTO when no concrete colour results, so an explicit "auto" still counts
          // as set and blocks inherited colours.
          ri.color = color(c.getVal(), c.getThemeColor(), c.getThemeTint(), c.getThemeShade(), dp);
          break;
        case "sz":
          ri.size = Util.getFloat(((CTHpsMeasure) o).getVal()) / 2;
          break;
        case "highlight":
          ri.highlight = intern(Util.getHighlightColor(((CTHighlight) o).getVal()));
          break;
        case "shd":
          CTShd shd = (CTShd) o;
          ri.shading = intern(Util.getColor(shd.getVal(), shd.getColor(), shd.getFill(), shd.getThemeFill(), dp.getThemeColors()));
          break;
        case "u":
          ri.underline = underline((CTUnderline) o, dp);
          break;
        case "spacing":
          ri.spacing = Util.getTwips(((CTSignedTwipsMeasure) o).getVal()).floatValue();
          break;
        case "w":
          // parsePercent yields thousandths of a percent, so 100000 gives 1.0 and 150 % gives 1.5.
          ri.textScale = POIXMLUnits.parsePercent(((CTTextScale) o).xgetVal()) / 100000.0;
          break;
        case "position":
          ri.position = Util.getFloat(((CTSignedHpsMeasure) o).getVal());
          break;
        case "vertAlign":
          ri.vertAlign = ((CTVerticalAlignRun) o).getVal();
          break;
        // Elements without a case are ignored.
        default:
      }
    }
    // The cursor is released here; the loop has no early exit, so this line always runs for a
    // non-null rpr.
    cursor.dispose();
    return ri;
  }

  private static RunRenderInformations readDrawingML(CTTextCharacterProperties rpr, DocumentProperties dp) {
    RunRenderInformations ri = new RunRenderInformations();
    if (rpr == null) {
      return ri;
    }
    if (rpr.isSetSz()) {
      // DrawingML sz is in hundredths of a point, so 1800 gives 18.
      ri.size = rpr.getSz() / 100f;
    }
    if (rpr.isSetB()) {
      ri.bold = rpr.getB();
    }
    if (rpr.isSetI()) {
      ri.italic = rpr.getI();
    }
    if (rpr.isSetU()) {
      String u = rpr.getU().toString();
      // Any "dbl" type becomes DOUBLE and any "Heavy" type becomes thick; no line colour is read,
      // so the null colour is left to the consumer.
      ri.underline = new LineProperties(null, u.startsWith("dbl") ? LineStyle.DOUBLE : LineStyle.getStyle(u), u.contains("Heavy"), 0, 0);
    }
    if (rpr.isSetStrike()) {
      // Single and double strike both count as struck; only noStrike clears the flag.
      ri.strike = rpr.getStrike() != STTextStrikeType.NO_STRIKE;
    }
    if (rpr.isSetCap()) {
      // cap="none" sets both flags to false rather than null, so it overrides caps inherited from
      // the default or the parent.
      ri.caps = rpr.getCap() == STTextCapsType.ALL;
      ri.smallCaps = rpr.getCap() == STTextCapsType.SMALL;
    }
    if (rpr.isSetSpc()) {
      // spc is a length converted to EMU and then to twips, which matches the unit of w:spacing.
      ri.spacing = (float) Util.convertEmuToTwips(POIXMLUnits.parseLength(rpr.xgetSpc()));
    }
    if (rpr.isSetBaseline()) {
      int baseline = POIXMLUnits.parsePercent(rpr.xgetBaseline());
      // Only the sign of the baseline percentage counts: 30 % gives SUPERSCRIPT, -25 % gives
      // SUBSCRIPT, and 0 explicitly resets to BASELINE.
      ri.vertAlign = baseline > 0 ? STVerticalAlignRun.SUPERSCRIPT : baseline < 0 ? STVerticalAlignRun.SUBSCRIPT : STVerticalAlignRun.BASELINE;
    }
    if (rpr.getLatin() != null) {
      String typeface = rpr.getLatin().getTypeface();
      XWPFStyleDefaults defaults = dp.getStyleDefaults();
      // "+mj…" and "+mn…" refer to the theme's major and minor Latin fonts; any other typeface is
      // used as written.
      ri.fontName = typeface.startsWith("+mj") ? defaults.getMajorLatinFont() : typeface.startsWith("+mn") ? defaults.getMinorLatinFont() : typeface;
    }
    if (rpr.getSolidFill() != null) {
      ri.color = intern(Util.getColorFromSolidFill(rpr.getSolidFill(), dp, null));
    }
    if (rpr.getHighlight() != null) {
      ri.highlight = intern(Util.getColorFrom(rpr.getHighlight().getSchemeClr(), rpr.getHighlight().getSrgbClr(), rpr.getHighlight().getPrstClr(), dp, null));
    }
    return ri;
  }

  /**
   * The font of w:rFonts: a theme font (w:asciiTheme, w:hAnsiTheme) from the theme, else w:ascii or w:hAnsi.
   */
  private static String fontName(CTFonts fonts, DocumentProperties dp) {
    // The ascii theme is preferred over the hAnsi theme.
    Object theme = fonts.getAsciiTheme() != null ? fonts.getAsciiTheme() : fonts.getHAnsiTheme();
    XWPFStyleDefaults defaults = dp.getStyleDefaults();
    // The theme name starting with "major" picks the major font and every other theme picks the
    // minor one; without a theme or style defaults, name stays null.
    String name = theme == null || defaults == null ? null : theme.toString().startsWith("major") ? defaults.getMajorLatinFont() : defaults.getMinorLatinFont();
    // Falls back to w:ascii, then w:hAnsi; the result is null if none of them is set, which leaves
    // the font to inherit.
    return name != null ? name : fonts.getAscii() != null ? fonts.getAscii() : fonts.getHAnsi();
  }

  private static LineProperties underline(CTUnderline u, DocumentProperties dp) {
    // A w:u without w:val is drawn as a single line.
    String name = u.isSetVal() ? u.getVal().toString() : "single";
    Color c = color(u.getColor(), u.getThemeColor(), u.getThemeTint(), u.getThemeShade(), dp);
    // "hick" matches both "thick" and the "…Thick" names regardless of the first letter's case; an
    // AUTO colour becomes null so the line takes the text colour.
    return new LineProperties(c == AUTO ? null : c, LineStyle.getStyle(name), name.contains("hick") || name.contains("Heavy"), 0, 0);
  }

  /**
   * A colour from a hex value, or from the theme with its tint and shade; AUTO for "auto".
   */
  private static Color color(Object value, STThemeColor.Enum themeColor, byte[] tint, byte[] shade, DocumentProperties dp) {
    Color c = Util.getThemedColor(value, themeColor, tint, shade, dp.getThemeColors());
    // Never returns null: AUTO marks "set but default" and is deliberately kept out of the intern
    // map, so a real black colour stays distinct from it.
    return c == null ? AUTO : intern(c);
  }

  private static Color intern(Color c) {
    // computeIfAbsent keeps the first Color seen for an RGB value (alpha included), so two new
    // Color(255, 0, 0) calls both end up as one instance.
    return c == null ? null : COLORS.computeIfAbsent(c.getRGB(), k -> c);
  }

  /**
   * Fills unset values from the character style named by w:rStyle.
   */
  private RunRenderInformations withRunStyle(DocumentProperties dp) {
    if (styleId != null) {
      ParagraphAndRunStyle style = dp.getStyleFont(styleId);
      // an unknown id gives the standard style, whose values must not override the paragraph style
      if (styleId.equals(style.getName())) {
        fill(style.getRunStyleInformations());
      }
    }
    return this;
  }

  /**
   * Fills the unset values of this from the other infos.
   * @param other the other infos or null
   * @return this
   */
  RunRenderInformations fill(RunRenderInformations other) {
    if (other == null) {
      return this;
    }
    // Each field keeps its own value and falls back to other only when null; styleId is not
    // filled.
    fontName = fontName != null ? fontName : other.fontName;
    size = size != null ? size : other.size;
    bold = bold != null ? bold : other.bold;
    italic = italic != null ? italic : other.italic;
    strike = strike != null ? strike : other.strike;
    caps = caps != null ? caps : other.caps;
    smallCaps = smallCaps != null ? smallCaps : other.smallCaps;
    vanish = vanish != null ? vanish : other.vanish;
    underline = underline != null ? underline : other.underline;
    color = color != null ? color : other.color;
    highlight = highlight != null ? highlight : other.highlight;
    shading = shading != null ? shading : other.shading;
    spacing = spacing != null ? spacing : other.spacing;
    position = position != null ? position : other.position;
    textScale = textScale != null ? textScale : other.textScale;
    vertAlign = vertAlign != null ? vertAlign : other.vertAlign;
    return this;
  }

  RunRenderInformations copy() {
    try {
      // Object.clone copies the fields, so the Color and LineProperties instances are shared with
      // the original; the exception cannot occur because the class implements Cloneable.
      return (RunRenderInformations) clone();
    } catch (CloneNotSupportedException ex) {
      throw new IllegalStateException(ex);
    }
  }

  /**
   * Builds the font; values set nowhere get Word's defaults (Times New Roman, 10 pt).
   * @param documentProperties the document properties
   * @return the font
   */
  public RenderFont createFont(DocumentProperties documentProperties) {
    // Bold and italic are OR'ed into AWT style bits, an underline of style NONE is passed as no
    // underline, and spacing, scale and position default to 0, 1 and 0.
    RenderFont font = new RenderFont(fontName != null ? fontName : "Times New Roman", size != null ? size : 10, (is(bold) ? Font.BOLD : 0) | (is(italic) ? Font.ITALIC : 0),
        underline == null || underline.getStyle() == LineStyle.NONE ? null : underline, is(strike), is(vanish), is(smallCaps), spacing != null ? spacing : 0,
        textScale != null ? textScale : 1, position != null ? position : 0);
    font.setVerticalAlign(vertAlign);
    return font;
  }

  private static boolean is(Boolean value) {
    // Null counts as false.
    return Boolean.TRUE.equals(value);
  }

  /**
   * @return true for w:caps: the text is drawn in capitals
   */
  public boolean isUppercase() {
    return is(caps);
  }

  /**
   * @return the colour of the text, null for the default
   */
  public Color getFontColor() {
    // Only the AUTO instance maps to null; an interned black is returned as black.
    return color == AUTO ? null : color;
  }

  /**
   * @return the highlight, else the shading of the text, or null
   */
  public Color getFontBackgroundColor() {
    // The highlight takes precedence over the shading.
    return highlight != null ? highlight : shading;
  }
}
