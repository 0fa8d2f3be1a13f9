/*
 * Describes the font of a run as a value: family, size, AWT style, and the decorations and offsets
 * that change how text is drawn. Equality and hash cover every field except the measured
 * dimensions. That lets DocumentProperties.getLayouter share one layouter among equal fonts and
 * then store the dimensions on each instance. verticalAlign and the dimensions are the only fields
 * that can change after construction.
 */
package com.inet.docx.document.elements.style;

import com.inet.docx.document.paragraph.StringLayouter;

import java.util.Objects;

import org.openxmlformats.schemas.officeDocument.x2006.sharedTypes.STVerticalAlignRun;

/**
 * The font of a text run with all attributes that change its appearance.
 */
public class RenderFont {

  private final String fontName;

  private final float fontSize;

  /**
   * Font.PLAIN, BOLD, ITALIC or BOLD | ITALIC. Together with the lower case name it forms the
   * embedded font key, for example 3 for bold italic.
   */
  private final int fontStyle;

  private final LineProperties underline;

  private final boolean strikethrough;

  private final boolean invisible;

  private final boolean smallCaps;

  private final float spacingValue;

  private final double textScale;

  private final float verticalOffset;

  /**
   * Set after construction, and part of equals and hashCode.
   */
  private STVerticalAlignRun.Enum verticalAlign;

  /**
   * Left out of equality, so a fresh but equal font still finds its cached layouter; getLayouter
   * sets it on every call.
   */
  private StringLayouter.FontDimensions renderDimensions;

  /**
   * @param fontName the font family
   * @param fontSize the size in points
   * @param fontStyle the java.awt.Font style
   * @param underline the underline or null
   * @param strikethrough strike through
   * @param invisible hidden text
   * @param smallCaps small capitals
   * @param spacingValue the character spacing in twips
   * @param textScale the horizontal scale, 1 for none
   * @param verticalOffset the vertical position in half points
   */
  public RenderFont(String fontName, float fontSize, int fontStyle, LineProperties underline, boolean strikethrough, boolean invisible, boolean smallCaps, float spacingValue, double textScale, float verticalOffset) {
    this.fontName = fontName;
    this.fontSize = fontSize;
    this.fontStyle = fontStyle;
    this.underline = underline;
    this.strikethrough = strikethrough;
    this.invisible = invisible;
    this.smallCaps = smallCaps;
    this.spacingValue = spacingValue;
    this.textScale = textScale;
    this.verticalOffset = verticalOffset;
  }

  public String getFontName() {
    return fontName;
  }

  public float getFontSize() {
    return fontSize;
  }

  public int getFontStyle() {
    return fontStyle;
  }

  public LineProperties getUnderline() {
    return underline;
  }

  public boolean isStrikethrough() {
    return strikethrough;
  }

  public boolean isInvisible() {
    return invisible;
  }

  public boolean isSmallCaps() {
    return smallCaps;
  }

  public float getSpacingValue() {
    return spacingValue;
  }

  public double getTextScale() {
    return textScale;
  }

  public float getVerticalOffset() {
    return verticalOffset;
  }

  public STVerticalAlignRun.Enum getVerticalAlign() {
    return verticalAlign;
  }

  public void setVerticalAlign(STVerticalAlignRun.Enum verticalAlign) {
    this.verticalAlign = verticalAlign;
  }

  /**
   * @return the measured dimensions, null until the font went through DocumentProperties.getLayouter
   */
  public StringLayouter.FontDimensions getRenderDimensions() {
    return renderDimensions;
  }

  public void setRenderDimensions(StringLayouter.FontDimensions renderDimensions) {
    this.renderDimensions = renderDimensions;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof RenderFont)) {
      return false;
    }
    RenderFont o = (RenderFont) obj;
    // Floats and doubles are compared with ==. The underline is compared by value through
    // LineProperties.equals and may be null on both sides.
    return Objects.equals(fontName, o.fontName) && fontSize == o.fontSize && fontStyle == o.fontStyle && Objects.equals(underline, o.underline) && strikethrough == o.strikethrough
        && invisible == o.invisible && smallCaps == o.smallCaps && spacingValue == o.spacingValue && textScale == o.textScale && verticalOffset == o.verticalOffset && verticalAlign == o.verticalAlign;
  }

  @Override
  public int hashCode() {
    // Uses the same fields as equals and likewise leaves the render dimensions out.
    return Objects.hash(fontName, fontSize, fontStyle, underline, strikethrough, invisible, smallCaps, spacingValue, textScale, verticalOffset, verticalAlign);
  }
}
