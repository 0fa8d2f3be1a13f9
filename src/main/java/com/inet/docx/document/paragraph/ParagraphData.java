/*
 * Stores a paragraph's elements and formatting while a document is read, and prepares list numbers
 * and fields for layout. setStyle seeds spacing, indent, tabs and keep rules from the style, and
 * the paragraph's own setters then override them. setNumbering advances shared counters in the
 * document properties, so paragraphs must be numbered in document order. handleNumberingText then
 * builds the label, falling back to the style's numbering. handleFields is called repeatedly, and
 * each call folds one complex field into a Field until it returns null.
 */
package com.inet.docx.document.paragraph;

import com.inet.docx.document.DocumentProperties;
import com.inet.docx.document.elements.DocumentElement;
import com.inet.docx.document.elements.style.Indent;
import com.inet.docx.document.elements.style.ParagraphAndRunStyle;
import com.inet.docx.document.elements.style.RenderFont;
import com.inet.docx.document.elements.style.RunRenderInformations;
import com.inet.docx.document.elements.style.Spacing;
import com.inet.docx.document.elements.style.TabStop;
import com.inet.docx.document.elements.style.TextFrame;
import com.inet.docx.document.elements.subelements.BorderLines;
import com.inet.docx.document.elements.subelements.EmptyRow;
import com.inet.docx.document.elements.subelements.Field;
import com.inet.docx.document.elements.subelements.FieldPart;
import com.inet.docx.document.elements.subelements.NumberingInfo;
import com.inet.docx.document.elements.subelements.ParagraphElement;
import com.inet.docx.document.elements.subelements.TextRowElement;
import com.inet.docx.document.utilities.Util;
import com.inet.docx.layout.Layouter;
import com.inet.docx.layout.ParagraphLayouter;
import com.inet.docx.view.PageProperties;
import com.inet.docx.view.drawing.DrawingFactory;
import com.inet.docx.view.paragraph.ParagraphView;

import java.awt.Color;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFAbstractNum;
import org.apache.poi.xwpf.usermodel.XWPFNumbering;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTAbstractNum;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDecimalNumber;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTLvl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTNumLvl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTNumPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STFldCharType;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STJc;

/**
 * A paragraph with its formatting and elements. Equality is identity.
 */
public class ParagraphData implements DocumentElement, Cloneable {

  /**
   * Paired with ROMAN_DIGITS by index, in descending order and including the subtractive pairs, so
   * the greedy loop in formatNumber can use them.
   */
  private static final int[] ROMAN_VALUES = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};

  private static final String[] ROMAN_DIGITS = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};

  /**
   * The paragraph's runs and markers in order. createField and convertTextFrame replace parts of
   * this list.
   */
  private List<ParagraphElement> elements = new ArrayList<>();

  private PageProperties pageProperties;

  private Boolean contextualSpacing;

  private Boolean paragraphControl;

  private RunRenderInformations fontRenderInfos;

  private ParagraphAndRunStyle style;

  private String styleName;

  private STJc.Enum horizontalAlign;

  private RenderFont markerRenderFont;

  private Color areaBackground;

  private TextFrame textFrame;

  private BorderLines border;

  private boolean pageBreakBefore;

  private boolean keepParagraphOnTheSamePage;

  private boolean keepParagraphTogetherWithNextParagraph;

  private Spacing spacing;

  /**
   * Zero indents until a style, the paragraph or a list level sets one.
   */
  private Indent indent = new Indent(0, 0, 0, 0);

  private List<TabStop.CustomTab> tabs;

  /**
   * When false, a paragraph holding only an EmptyRow does not count as empty.
   */
  private boolean canBeEmpty = true;

  private boolean firstContent;

  private NumberingInfo numbering;

  /** The list level until handleNumberingText has built the label, then null. */
  private CTLvl numberingLevel;

  /**
   * The label built by setNumbering, kept until handleNumberingText gives it a font.
   */
  private String numberingText;

  /** true once the paragraph's own w:numPr or w:ind was read */
  private boolean ownNumbering;

  /**
   * Set by setIndent, so style numbering in handleNumberingText does not overwrite the paragraph's
   * own indent.
   */
  private boolean ownIndent;

  /** Where handleFields looks for the next field. */
  private int fieldIndex;

  public PageProperties getPageProperties() {
    return pageProperties;
  }

  public void setPageProperties(PageProperties pageProperties) {
    this.pageProperties = pageProperties;
  }

  public boolean hasTextFrame() {
    return textFrame != null;
  }

  /**
   * Turns this paragraph into a frame drawing.
   * @param documentProperties the document properties
   */
  public void convertTextFrame(DocumentProperties documentProperties) {
    ParagraphData content;
    try {
      // Object.clone is shallow: the copy shares this paragraph's element list and formatting
      // objects.
      content = (ParagraphData) clone();
    } catch (CloneNotSupportedException e) {
      // This class implements Cloneable, so this exception is not expected.
      throw new IllegalStateException(e);
    }
    // The copy keeps the elements and is the frame's content; this paragraph keeps only the frame.
    content.textFrame = null;
    // A new list is assigned instead of clearing the old one, because the copy still holds the old
    // list as the frame's content.
    elements = new ArrayList<>();
    numbering = null;
    border = null;
    areaBackground = null;
    addElement(DrawingFactory.convertToDrawing(content, textFrame));
  }

  public Boolean getContextualSpacing() {
    return contextualSpacing;
  }

  public void setContextualSpacing(Boolean contextualSpacing) {
    this.contextualSpacing = contextualSpacing;
  }

  public Boolean getParagraphControl() {
    return paragraphControl;
  }

  public void setParagraphControl(Boolean paragraphControl) {
    this.paragraphControl = paragraphControl;
  }

  public boolean isParagraphControl() {
    return Boolean.TRUE.equals(paragraphControl);
  }

  public RunRenderInformations getFontRenderInfos() {
    return fontRenderInfos;
  }

  public void setFontRenderInfos(RunRenderInformations fontRenderInfos) {
    this.fontRenderInfos = fontRenderInfos;
  }

  /**
   * Sets the style; its paragraph spacing, indent, tab stops and keep rules hold until the paragraph sets its own.
   */
  public void setStyle(ParagraphAndRunStyle style, String styleName, DocumentProperties documentProperties) {
    this.style = style;
    this.styleName = styleName;
    // Style values are written directly, so call setStyle before the paragraph's own spacing,
    // indent, tabs and keep settings.
    this.spacing = style.getParagraphSpacing(true);
    // The indent is kept when the style has none. ownIndent stays false, so list levels may still
    // override it.
    this.indent = style.getIndent() != null ? style.getIndent() : indent;
    this.tabs = style.getTabs();
    this.keepParagraphTogetherWithNextParagraph = Boolean.TRUE.equals(style.getKeepNext());
    this.keepParagraphOnTheSamePage = Boolean.TRUE.equals(style.getKeepLines());
  }

  public ParagraphAndRunStyle getStyle() {
    return style;
  }

  public String getStyleName() {
    return styleName;
  }

  /**
   * @return the alignment, LEFT when none is set
   */
  public STJc.Enum getHorizontalAlign() {
    return horizontalAlign != null ? horizontalAlign : STJc.LEFT;
  }

  /**
   * @param horizontalAlign the alignment; START and END become LEFT and RIGHT
   */
  public void setHorizontalAlign(STJc.Enum horizontalAlign) {
    // START and END are stored as LEFT and RIGHT, so readers compare against only those two.
    this.horizontalAlign = horizontalAlign == STJc.END ? STJc.RIGHT : horizontalAlign == STJc.START ? STJc.LEFT : horizontalAlign;
  }

  /**
   * @param align a DrawingML alignment token (l, ctr, r, just, dist) or a WordprocessingML jc value
   */
  public void setHorizontalAlign(String align) {
    switch (align) {
      case "l":
        setHorizontalAlign(STJc.LEFT);
        break;
      case "ctr":
        setHorizontalAlign(STJc.CENTER);
        break;
      case "r":
        setHorizontalAlign(STJc.RIGHT);
        break;
      case "just":
        setHorizontalAlign(STJc.BOTH);
        break;
      case "dist":
        setHorizontalAlign(STJc.DISTRIBUTE);
        break;
      default:
        // Any other string is parsed as an STJc value.
        setHorizontalAlign(STJc.Enum.forString(align));
    }
  }

  public RenderFont getMarkerRenderFont() {
    return markerRenderFont;
  }

  public void setMarkerRenderFont(RenderFont markerRenderFont) {
    this.markerRenderFont = markerRenderFont;
  }

  public Color getAreaBackground() {
    return areaBackground;
  }

  public void setAreaBackground(Color areaBackground) {
    this.areaBackground = areaBackground;
  }

  public TextFrame getTextFrame() {
    return textFrame;
  }

  public void setTextFrame(TextFrame textFrame) {
    this.textFrame = textFrame;
  }

  public BorderLines getBorder() {
    return border;
  }

  public void setBorder(BorderLines border) {
    this.border = border;
  }

  public boolean isStartOnNewPage() {
    return pageBreakBefore;
  }

  public void setPageBreakBefore(boolean pageBreakBefore) {
    this.pageBreakBefore = pageBreakBefore;
  }

  public boolean isKeepParagraphOnTheSamePage() {
    return keepParagraphOnTheSamePage;
  }

  public void setKeepParagraphOnTheSamePage(boolean keepParagraphOnTheSamePage) {
    this.keepParagraphOnTheSamePage = keepParagraphOnTheSamePage;
  }

  public boolean isKeepParagraphTogetherWithNextParagraph() {
    return keepParagraphTogetherWithNextParagraph;
  }

  public void setKeepParagraphTogetherWithNextParagraph(boolean keepParagraphTogetherWithNextParagraph) {
    this.keepParagraphTogetherWithNextParagraph = keepParagraphTogetherWithNextParagraph;
  }

  /**
   * @return the spacing, with an exact or at-least line height resolved against the paragraph mark's font
   */
  public Spacing getSpacing() {
    // Resolved on every call against the current marker font, and never stored back.
    return spacing == null || markerRenderFont == null || markerRenderFont.getRenderDimensions() == null ? spacing
        : spacing.forRowHeight(markerRenderFont.getRenderDimensions().getRowHeight());
  }

  public void setSpacing(Spacing spacing) {
    this.spacing = spacing;
  }

  public Indent getIndent() {
    return indent;
  }

  public void setIndent(Indent indent) {
    this.indent = indent;
    ownIndent = true;
  }

  public List<TabStop.CustomTab> getCustomnizeTabs() {
    return tabs;
  }

  /**
   * @param tabs the paragraph's own stops, as Util.getTabs gives them; they add to and clear the style's stops
   */
  public void setTabs(List<TabStop.CustomTab> tabs) {
    // Merges with the stops already set by the style.
    this.tabs = Util.mergeTabs(this.tabs, tabs);
  }

  public void setCanBeEmpty(boolean canBeEmpty) {
    this.canBeEmpty = canBeEmpty;
  }

  public boolean isFirstContent() {
    return firstContent;
  }

  public void setFirstContent(boolean firstContent) {
    this.firstContent = firstContent;
  }

  /**
   * Attaches a list numbering to the paragraph.
   * @param documentProperties the document properties
   * @param numId the numbering id
   * @param ilvl the list level
   */
  public void setNumbering(DocumentProperties documentProperties, int numId, int ilvl) {
    // Set before the lookup, so a paragraph with an unresolved numbering also never takes the
    // style's numbering.
    ownNumbering = true;
    XWPFNumbering numberingPart = documentProperties.getNumbering();
    BigInteger abstractId = numberingPart == null ? null : numberingPart.getAbstractNumID(BigInteger.valueOf(numId));
    XWPFAbstractNum abstractNum = abstractId == null ? null : numberingPart.getAbstractNum(abstractId);
    CTAbstractNum list = abstractNum == null ? null : abstractNum.getCTAbstractNum();
    CTLvl lvl = list == null ? null : getLevel(list, ilvl);
    // Any missing part, from the numbering part to the level, leaves the paragraph unnumbered.
    if (lvl == null) {
      return;
    }
    // One counter per list and level in document order; a level restarts the lower ones. A num with
    // level overrides counts on its own, and its w:startOverride replaces the level's start.
    List<CTNumLvl> overrides = numberingPart.getNum(BigInteger.valueOf(numId)).getCTNum().getLvlOverrideList();
    // Nums without overrides share counters through their abstract list. A num with overrides gets
    // its own key, -1 - numId, which is negative so it cannot meet an abstract id. For example,
    // numId 3 gives -4.
    int[] counters = documentProperties.getNumberingCounters().computeIfAbsent(overrides.isEmpty() ? abstractId : BigInteger.valueOf(-1 - numId), k -> new int[9]);
    counters[ilvl]++;
    // A new item at a level starts all lower levels over, so the next sub-item counts from its
    // start again.
    for (int i = ilvl + 1; i < counters.length; i++) {
      counters[i] = 0;
    }
    String pattern = lvl.getLvlText() == null || lvl.getLvlText().getVal() == null ? "" : lvl.getLvlText().getVal();
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < pattern.length(); i++) {
      // %1 to %9 refer to levels 0 to 8. For example, "%1.%2." at level 1 with counters 2 and 3
      // and start 1 gives "2.3.".
      int level = i + 1 < pattern.length() && pattern.charAt(i) == '%' ? pattern.charAt(i + 1) - '1' : -1;
      if (level >= 0 && level < 9) {
        CTLvl numbered = getLevel(list, level);
        CTDecimalNumber start = numbered == null ? null : numbered.getStart();
        for (CTNumLvl override : overrides) {
          // The last matching override's start wins.
          start = override.getIlvl().intValue() == level && override.getStartOverride() != null ? override.getStartOverride() : start;
        }
        // A level not yet counted shows as its first number.
        text.append(formatNumber(numbered, start, Math.max(counters[level], 1)));
        // Skips the digit after %.
        i++;
      } else {
        text.append(pattern.charAt(i));
      }
    }
    numberingText = text.toString();
    numberingLevel = lvl;
    if (lvl.getPPr() != null && lvl.getPPr().getInd() != null) {
      // The level's indent replaces the current one; handleNumberingText restores the paragraph's
      // own indent afterwards.
      indent = Util.getIndent(lvl.getPPr().getInd(), null);
    }
  }

  private static CTLvl getLevel(CTAbstractNum list, int ilvl) {
    for (CTLvl lvl : list.getLvlList()) {
      if (lvl.getIlvl().intValue() == ilvl) {
        return lvl;
      }
    }
    return null;
  }

  /**
   * @param lvl the list level, may be null
   * @param start the first number of the level, may be null
   * @param count the number of items of the level since its last restart, at least 1
   * @return the number in the level's format
   */
  private static String formatNumber(CTLvl lvl, CTDecimalNumber start, int count) {
    // The start is added to a zero-based count: start 1 and count 3 give 3. Without a start, the
    // first item is 0.
    int value = count - 1 + (start != null ? start.getVal().intValue() : 0);
    String format = lvl != null && lvl.getNumFmt() != null ? lvl.getNumFmt().getVal().toString() : "decimal";
    StringBuilder text = new StringBuilder();
    switch (format) {
      case "lowerLetter":
      case "upperLetter":
        // 27 gives "aa", 28 "bb"
        for (int i = 0; value > 0 && i <= (value - 1) / 26; i++) {
          text.append((char) ('a' + (value - 1) % 26));
        }
        break;
      case "lowerRoman":
      case "upperRoman":
        // Greedy subtraction: 14 takes X, then IV, and gives XIV.
        for (int i = 0; i < ROMAN_VALUES.length; i++) {
          for (; value >= ROMAN_VALUES[i]; value -= ROMAN_VALUES[i]) {
            text.append(ROMAN_DIGITS[i]);
          }
        }
        break;
      default:
        text.append(value);
    }
    // Letters are built in lower case and Roman digits in upper case, so the format's prefix sets
    // the final case. Other formats print the plain number.
    return format.startsWith("upper") ? text.toString().toUpperCase() : format.startsWith("lower") ? text.toString().toLowerCase() : text.toString();
  }

  /**
   * Computes the numbering text after all elements are known.
   * @param documentProperties the document properties
   */
  public void handleNumberingText(DocumentProperties documentProperties) {
    CTNumPr styleNumbering = style == null ? null : style.getNumPr();
    // This runs only once all of the paragraph's own properties are read, so a numPr of its own
    // always takes precedence over the style's.
    if (!ownNumbering && styleNumbering != null && styleNumbering.getNumId() != null) {
      // the numbering of the style, counted now that the paragraph has none of its own; its own indent wins
      Indent own = indent;
      // The style may omit the level; it then counts at level 0.
      setNumbering(documentProperties, styleNumbering.getNumId().getVal().intValue(), styleNumbering.getIlvl() == null ? 0 : styleNumbering.getIlvl().getVal().intValue());
      indent = ownIndent ? own : indent;
    }
    // There is no numbering, or it was already built; numberingLevel is cleared below, so a second
    // call does nothing.
    if (numberingLevel == null) {
      return;
    }
    // The level's run properties, merged with the paragraph style, style the label.
    RunRenderInformations infos = RunRenderInformations.mergeRenderInformations(RunRenderInformations.getRenderInformations(numberingLevel.getRPr(), documentProperties), style);
    RenderFont font = infos.createFont(documentProperties);
    numbering = new NumberingInfo(Util.translateSymbolFontCharacters(numberingText, font), font, infos.getFontColor(), infos.getFontBackgroundColor());
    numberingLevel = null;
  }

  public boolean hasNumbering() {
    return numbering != null;
  }

  public NumberingInfo getNumbering() {
    return numbering;
  }

  /**
   * Processes the next field of the paragraph.
   * @param documentProperties the document properties
   * @return the processed field item, null when nothing is left
   */
  public Object handleFields(DocumentProperties documentProperties) {
    // Continues from where the last call stopped, so each call moves forward through the elements.
    for (int i = fieldIndex; i < elements.size(); i++) {
      if (!(elements.get(i) instanceof FieldPart)) {
        continue;
      }
      FieldPart part = (FieldPart) elements.get(i);
      // Moves past this part, so a following call does not find it again.
      fieldIndex = i + 1;
      // Look for the SEPARATE and END of this BEGIN, skipping nested fields.
      int separate = -1;
      int depth = 0;
      // Only a BEGIN is searched for its partners. A nested BEGIN raises the depth, and only an
      // END lowers it again. At depth 0, the last SEPARATE is recorded and the first other part
      // closes the field.
      for (int j = i + 1; j < elements.size() && part.getTypeMarker() == STFldCharType.BEGIN; j++) {
        if (elements.get(j) instanceof FieldPart) {
          STFldCharType.Enum type = ((FieldPart) elements.get(j)).getTypeMarker();
          if (type == STFldCharType.BEGIN) {
            depth++;
          } else if (depth > 0) {
            depth -= type == STFldCharType.END ? 1 : 0;
          } else if (type == STFldCharType.SEPARATE) {
            separate = j;
          } else {
            // For example, BEGIN, "PAGE", SEPARATE, "3", END at 0 to 4 gives createField(0, 2, 4).
            // Without a SEPARATE, all text becomes the instruction.
            return createField(i, separate < 0 ? j : separate, j, documentProperties);
          }
        }
      }
      // The partner of this part is in another paragraph: the whole fields after it come first.
      Object next = handleFields(documentProperties);
      // When a whole Field follows, it is returned first, and fieldIndex goes back so that a later
      // call returns this part.
      fieldIndex = next instanceof Field ? i : fieldIndex;
      return next instanceof Field ? next : part;
    }
    return null;
  }

  /**
   * Replaces the complex field from begin to end with one Field. Elements of the result that are
   * not text stay behind the Field.
   */
  private Field createField(int begin, int separate, int end, DocumentProperties documentProperties) {
    StringBuilder instruction = new StringBuilder();
    StringBuilder result = new StringBuilder();
    TextRowElement first = null;
    List<ParagraphElement> kept = new ArrayList<>();
    // Text before the separator forms the instruction and text after it forms the result; nested
    // field text is included in both.
    for (int i = begin + 1; i < end; i++) {
      ParagraphElement pe = elements.get(i);
      if (pe instanceof TextRowElement) {
        (i < separate ? instruction : result).append(((TextRowElement) pe).getText());
        // The first result text sets the font and colours of the shown text.
        first = first == null && i > separate ? (TextRowElement) pe : first;
      } else if (i > separate && !(pe instanceof FieldPart)) {
        kept.add(pe);
      }
    }
    // An empty result is shown in the BEGIN part's font.
    TextRowElement shown = first == null ? new TextRowElement("", elements.get(begin).getRenderFont(), null, null)
        : new TextRowElement(result.toString(), first.getRenderFont(), first.getColor(), first.getBackgroundColor());
    Field field = new Field(instruction.toString(), documentProperties, shown);
    // Removes BEGIN through END inclusive. The Field and the kept elements then take their place.
    elements.subList(begin, end + 1).clear();
    kept.add(0, field);
    elements.addAll(begin, kept);
    // Points past the inserted elements: with only the Field, a field at 0 to 4 leaves fieldIndex
    // at 1.
    fieldIndex = begin + kept.size();
    return field;
  }

  /**
   * Adds an element; a plain text without characters adds nothing, so that an otherwise empty
   * paragraph gets its EmptyRow and keeps its line height.
   */
  public void addElement(ParagraphElement element) {
    // An element of type Text is read as a TextRowElement; other element types are always added.
    if (element.getElementType() != ParagraphElement.ParagraphElementType.Text || !((TextRowElement) element).getText().isEmpty()) {
      elements.add(element);
    }
  }

  public List<ParagraphElement> getElements() {
    return elements;
  }

  public int getElementCount() {
    return elements.size();
  }

  public ParagraphElement getElement(int index) {
    return elements.get(index);
  }

  public void removeElement(int index) {
    elements.remove(index);
  }

  public void removeElement(ParagraphElement element) {
    elements.remove(element);
  }

  @Override
  public Layouter<ParagraphView> createLayouter() {
    return new ParagraphLayouter(this);
  }

  /**
   * @return true without elements, and for a paragraph that may be empty and holds only an EmptyRow
   */
  @Override
  public boolean isEmpty() {
    // An EmptyRow alone counts as empty only while canBeEmpty is true.
    return elements.isEmpty() || (canBeEmpty && elements.size() == 1 && elements.get(0) instanceof EmptyRow);
  }
}
