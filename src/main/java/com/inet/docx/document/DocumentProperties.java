/*
 * Collects the document-wide state that conversion, layout and painting share. It is built once
 * from the parsed document: theme colours, style defaults, embedded fonts, the style chain,
 * numbering, the page background, footnote numbers and comments. Conversion then registers
 * headers, footers and images, and steps through preserve texts by the current part name. Layout
 * asks for styles, layouters and diagram drawings. Layouters and numbering counters are caches
 * kept for the whole document, and close drops what only conversion and layout use, so it must
 * come after both.
 */
package com.inet.docx.document;

import com.inet.cache.image.SerializableImage;
import com.inet.docx.document.elements.Comment;
import com.inet.docx.document.elements.DocumentElement;
import com.inet.docx.document.elements.style.ParagraphAndRunStyle;
import com.inet.docx.document.elements.style.RenderFont;
import com.inet.docx.document.elements.style.Spacing;
import com.inet.docx.document.elements.subelements.Footnote;
import com.inet.docx.document.paragraph.StringLayouter;
import com.inet.docx.document.utilities.Util;
import com.inet.docx.view.PageProperties;
import com.inet.docx.xwpf.XWPFDocumentOwnImpl;
import com.inet.docx.xwpf.usermodel.XWPFDiagramData;
import com.inet.docx.xwpf.usermodel.XWPFDiagramDrawing;
import com.inet.docx.xwpf.usermodel.XWPFFontInformation;
import com.inet.docx.xwpf.usermodel.XWPFSettings;
import com.inet.docx.xwpf.usermodel.XWPFStyleDefaults;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.ooxml.util.POIXMLUnits;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.xwpf.usermodel.XWPFFootnote;
import org.apache.poi.xwpf.usermodel.XWPFNumbering;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBackground;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTStyle;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STFtnEdn;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STStyleType;

/**
 * The document-wide data: styles, fonts, images, comments, footnotes, headers and footers.
 */
public class DocumentProperties {

  /** Installed font families by lower case name. */
  private Map<String, String> installedFonts;

  private final Map<String, Color> themeColors;

  private final XWPFSettings settings;

  private final XWPFStyleDefaults styleDefaults;

  /**
   * Every style built by readStyle, by style id; close empties it.
   */
  private Map<String, ParagraphAndRunStyle> styles = new HashMap<>();

  /**
   * The paragraph style marked as default, else the document defaults; it is the fallback of
   * getStyleFont and getLayouter.
   */
  private final ParagraphAndRunStyle standardStyle;

  private XWPFNumbering numbering;

  /**
   * Handed out as the live map by getNumberingCounters; callers change the arrays in place and
   * nothing here resets them.
   */
  private final Map<BigInteger, int[]> numberingCounters = new HashMap<>();

  /** Embedded fonts by lower case name + java.awt style. */
  private final Map<String, Font> embeddedFonts = new HashMap<>();

  /**
   * One layouter per distinct font, keyed by RenderFont equality, which leaves the measured
   * dimensions out.
   */
  private final Map<RenderFont, StringLayouter> layouters = new HashMap<>();

  private final Map<String, SerializableImage> images = new HashMap<>();

  /**
   * Set by the caller for the part being read; it selects the list that checkPreserveText
   * searches.
   */
  private String currentPartName;

  /**
   * The raw texts with xml:space="preserve", per part name and in the order they occur.
   */
  private Map<String, ArrayList<String>> preserveTexts;

  /** The index of the next unused preserve text per part. */
  private final Map<String, Integer> preservePositions = new HashMap<>();

  private final PageBackground pageBackground;

  private Map<String, PackagePart> workbooks;

  /** The diagram relations of the document (XWPFDocumentOwnImpl.getInternalRelations()). */
  private Map<String, RelationObject> relations;

  /**
   * Converted header and footer content by relation id; the set below holds the ids that are
   * headers.
   */
  private Map<String, List<DocumentElement>> headerFooters = new HashMap<>();

  private Set<String> headers = new HashSet<>();

  /**
   * Display numbers by footnote id, counted from 1 over normal footnotes only.
   */
  private Map<BigInteger, Footnote> footnotes = new HashMap<>();

  private Map<BigInteger, Comment> comments = new HashMap<>();

  /**
   * Built last in the constructor, after styles and theme colours are in place.
   */
  private final PageProperties defaultPageProperties;

  public DocumentProperties(XWPFDocumentOwnImpl document) {
    // A document without a theme gets an empty map, so later lookups never need a null check.
    themeColors = document.getTheme() == null ? Collections.emptyMap() : document.getTheme().getThemeColors();
    settings = document.getDocumentSettings();
    styleDefaults = document.getStyleDefaults();
    // The theme goes into the style defaults first, so theme references in the defaults can be
    // resolved when the styles are built below.
    if (styleDefaults != null && document.getTheme() != null) {
      styleDefaults.setTheme(document.getTheme());
    }
    // Each embedded font is restored, registered with the local graphics environment and stored
    // under its lower case name plus its AWT style. For example, bold italic "Demo" is stored as
    // "demo3" (BOLD 1 | ITALIC 2). A font that fails to load is logged and skipped, and the others
    // still load.
    for (XWPFFontInformation info : document.getEmbeddedFontInformations().values()) {
      try {
        Font font = Font.createFont(Font.TRUETYPE_FONT, new ByteArrayInputStream(deobfuscateFont(info.getFontData(), info.getFontKey())));
        GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(font);
        embeddedFonts.put(info.getFontName().toLowerCase() + ((info.isBold() ? Font.BOLD : 0) | (info.isItalic() ? Font.ITALIC : 0)), font);
      } catch (Exception ex) {
        Util.LOGGER.warn(ex);
      }
    }
    // The document defaults style has no parent, so every style chain ends here. Without w:styles
    // it is also the standard style.
    ParagraphAndRunStyle defaults = new ParagraphAndRunStyle("Normal", styleDefaults == null ? null : styleDefaults.getPPr(), styleDefaults == null ? null : styleDefaults.getRPr(), null, null, this);
    ParagraphAndRunStyle standard = defaults;
    if (document.getStyles() != null) {
      // All definitions are indexed first, so readStyle can resolve a basedOn that appears later
      // in the list.
      List<CTStyle> styleList = document.getStyles().getCtStyles().getStyleList();
      Map<String, CTStyle> ctStyles = new HashMap<>();
      for (CTStyle style : styleList) {
        ctStyles.put(style.getStyleId(), style);
      }
      for (CTStyle style : styleList) {
        ParagraphAndRunStyle s = readStyle(style.getStyleId(), ctStyles, defaults);
        // Only paragraph styles qualify, and a later one with w:default on replaces an earlier
        // one.
        if (style.getType() == STStyleType.PARAGRAPH && style.isSetDefault() && POIXMLUnits.parseOnOff(style.xgetDefault())) {
          standard = s;
        }
      }
    }
    standardStyle = standard;
    numbering = document.getNumbering();
    preserveTexts = document.getPreserveTexts();
    CTBackground background = document.getDocument().getBackground();
    // The background colour is resolved through the theme colours. Without w:background, or when
    // no colour results, the page is white.
    Color backgroundColor = background == null ? null : Util.getThemedColor(background.getColor(), background.getThemeColor(), background.getThemeTint(), background.getThemeShade(), themeColors);
    pageBackground = new PageBackground(backgroundColor != null ? backgroundColor : Color.WHITE);
    workbooks = document.getWorkbooks();
    relations = document.getInternalRelations();
    // Only normal footnotes are counted (type absent or normal), so separators get no number. For
    // example, separator, continuation separator and then ids 1 and 2 give the numbers 1 and 2.
    int number = 0;
    for (XWPFFootnote footnote : document.getFootnotes()) {
      STFtnEdn.Enum type = footnote.getCTFtnEdn().getType();
      if (type == null || type == STFtnEdn.NORMAL) {
        footnotes.put(footnote.getCTFtnEdn().getId(), new Footnote(++number));
      }
    }
    if (document.getCommentsInternal() != null) {
      for (Comment comment : document.getCommentsInternal()) {
        comments.put(comment.getId(), comment);
      }
    }
    defaultPageProperties = new PageProperties(document.getDocument().getBody().getSectPr(), this);
  }

  /**
   * Builds a style after the style it is based on.
   */
  private ParagraphAndRunStyle readStyle(String id, Map<String, CTStyle> ctStyles, ParagraphAndRunStyle defaults) {
    // The styles map also serves as a memo: a style already built, for instance as the basedOn of
    // an earlier one, is returned as it is. An id without a definition gives null, and a basedOn
    // naming such an id leaves the style on the document defaults.
    ParagraphAndRunStyle style = styles.get(id);
    CTStyle ct = ctStyles.get(id);
    if (style == null && ct != null) {
      // The parent is built first, recursively, so its values are complete when this style fills
      // from it.
      ParagraphAndRunStyle basedOn = ct.getBasedOn() == null ? null : readStyle(ct.getBasedOn().getVal(), ctStyles, defaults);
      style = new ParagraphAndRunStyle(id, ct.getPPr(), ct.getRPr(), basedOn, defaults, this);
      styles.put(id, style);
    }
    return style;
  }

  /**
   * Removes the obfuscation of an embedded font (ECMA-376 part 1, 17.8.1): the first 32 bytes are XORed with the 16 bytes of
   * the font key GUID in reversed order.
   * @param data the obfuscated font data, changed
   * @param fontKey the GUID of w:fontKey, e.g. "{6C9D2C9E-0F0D-4BFB-B6E7-B5F74D1A6C9E}"
   * @return the font data
   */
  static byte[] deobfuscateFont(byte[] data, String fontKey) {
    // Removing braces and dashes leaves the 32 hex digits of the GUID.
    String hex = fontKey.replaceAll("[{}-]", "");
    for (int i = 0; i < 32; i++) {
      // k walks the hex pairs from the end: i = 0 uses digits 30-31, i = 1 digits 28-29, i = 15
      // digits 0-1, and i = 16 starts again at 30. The 16 key bytes therefore cover the 32 data
      // bytes twice. The array is changed in place. Data shorter than 32 bytes or a shorter key
      // throws, and the constructor logs that.
      int k = 30 - (i % 16) * 2;
      data[i] ^= (byte) Integer.parseInt(hex.substring(k, k + 2), 16);
    }
    return data;
  }

  /**
   * Releases what only the conversion and the page layout needed. Images, layouters, the page background, the standard
   * style, the settings and the style defaults stay for rendering.
   */
  public void close() {
    // After this, getStyleFont always gives the standard style, and the header, footer, footnote
    // and comment lookups give null or false. getRelation and getNumbering have nothing left to
    // use, so call close only once conversion and layout are done.
    styles = Collections.emptyMap();
    numbering = null;
    preserveTexts = Collections.emptyMap();
    workbooks = null;
    relations = null;
    headerFooters = Collections.emptyMap();
    headers = Collections.emptySet();
    footnotes = Collections.emptyMap();
    comments = Collections.emptyMap();
  }

  /**
   * Registers the converted content of a header or footer.
   * @param isHeader true for a header, false for a footer
   * @param relId the relation id
   * @param elements the content
   */
  public void addHeaderFooter(boolean isHeader, String relId, List<DocumentElement> elements) {
    // Registering a relation id again replaces its content. A header flag, once set, stays even if
    // the same id later comes as a footer.
    headerFooters.put(relId, elements);
    if (isHeader) {
      headers.add(relId);
    }
  }

  /**
   * @param relId the relation id of a header or footer
   * @return its content, or null when unknown
   */
  public List<DocumentElement> getHeaderFooter(String relId) {
    return headerFooters.get(relId);
  }

  /**
   * @param relId the relation id of a header or footer
   * @return true if it is a header
   */
  public boolean isHeader(String relId) {
    return headers.contains(relId);
  }

  /**
   * @param key the relation id + "_" + the part name
   * @param image the decoded image, may be null
   * @param data the raw image data
   */
  public void putImageData(String key, BufferedImage image, byte[] data) {
    // An existing entry under the same key is replaced.
    images.put(key, new SerializableImage(image, data));
  }

  public SerializableImage getImageData(String key) {
    return images.get(key);
  }

  /**
   * @return the page properties of the document body's w:sectPr: those of the last section
   */
  public PageProperties getDefaultDocumentPageProperties() {
    return defaultPageProperties;
  }

  public void setCurrentPartName(String partName) {
    currentPartName = partName;
  }

  public String getCurrentPartName() {
    return currentPartName;
  }

  /**
   * @return the default paragraph style, else the document defaults
   */
  public ParagraphAndRunStyle getStandardStyleFont() {
    return standardStyle;
  }

  /**
   * @param styleId the style id
   * @return the style, the standard style for an unknown id
   */
  public ParagraphAndRunStyle getStyleFont(String styleId) {
    // A null or unknown id falls back to the standard style, and after close every id does.
    ParagraphAndRunStyle style = styles.get(styleId);
    return style != null ? style : standardStyle;
  }

  /**
   * Gives the layouter of a font and sets the font's render dimensions.
   * @param font the font, null for the font of the standard style
   * @return the layouter
   */
  public StringLayouter getLayouter(RenderFont font) {
    if (font == null) {
      font = standardStyle.getTextRenderInformations().createFont(this);
    }
    // Layouters are cached per equal font. The embedded lookup tries the exact style first, then
    // the plain face derived to that style: with only "demo0" stored, a bold request finds no
    // "demo1" and derives bold from "demo0". Without an embedded face, a java.awt.Font of that
    // family name is created at size 1.
    StringLayouter layouter = layouters.computeIfAbsent(font, f -> {
      String name = f.getFontName().toLowerCase();
      Font base = embeddedFonts.get(name + f.getFontStyle());
      if (base == null && (base = embeddedFonts.get(name + Font.PLAIN)) != null) {
        base = base.deriveFont(f.getFontStyle());
      }
      return new StringLayouter(f, base != null ? base : new Font(f.getFontName(), f.getFontStyle(), 1));
    });
    // Set on every call, including a cache hit, so an equal but separate RenderFont instance also
    // gets its dimensions.
    font.setRenderDimensions(layouter.getFontDimensions());
    return layouter;
  }

  /**
   * @return the theme colours by scheme and w:themeColor names, empty without a theme
   */
  public Map<String, Color> getThemeColors() {
    return themeColors;
  }

  /**
   * Gives the text of an element with xml:space="preserve" as the current part wrote it, with all its blanks.
   * @param text the text as read
   * @return the written text, or the text itself when the part has no matching entry
   */
  public String checkPreserveText(String text) {
    // A null or unknown part name has no list, so the text comes back unchanged.
    List<String> texts = preserveTexts.get(currentPartName);
    if (texts != null) {
      String trimmed = text.trim();
      // The search starts after this part's last match, so identical texts match their entries one
      // after another in order. A miss leaves the position where it was.
      for (int i = preservePositions.getOrDefault(currentPartName, 0); i < texts.size(); i++) {
        // &amp; is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
        String raw = texts.get(i).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
        // Trimmed texts are compared, because the text as read may have lost blanks that the raw
        // entry keeps.
        if (raw.trim().equals(trimmed)) {
          preservePositions.put(currentPartName, i + 1);
          return raw;
        }
      }
    }
    return text;
  }

  /**
   * @param id the footnote id
   * @return the footnote with its display number, or null
   */
  public Footnote getFootnoteData(BigInteger id) {
    return footnotes.get(id);
  }

  public Comment getComment(BigInteger id) {
    return comments.get(id);
  }

  /**
   * @return the page background, white when the document has no w:background
   */
  public PageBackground getPageBackground() {
    return pageBackground;
  }

  /**
   * @param relId the relation id of a diagram's data part (dgm:relIds r:dm)
   * @param bounds the bounds of the diagram's frame in twips
   * @return the diagram's drawing part, named by the data part and laid out for the bounds; null if
   *         there is none
   */
  public RelationObject getRelation(String relId, Rectangle2D bounds) {
    // Two lookups: the data part, then the drawing part it names. A missing relation, or one of
    // another kind at either step, gives null.
    RelationObject data = relations.get(relId);
    RelationObject drawing = data instanceof XWPFDiagramData ? relations.get(((XWPFDiagramData)data).getDrawingRelationId()) : null;
    if (!(drawing instanceof XWPFDiagramDrawing)) {
      return null;
    }
    ((XWPFDiagramDrawing)drawing).setLayout(this, bounds);
    // The layout is stored in the shared drawing object, so it holds the bounds of the most recent
    // call.
    return drawing;
  }

  /**
   * @return the paragraph spacing of the standard style
   */
  public Spacing getDefaultSpacing() {
    return standardStyle.getParagraphSpacing(true);
  }

  /**
   * @param relId the relation id of an embedded workbook
   * @return its package part, or null
   */
  public PackagePart getWorkbookReference(String relId) {
    return workbooks == null ? null : workbooks.get(relId);
  }

  public XWPFSettings getSettings() {
    return settings;
  }

  /**
   * @param fontName a font family name in any case
   * @return the name of the installed or embedded family that matches it ignoring case, else the name itself
   */
  public String getCaseSensitiveFontName(String fontName) {
    // The map from lower case to real name is built once, on the first call. Embedded fonts were
    // registered in the constructor before that, so they are included: "DEMO" gives "Demo" when a
    // family "Demo" is available.
    if (installedFonts == null) {
      Map<String, String> fonts = new HashMap<>();
      for (String name : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()) {
        fonts.put(name.toLowerCase(), name);
      }
      installedFonts = fonts;
    }
    return installedFonts.getOrDefault(fontName.toLowerCase(), fontName);
  }

  public XWPFStyleDefaults getStyleDefaults() {
    return styleDefaults;
  }

  /**
   * @return the numbering part of the document, or null
   */
  public XWPFNumbering getNumbering() {
    return numbering;
  }

  /**
   * @return the counters of the 9 levels per abstract numbering id, kept for the whole document
   */
  public Map<BigInteger, int[]> getNumberingCounters() {
    // This is the live map, not a copy.
    return numberingCounters;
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
