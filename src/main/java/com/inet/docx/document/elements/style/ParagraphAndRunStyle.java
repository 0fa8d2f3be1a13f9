/*
 * Resolves one style against its chain once, in the constructor. Each style fills its unset values
 * from its parent (basedOn, else the document defaults), and because the parent was built first
 * and is already resolved, one level of filling is enough. Paragraph values are nullable, so null
 * means unset. Run values are kept twice: once for the basedOn chain alone, used by w:rStyle, and
 * once resolved down to the document defaults. mergeStyles makes a filled copy against another
 * style without changing the original.
 */
package com.inet.docx.document.elements.style;

import com.inet.docx.document.DocumentProperties;
import com.inet.docx.document.elements.subelements.BorderLines;
import com.inet.docx.document.utilities.Util;

import org.apache.poi.ooxml.util.POIXMLUnits;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTNumPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTOnOff;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPrBase;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STJc;

import java.util.List;

/**
 * A paragraph or run style (w:style) with its basedOn chain down to the document defaults. Its values are resolved through
 * that chain when it is built.
 */
public class ParagraphAndRunStyle implements Cloneable {

  private final String name;

  /**
   * The parent: basedOn, else the document defaults. It is null only for the document defaults
   * style itself.
   */
  private final ParagraphAndRunStyle defaultStyle;

  /**
   * Boxed so that null means not set in the chain, which lets fillFrom take the parent's value.
   * The same holds for the other Boolean fields.
   */
  private Boolean contextualSpacing;

  private Boolean widowControl;

  private STJc.Enum horAlign;

  private TextFrame textFrame;

  private BorderLines border;

  private Indent indent;

  private List<TabStop.CustomTab> tabs;

  private Boolean keepNext;

  private CTNumPr numPr;

  private Boolean keepLines;

  /**
   * Shared with the parent when this style sets no w:spacing; ownSpacing records whether it set
   * one.
   */
  private final Spacing spacing;

  private final boolean ownSpacing;

  private RunRenderInformations textInfos;

  /** The run properties of this style and its basedOn chain only, applied by w:rStyle. */
  private final RunRenderInformations runStyleInfos;

  /**
   * @param name the style id
   * @param ppr the paragraph properties of the style or null
   * @param rpr the run properties of the style or null
   * @param basedOn the style named by w:basedOn or null
   * @param documentDefaults the style of the document defaults, null for that style itself
   * @param documentProperties the document properties
   */
  public ParagraphAndRunStyle(String name, CTPPrBase ppr, CTRPr rpr, ParagraphAndRunStyle basedOn, ParagraphAndRunStyle documentDefaults, DocumentProperties documentProperties) {
    this.name = name;
    defaultStyle = basedOn != null ? basedOn : documentDefaults;
    RunRenderInformations own = RunRenderInformations.read(rpr, documentProperties);
    // The chain's run properties: the style's own values, with gaps filled from the basedOn chain
    // but not from the document defaults.
    runStyleInfos = basedOn == null ? own : own.fill(basedOn.runStyleInfos);
    // A copy is filled, so runStyleInfos keeps only the chain while textInfos adds the parent's
    // fully resolved values. For example, a style with only bold, based on a style with size 12,
    // over defaults with a font name, gets bold and 12 in runStyleInfos and all three in
    // textInfos.
    textInfos = runStyleInfos.copy().fill(defaultStyle == null ? null : defaultStyle.textInfos);
    if (ppr != null) {
      contextualSpacing = onOff(ppr.getContextualSpacing());
      widowControl = onOff(ppr.getWidowControl());
      horAlign = ppr.getJc() == null ? null : ppr.getJc().getVal();
      textFrame = ppr.getFramePr() == null ? null : new TextFrame(ppr.getFramePr());
      border = Util.getBorders(ppr.getPBdr(), documentProperties.getThemeColors());
      // The parent's indent is passed in, so Util.getIndent can combine the attributes set here
      // with the inherited ones.
      indent = ppr.getInd() == null ? null : Util.getIndent(ppr.getInd(), defaultStyle == null ? null : defaultStyle.indent);
      // The style's own tab stops are merged with the parent's. Without w:tabs, the tabs come from
      // the parent in fillFrom.
      tabs = ppr.getTabs() == null ? null : Util.mergeTabs(defaultStyle == null ? null : defaultStyle.tabs, Util.getTabs(ppr.getTabs(), null));
      keepNext = onOff(ppr.getKeepNext());
      numPr = ppr.getNumPr();
      keepLines = onOff(ppr.getKeepLines());
    }
    ownSpacing = ppr != null && ppr.getSpacing() != null;
    // A new Spacing, merged with the parent's, is built only when this style sets w:spacing or is
    // the document defaults. Otherwise the parent's instance is shared, so the spacing is never
    // null.
    spacing = ownSpacing || defaultStyle == null ? new Spacing(ppr == null ? null : ppr.getSpacing(), defaultStyle == null ? null : defaultStyle.spacing) : defaultStyle.spacing;
    // Runs after the style's own values are read, so it fills only fields still null. Spacing and
    // the run values are settled above and are not touched here.
    fillFrom(defaultStyle);
  }

  private static Boolean onOff(CTOnOff value) {
    return value == null ? null : POIXMLUnits.parseOnOff(value);
  }

  private void fillFrom(ParagraphAndRunStyle other) {
    if (other == null) {
      return;
    }
    contextualSpacing = contextualSpacing != null ? contextualSpacing : other.contextualSpacing;
    widowControl = widowControl != null ? widowControl : other.widowControl;
    horAlign = horAlign != null ? horAlign : other.horAlign;
    border = border != null ? border : other.border;
    indent = indent != null ? indent : other.indent;
    tabs = tabs != null ? tabs : other.tabs;
    keepNext = keepNext != null ? keepNext : other.keepNext;
    numPr = numPr != null ? numPr : other.numPr;
    keepLines = keepLines != null ? keepLines : other.keepLines;
    // The style's own frame is merged with the parent's through TextFrame.merge; without one, the
    // parent's frame is taken as it is.
    textFrame = textFrame == null ? other.textFrame : TextFrame.merge(textFrame, other.textFrame);
  }

  /**
   * Fills unset values of the style from the given default style.
   * @param style the style
   * @param defaultStyle the style it inherits from, may be null
   * @return the merged style, the style itself when it already inherits from the default style
   */
  public static ParagraphAndRunStyle mergeStyles(ParagraphAndRunStyle style, ParagraphAndRunStyle defaultStyle) {
    // There is nothing to do when there is no other style, when it is the style itself, or when it
    // is already the direct parent, whose values were filled in at construction.
    if (defaultStyle == null || defaultStyle == style || defaultStyle == style.defaultStyle) {
      return style;
    }
    try {
      // The clone is shallow, so name, parent, spacing and runStyleInfos stay shared. textInfos
      // gets a fresh copy so the original style is not changed, and fillFrom then fills only
      // fields that are still null.
      ParagraphAndRunStyle merged = (ParagraphAndRunStyle) style.clone();
      merged.textInfos = style.textInfos.copy().fill(defaultStyle.textInfos);
      merged.fillFrom(defaultStyle);
      return merged;
    } catch (CloneNotSupportedException ex) {
      // The class implements Cloneable, so this is not reached.
      throw new IllegalStateException(ex);
    }
  }

  /**
   * @return the style this style inherits from (basedOn or the document defaults), null for the document defaults
   */
  public ParagraphAndRunStyle getDefaultStyle() {
    return defaultStyle;
  }

  public Boolean getContextualSpacing() {
    return contextualSpacing;
  }

  public Boolean getWidowControl() {
    return widowControl;
  }

  /**
   * @return the style id as used by w:pStyle
   */
  public String getName() {
    return name;
  }

  public STJc.Enum getHorAlign() {
    return horAlign;
  }

  public TextFrame getTextFrame() {
    return textFrame;
  }

  public BorderLines getBorder() {
    return border;
  }

  /**
   * @return the list numbering of the style, null if none is set in the chain
   */
  public CTNumPr getNumPr() {
    return numPr;
  }

  /**
   * @return the indent of the style, null if none is set in the chain
   */
  public Indent getIndent() {
    return indent;
  }

  /**
   * @return the custom tab stops of the style, null if none are set in the chain
   */
  public List<TabStop.CustomTab> getTabs() {
    return tabs;
  }

  public Boolean getKeepNext() {
    return keepNext;
  }

  public Boolean getKeepLines() {
    return keepLines;
  }

  /**
   * @param withDefaults true: the spacing resolved through the chain down to the document defaults, never null; false: only a
   *          spacing set in this style, else null
   * @return the paragraph spacing
   */
  public Spacing getParagraphSpacing(boolean withDefaults) {
    // For example, a style that inherits its spacing gives the parent's spacing for true and null
    // for false.
    return withDefaults || ownSpacing ? spacing : null;
  }

  /**
   * @return the run properties resolved through the chain
   */
  public RunRenderInformations getTextRenderInformations() {
    return textInfos;
  }

  RunRenderInformations getRunStyleInformations() {
    return runStyleInfos;
  }
}
