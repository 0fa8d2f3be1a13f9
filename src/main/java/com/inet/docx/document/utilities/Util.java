/*
 * Collects the conversions the document readers share: measures, OOXML on/off and number values,
 * colours from hex strings, theme references, shading patterns and DrawingML transforms, border
 * lines, indents, tab stops and Symbol or Wingdings characters. The methods are static and hold no
 * state beyond constant tables. Colour readers return null for no colour, so callers can fall
 * back, while getBorderLine and getColorByName substitute black themselves. Shading and border
 * colours go through getThemedColor, and DrawingML colours through applyTransforms and
 * modifyLuminance.
 */
package com.inet.docx.document.utilities;

import com.inet.docx.document.DocumentProperties;
import com.inet.docx.document.elements.style.Indent;
import com.inet.docx.document.elements.style.LineProperties;
import com.inet.docx.document.elements.style.LineStyle;
import com.inet.docx.document.elements.style.RenderFont;
import com.inet.docx.document.elements.style.TabStop;
import com.inet.docx.document.elements.subelements.BorderLines;
import com.inet.docx.document.elements.subelements.drawing.TextWrapping;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.sl.usermodel.PresetColor;
import org.apache.poi.util.Units;
import org.apache.xmlbeans.XmlAnySimpleType;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.values.XmlObjectBase;
import org.openxmlformats.schemas.drawingml.x2006.main.CTPresetColor;
import org.openxmlformats.schemas.drawingml.x2006.main.CTSRgbColor;
import org.openxmlformats.schemas.drawingml.x2006.main.CTSchemeColor;
import org.openxmlformats.schemas.drawingml.x2006.main.CTSolidColorFillProperties;
import org.openxmlformats.schemas.drawingml.x2006.wordprocessingDrawing.STWrapText;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBorder;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTInd;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTOnOff;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPBdr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTabStop;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTabs;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STBorder;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STHighlightColor;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STShd;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTabJc;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STThemeColor;

/**
 * Conversions and readers shared by the whole library.
 */
public class Util {

  public static final Logger LOGGER = LogManager.getLogger("com.inet.docx");

  public static boolean isDebugMode = false;

  /** The colours of w:highlight in the order of STHighlightColor (black ... lightGray). */
  private static final int[] HIGHLIGHT = {0x000000, 0x0000FF, 0x00FFFF, 0x00FF00, 0xFF00FF, 0xFF0000, 0xFFFF00, 0xFFFFFF,
      0x000080, 0x008080, 0x008000, 0x800080, 0x800000, 0x808000, 0x808080, 0xC0C0C0};

  /** Characters 0x20-0xFF of the Symbol font and their Unicode equivalents. */
  private static final String SYMBOL_KEYS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz\"$'*-@\\^~" + range(0xA1, 0xE5) + "\u00F1\u00F2";

  private static final String SYMBOL_VALUES = "ΑΒΧΔΕΦΓΗΙϑΚΛΜΝΟΠΘΡΣΤΥςΩΞΨΖαβχδεφγηιϕκλμνοπθρστυϖωξψζ∀∃∋∗−≅∴⊥∼"
      + "ϒ′≤⁄∞ƒ♣♦♥♠↔←↑→↓°±″≥×∝∂•÷≠≡≈…⏐⎯↵ℵℑℜ℘⊗⊕∅∩∪⊃⊇⊄⊂⊆∈∉∠∇®©™∏√⋅¬∧∨⇔⇐⇑⇒⇓◊〈®©™∑〉∫";

  /** The common bullet and box characters of the Wingdings font and their Unicode equivalents. */
  private static final String WINGDINGS_KEYS = "JLlmnoqrstuvwx\u00A1\u00A7\u00A8\u00D8\u00E0\u00E8\u00F0\u00FB\u00FC\u00FD\u00FE";

  /**
   * Pairs with WINGDINGS_KEYS by index, in the same way as the Symbol strings.
   */
  private static final String WINGDINGS_VALUES = "☺☹●❍■□❑❒⬧⧫◆❖⬥⌧○▪◻➢➔➔⇨✗✓☒☑";

  /**
   * Both ends are included.
   */
  private static String range(int from, int to) {
    StringBuilder sb = new StringBuilder();
    for (int c = from; c <= to; c++) {
      sb.append((char) c);
    }
    return sb.toString();
  }

  public static double convertTwipsToPoint(double twips) {
    return twips / 20;
  }

  public static double convertPointToTwips(double points) {
    return points * 20;
  }

  public static double convertEmuToTwips(long emu) {
    // Divides as a double, so a count that is not a multiple of EMU_PER_DXA keeps its fraction of
    // a twip.
    return emu / (double) Units.EMU_PER_DXA;
  }

  private static String text(Object value) {
    // Simple xml values give their lexical string and anything else its trimmed toString. A null
    // value is not expected here.
    return value instanceof XmlAnySimpleType ? ((XmlAnySimpleType) value).getStringValue() : value.toString().trim();
  }

  /**
   * @param value a twips measure: a number, or a string with or without a unit such as "1in"
   * @return the value in twips, null for null
   */
  public static Double getTwips(Object value) {
    // Strings are parsed at one twip per unitless number, so "720" stays 720 and "1in" gives 1440.
    return value == null ? null : value instanceof Number ? ((Number) value).doubleValue() : new UnitNumber(text(value), 1).toTwips();
  }

  /**
   * @return the twips measure as int, 0 for null
   */
  public static int getInt(Object value) {
    Double twips = getTwips(value);
    // Rounds half up, so "720.5" gives 721.
    return twips == null ? 0 : (int) Math.round(twips);
  }

  /**
   * @param value a Number, a String or a simple xml value such as an STCoordinate
   */
  public static long getLong(Object value) {
    // Strings are rounded, so "12.6" gives 13.
    return value instanceof Number ? ((Number) value).longValue() : Math.round(Double.parseDouble(text(value)));
  }

  /**
   * @param value a Number, a String or a simple xml value; "50%" gives 50000 as the DrawingML percentages
   */
  public static float getFloat(Object value) {
    if (value instanceof Number) {
      return ((Number) value).floatValue();
    }
    String s = text(value);
    // A percent string is scaled by 1000 to match DrawingML's thousandths of a percent, so "50%"
    // gives 50000, the same as "50000".
    return s.endsWith("%") ? Float.parseFloat(s.substring(0, s.length() - 1)) * 1000 : Float.parseFloat(s);
  }

  /**
   * @return the integer of the child element or attribute with that name, defaultValue if there is none
   */
  public static int getIntValue(XmlObjectBase parent, QName name, int defaultValue) {
    XmlObject[] children = parent.selectChildren(name);
    // A child element wins over an attribute of the same name. Text that is not an integer makes
    // parseInt throw.
    XmlObject found = children.length > 0 ? children[0] : parent.selectAttribute(name);
    if (found == null) {
      return defaultValue;
    }
    XmlCursor cursor = found.newCursor();
    String value = cursor.getTextValue();
    cursor.close();
    return Integer.parseInt(value.trim());
  }

  /**
   * @return true for true, "true", "on" and "1"
   */
  public static boolean isOn(Object value) {
    // String.valueOf turns null into "null", so null counts as off.
    String s = String.valueOf(value);
    return "true".equalsIgnoreCase(s) || "on".equalsIgnoreCase(s) || "1".equals(s);
  }

  /**
   * An on/off element: missing gives null so that a style can fill it, present without w:val gives true.
   *
   * @param invalidValue the value for a w:val that is neither on nor off
   */
  public static Boolean getBooleanForOnOff(CTOnOff onOff, boolean invalidValue) {
    if (onOff == null) {
      return null;
    }
    Object val = onOff.getVal();
    if (val == null || isOn(val)) {
      return Boolean.TRUE;
    }
    String s = val.toString();
    // Explicit off values give FALSE, and anything else, such as an unknown word, gives
    // invalidValue.
    return "false".equalsIgnoreCase(s) || "off".equalsIgnoreCase(s) || "0".equals(s) ? Boolean.FALSE : invalidValue;
  }

  /**
   * @param value the hex colour as String or byte[], or "auto"
   * @param themeColor the theme colour that replaces the value if the theme has it, may be null
   * @param themeTint the w:themeTint byte or null
   * @param themeShade the w:themeShade byte or null
   * @return the colour, null for "auto" or no value
   */
  public static Color getThemedColor(Object value, STThemeColor.Enum themeColor, byte[] themeTint, byte[] themeShade, Map<String, Color> themeColors) {
    // When the theme has no such colour, tint and shade are dropped and the plain value is used: a
    // byte[] as RGB, or a string as hex.
    Color color = themeColor == null || themeColors == null ? null : themeColors.get(themeColor.toString());
    if (color == null) {
      return value instanceof byte[] ? toColor((byte[]) value) : value == null || "auto".equals(value.toString()) ? null : getColorFromString(value.toString(), null);
    }
    if (themeTint != null) {
      // The tint moves the luminance toward white: L becomes L·t + (1 − t) with t = byte/255. A
      // byte of 0x99 gives t = 0.6 and turns L 0.5 into 0.7.
      double tint = (themeTint[0] & 0xFF) / 255.0;
      color = modifyLuminance(color, tint, 1 - tint);
    }
    // The shade scales the luminance by byte/255 toward black. When both are given, the tint is
    // applied first.
    return themeShade == null ? color : modifyLuminance(color, (themeShade[0] & 0xFF) / 255.0, 0);
  }

  /**
   * The colour of a w:shd: the fill, mixed with the pattern colour by the pattern's percentage.
   *
   * @return the colour, null for nil or an automatic fill without pattern
   */
  public static Color getColor(STShd.Enum val, Object color, Object fill, STThemeColor.Enum themeFill, Map<String, Color> themeColors) {
    // A hex fill holds the theme fill with its w:themeFillTint and w:themeFillShade already applied.
    Color back = getThemedColor(fill, fill instanceof byte[] ? null : themeFill, null, null, themeColors);
    // Without a pattern there is nothing to mix, so the fill is returned as it is; nil returns
    // null.
    if (val == STShd.NIL || val == null || val == STShd.CLEAR) {
      return val == STShd.NIL ? null : back;
    }
    Color fore = getThemedColor(color, null, null, null, null);
    // An automatic or missing pattern colour counts as black, and no theme colour is applied to
    // it.
    fore = fore != null ? fore : Color.BLACK;
    String name = val.toString();
    // Gives the foreground's share: solid is 1, pctNN is NN/100, thin patterns are 0.25 and every
    // other pattern 0.5. For example, pct25 black on white gives 255 × 0.75 = 191.25, rounded to
    // 191 per channel.
    double p = val == STShd.SOLID ? 1 : name.startsWith("pct") ? Integer.parseInt(name.substring(3)) / 100.0 : name.startsWith("thin") ? 0.25 : 0.5;
    // Here a missing or automatic fill counts as white, though with CLEAR it would have returned
    // null.
    back = back != null ? back : Color.WHITE;
    return new Color((int) Math.round(back.getRed() * (1 - p) + fore.getRed() * p), (int) Math.round(back.getGreen() * (1 - p) + fore.getGreen() * p),
        (int) Math.round(back.getBlue() * (1 - p) + fore.getBlue() * p));
  }

  /**
   * @return the colour of w:highlight, null for none
   */
  public static Color getHighlightColor(STHighlightColor.Enum highlight) {
    // The intValue minus 1 indexes the table, and values past its end give null.
    return highlight == null || highlight.intValue() > HIGHLIGHT.length ? null : new Color(HIGHLIGHT[highlight.intValue() - 1]);
  }

  /**
   * @param placeholderColor the colour of the scheme colour phClr, may be null
   * @return the colour of a DrawingML solid fill, null without fill
   */
  public static Color getColorFromSolidFill(CTSolidColorFillProperties solidFill, DocumentProperties documentProperties, Color placeholderColor) {
    if (solidFill == null) {
      return null;
    }
    // A system colour uses its lastClr, the stored RGB, together with its transforms. Without
    // lastClr, the other colour kinds are tried.
    if (solidFill.getSysClr() != null && solidFill.getSysClr().getLastClr() != null) {
      return applyTransforms(toColor(solidFill.getSysClr().getLastClr()), solidFill.getSysClr());
    }
    return getColorFrom(solidFill.getSchemeClr(), solidFill.getSrgbClr(), solidFill.getPrstClr(), documentProperties, placeholderColor);
  }

  /**
   * The first given DrawingML colour with its tint, shade, lumMod, lumOff and alpha. Scheme colours come from the theme.
   *
   * @return the colour, null if none is given or known
   */
  public static Color getColorFrom(CTSchemeColor schemeColor, CTSRgbColor rgbColor, CTPresetColor presetColor, DocumentProperties documentProperties, Color placeholderColor) {
    // Only the first non-null element is used, in the order scheme, RGB, preset, even if it yields
    // no colour. phClr takes the caller's placeholder colour.
    if (schemeColor != null) {
      String val = schemeColor.getVal().toString();
      return applyTransforms("phClr".equals(val) ? placeholderColor : documentProperties.getThemeColors().get(val), schemeColor);
    }
    if (rgbColor != null) {
      return applyTransforms(toColor(rgbColor.getVal()), rgbColor);
    }
    if (presetColor != null) {
      // Preset names are looked up by their OOXML id, and an unknown name gives null.
      PresetColor preset = PresetColor.valueOfOoxmlId(presetColor.getVal().toString());
      return applyTransforms(preset != null ? preset.color : null, presetColor);
    }
    return null;
  }

  /**
   * Applies the colour element's child transforms in document order, each to the result of the one
   * before. Values are in thousandths of a percent, so 100000 is 1, and a missing val counts as 0.
   * For example, lumMod 75000 followed by lumOff 25000 turns L 0.4 into 0.4 × 0.75 + 0.25 = 0.55.
   * Unknown children are ignored, and a null colour stays null.
   */
  private static Color applyTransforms(Color color, XmlObject colorElement) {
    if (color == null) {
      return null;
    }
    XmlCursor cursor = colorElement.newCursor();
    for (boolean has = cursor.toFirstChild(); has; has = cursor.toNextSibling()) {
      String val = cursor.getAttributeText(new QName("", "val"));
      double v = val == null ? 0 : getFloat(val) / 100000;
      switch (cursor.getName().getLocalPart()) {
        case "tint":
          color = modifyLuminance(color, v, 1 - v);
          break;
        case "shade":
        case "lumMod":
          color = modifyLuminance(color, v, 0);
          break;
        case "lumOff":
          color = modifyLuminance(color, 1, v);
          break;
        case "alpha":
          // Replaces only the alpha channel. Later luminance changes keep the alpha set here.
          color = new Color(color.getRed(), color.getGreen(), color.getBlue(), (int) Math.round(255 * v));
          break;
        default:
      }
    }
    cursor.close();
    return color;
  }

  /**
   * Sets the HSL luminance of the colour to luminance * mod + off.
   */
  private static Color modifyLuminance(Color color, double mod, double off) {
    // Converts to HSL, changes only the luminance, clamps it to 0..1 and converts back with the
    // same hue, saturation and alpha. For example, pure red (255, 0, 0) has L 0.5 and S 1. A mod
    // of 0.5 gives L 0.25 and chroma 0.5, which comes back as (128, 0, 0) after 127.5 is rounded.
    double r = color.getRed() / 255.0, g = color.getGreen() / 255.0, b = color.getBlue() / 255.0;
    double max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b)), d = max - min;
    double l = (max + min) / 2;
    double s = d == 0 ? 0 : d / (1 - Math.abs(2 * l - 1));
    // The hue is in sixths of the circle, from 0 up to below 6, chosen by which channel is
    // largest.
    double h = d == 0 ? 0 : max == r ? ((g - b) / d + 6) % 6 : max == g ? (b - r) / d + 2 : (r - g) / d + 4;
    l = Math.max(0, Math.min(1, l * mod + off));
    double c = (1 - Math.abs(2 * l - 1)) * s, x = c * (1 - Math.abs(h % 2 - 1)), m = l - c / 2;
    double[] rgb = h < 1 ? new double[]{c, x, 0} : h < 2 ? new double[]{x, c, 0} : h < 3 ? new double[]{0, c, x} : h < 4 ? new double[]{0, x, c} : h < 5 ? new double[]{x, 0, c} : new double[]{c, 0, x};
    return new Color((int) Math.round((rgb[0] + m) * 255), (int) Math.round((rgb[1] + m) * 255), (int) Math.round((rgb[2] + m) * 255), color.getAlpha());
  }

  private static Color toColor(byte[] rgb) {
    // Each byte is masked to 0..255, and bytes past the third are ignored.
    return new Color(rgb[0] & 0xFF, rgb[1] & 0xFF, rgb[2] & 0xFF);
  }

  /**
   * @param hex "RRGGBB" or "RGB", followed by anything after a blank, e.g. "4f81bd [3204]"
   * @return the colour, defaultColor if it is not a hex colour
   */
  public static Color getColorFromString(String hex, Color defaultColor) {
    // Only the first word before a blank counts. The three-digit form doubles each digit, so "f0a"
    // becomes "ff00aa". "auto" or any other word that is not hex gives defaultColor.
    String s = hex.trim().split("\\s")[0];
    if (s.length() == 3) {
      s = "" + s.charAt(0) + s.charAt(0) + s.charAt(1) + s.charAt(1) + s.charAt(2) + s.charAt(2);
    }
    try {
      return s.length() == 6 ? new Color(Integer.parseInt(s, 16)) : defaultColor;
    } catch (NumberFormatException ex) {
      return defaultColor;
    }
  }

  /**
   * @param name a CSS or VML colour name such as "red", "darkGray" or "windowText", optionally followed by " [index]"
   * @return the colour, black for an unknown name
   */
  public static Color getColorByName(String name) {
    // grey is spelled gray before the PresetColor names are matched without regard to case.
    // Presets without a colour are skipped.
    String s = name.trim().split("\\s")[0].replace("grey", "gray");
    for (PresetColor preset : PresetColor.values()) {
      if (preset.name().equalsIgnoreCase(s) && preset.color != null) {
        return preset.color;
      }
    }
    return Color.BLACK;
  }

  /**
   * @return the borders of a paragraph (or of a page, whose children are the same), null without borders
   */
  public static BorderLines getBorders(CTPBdr borders, Map<String, Color> themeColors) {
    // An empty w:pBdr, as word processors write it, has no borders of its own.
    return borders == null || !borders.isSetTop() && !borders.isSetLeft() && !borders.isSetBottom() && !borders.isSetRight() ? null
        : new BorderLines(getBorderLine(borders.getTop(), themeColors), getBorderLine(borders.getLeft(), themeColors),
            getBorderLine(borders.getBottom(), themeColors), getBorderLine(borders.getRight(), themeColors));
  }

  /**
   * @return the line of a w:top, w:left ... border with width and space in twips, null for none or nil;
   *         an automatic colour is black
   */
  public static LineProperties getBorderLine(CTBorder border, Map<String, Color> themeColors) {
    if (border == null || border.getVal() == STBorder.NIL || border.getVal() == STBorder.NONE) {
      return null;
    }
    Color color = getThemedColor(border.getColor(), border.getThemeColor(), border.getThemeTint(), border.getThemeShade(), themeColors);
    // w:sz is in eighths of a point, 2.5 twips each, so sz 4 gives 10 twips, which is also the
    // width used without sz. w:space is in points.
    int width = border.getSz() != null ? (int) Math.round(border.getSz().intValue() * 2.5) : 10;
    int space = border.getSpace() != null ? border.getSpace().intValue() * 20 : 0;
    // The line style is looked up by the w:val name, and the boolean is set only for the thick
    // value.
    return new LineProperties(color != null ? color : Color.BLACK, LineStyle.getStyle(border.getVal().toString()), border.getVal() == STBorder.THICK, width, space);
  }

  /**
   * @param parent the indent whose values are used where ind has none, may be null
   * @return the indent in twips
   */
  public static Indent getIndent(CTInd ind, Indent parent) {
    Indent p = parent != null ? parent : new Indent(0, 0, 0, 0);
    if (ind == null) {
      return p;
    }
    // start and end stand in for left and right when those are not set.
    Object left = ind.isSetLeft() ? ind.getLeft() : ind.getStart();
    Object right = ind.isSetRight() ? ind.getRight() : ind.getEnd();
    // hanging and firstLine are taken as a pair. If either is set, both come from ind and the
    // missing one becomes 0 through getInt(null); otherwise both are inherited.
    boolean own = ind.isSetHanging() || ind.isSetFirstLine();
    return new Indent(left != null ? getInt(left) : p.getLeft(), right != null ? getInt(right) : p.getRight(),
        own ? getInt(ind.getHanging()) : p.getHanging(), own ? getInt(ind.getFirstLine()) : p.getFirtsLine());
  }

  /**
   * @param font the font of the paragraph mark
   * @return the custom tab stops sorted by position, with the clearing ones that mergeTabs applies
   */
  public static List<TabStop.CustomTab> getTabs(CTTabs tabs, RenderFont font) {
    List<TabStop.CustomTab> result = new ArrayList<>();
    // Clear stops are kept, so that mergeTabs can remove inherited stops at their positions.
    for (CTTabStop tab : tabs.getTabArray()) {
      result.add(new TabStop.CustomTab(getInt(tab.getPos()), tab.getVal(), tab.getLeader()));
    }
    result.sort(Comparator.comparingDouble(TabStop.CustomTab::getPosition));
    return result;
  }

  /**
   * @param inherited the stops of the style, may be null
   * @param own the own stops of a paragraph or style, as getTabs gives them
   * @return the inherited stops less those that own clears or sets again, and own's stops but bar tabs, sorted by position
   */
  public static List<TabStop.CustomTab> mergeTabs(List<TabStop.CustomTab> inherited, List<TabStop.CustomTab> own) {
    // Each own stop first removes any stop at exactly the same position, then is added unless it
    // is a clear or bar stop. For example, inherited 720 and 1440 with an own clear at 720 and a
    // left stop at 2160 give 1440 and 2160.
    List<TabStop.CustomTab> result = new ArrayList<>(inherited == null ? List.of() : inherited);
    for (TabStop.CustomTab tab : own) {
      result.removeIf(t -> t.getPosition() == tab.getPosition());
      if (tab.getAlignment() != STTabJc.CLEAR && tab.getAlignment() != STTabJc.BAR) {
        result.add(tab);
      }
    }
    result.sort(Comparator.comparingDouble(TabStop.CustomTab::getPosition));
    return result;
  }

  /**
   * Maps the private-use characters U+F020-U+F0FF of the Symbol and Wingdings fonts to displayable Unicode characters.
   * Text of other fonts is returned unchanged.
   */
  public static String translateSymbolFontCharacters(String text, RenderFont font) {
    // The font name is matched without regard to case.
    boolean symbol = "Symbol".equalsIgnoreCase(font.getFontName());
    if (!symbol && !"Wingdings".equalsIgnoreCase(font.getFontName())) {
      return text;
    }
    StringBuilder sb = new StringBuilder(text.length());
    for (char c : text.toCharArray()) {
      // Only U+F020 to U+F0FF are mapped, by their low byte. An unmatched Symbol character falls
      // back to that low byte, and an unmatched Wingdings character stays as it is.
      if (c >= 0xF020 && c <= 0xF0FF) {
        char low = (char) (c & 0xFF);
        int i = (symbol ? SYMBOL_KEYS : WINGDINGS_KEYS).indexOf(low);
        sb.append(i >= 0 ? (symbol ? SYMBOL_VALUES : WINGDINGS_VALUES).substring(i, i + 1) : String.valueOf(symbol ? low : c));
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * @return the side where text flows, BOTHSIDE also for largest
   */
  public static TextWrapping.Side getWrappingSide(STWrapText.Enum wrapText) {
    // Any other value, null included, gives BOTHSIDE.
    return wrapText == STWrapText.LEFT ? TextWrapping.Side.LEFT : wrapText == STWrapText.RIGHT ? TextWrapping.Side.RIGHT : TextWrapping.Side.BOTHSIDE;
  }

  /**
   * @return the rectangle with non-negative width and height
   */
  public static Shape getNormedBounds(Rectangle2D.Double bounds) {
    // A negative extent moves the origin, so x 10 with width −4 becomes x 6 with width 4.
    return new Rectangle2D.Double(Math.min(bounds.x, bounds.x + bounds.width), Math.min(bounds.y, bounds.y + bounds.height), Math.abs(bounds.width), Math.abs(bounds.height));
  }
}
