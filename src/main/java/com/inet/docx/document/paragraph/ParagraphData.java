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
import com.inet.docx.document.elements.subelements.NumberingInfo;
import com.inet.docx.document.elements.subelements.ParagraphElement;
import com.inet.docx.layout.Layouter;
import com.inet.docx.layout.ParagraphLayouter;
import com.inet.docx.view.PageProperties;
import com.inet.docx.view.paragraph.ParagraphView;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.STJc;

/**
 * A paragraph with its formatting and elements. Equality is identity.
 */
public class ParagraphData implements DocumentElement {

  private final List<ParagraphElement> elements = new ArrayList<>();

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

  private Indent indent;

  private List<TabStop.CustomTab> tabs;

  private boolean canBeEmpty;

  private boolean firstContent;

  private NumberingInfo numbering;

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
    throw new UnsupportedOperationException();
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

  public void setStyle(ParagraphAndRunStyle style, String styleName, DocumentProperties documentProperties) {
    this.style = style;
    this.styleName = styleName;
  }

  public ParagraphAndRunStyle getStyle() {
    return style;
  }

  public String getStyleName() {
    return styleName;
  }

  public STJc.Enum getHorizontalAlign() {
    return horizontalAlign;
  }

  public void setHorizontalAlign(STJc.Enum horizontalAlign) {
    this.horizontalAlign = horizontalAlign;
  }

  /**
   * @param align a DrawingML alignment token (l, ctr, r, just, dist) or a WordprocessingML jc value
   */
  public void setHorizontalAlign(String align) {
    throw new UnsupportedOperationException();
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

  public Spacing getSpacing() {
    return spacing;
  }

  public void setSpacing(Spacing spacing) {
    this.spacing = spacing;
  }

  public Indent getIndent() {
    return indent;
  }

  public void setIndent(Indent indent) {
    this.indent = indent;
  }

  public List<TabStop.CustomTab> getCustomnizeTabs() {
    return tabs;
  }

  public void setTabs(List<TabStop.CustomTab> tabs) {
    this.tabs = tabs;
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
    throw new UnsupportedOperationException();
  }

  /**
   * Computes the numbering text after all elements are known.
   * @param documentProperties the document properties
   */
  public void handleNumberingText(DocumentProperties documentProperties) {
    throw new UnsupportedOperationException();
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
    throw new UnsupportedOperationException();
  }

  public void addElement(ParagraphElement element) {
    elements.add(element);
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
    return elements.isEmpty() || (canBeEmpty && elements.size() == 1 && elements.get(0) instanceof EmptyRow);
  }
}
