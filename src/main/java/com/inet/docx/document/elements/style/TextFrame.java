/*
 * Holds the position, size, anchors, alignments and wrap of a paragraph's w:framePr, read once and
 * never changed. merge combines a paragraph frame with its style's frame field by field, keeping
 * nulls where neither is set. Defaults are applied only in the getters, so merging still lets a
 * style value reach a paragraph that lacks it.
 */
package com.inet.docx.document.elements.style;

import com.inet.docx.document.elements.subelements.drawing.TextWrapping;
import com.inet.docx.document.utilities.Util;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFramePr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STWrap;

/**
 * The text frame of a paragraph (w:framePr): position and size in twips, each null when not given. Anchors
 * default to "page", aligns to "top" and "left", as the Anchor strings of a floating table.
 */
public class TextFrame {

  /**
   * Twips, or null when the attribute is absent, which lets merge tell missing from zero.
   */
  private final Double x, y, width, height;

  /**
   * The enum values as their attribute strings; they stay null until a getter supplies the
   * default.
   */
  private final String verticalAnchor, verticalAlign, horizontalAnchor, horizontalAlign;

  private final STWrap.Enum wrap;

  public TextFrame(CTFramePr framePr) {
    this(Util.getTwips(framePr.getX()), Util.getTwips(framePr.getY()), Util.getTwips(framePr.getW()), Util.getTwips(framePr.getH()), string(framePr.getVAnchor()),
        string(framePr.getYAlign()), string(framePr.getHAnchor()), string(framePr.getXAlign()), framePr.getWrap());
  }

  private TextFrame(Double x, Double y, Double width, Double height, String verticalAnchor, String verticalAlign, String horizontalAnchor, String horizontalAlign, STWrap.Enum wrap) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
    this.verticalAnchor = verticalAnchor;
    this.verticalAlign = verticalAlign;
    this.horizontalAnchor = horizontalAnchor;
    this.horizontalAlign = horizontalAlign;
    this.wrap = wrap;
  }

  private static String string(Object value) {
    // Turns an enum value into its attribute string and passes null through.
    return value != null ? value.toString() : null;
  }

  private static <T> T first(T value, T fallback) {
    return value != null ? value : fallback;
  }

  /**
   * @param styleFrame the frame of the paragraph's style, may be null
   * @return the paragraph's frame with its missing values taken from the style's frame
   */
  public static TextFrame merge(TextFrame paragraphFrame, TextFrame styleFrame) {
    // Without a style frame, the paragraph's own instance is returned, not a copy; with one,
    // paragraphFrame is dereferenced and must not be null.
    if (styleFrame == null) {
      return paragraphFrame;
    }
    TextFrame p = paragraphFrame, s = styleFrame;
    // Each field takes the paragraph's value when set, else the style's; wrap is merged the same
    // way.
    return new TextFrame(first(p.x, s.x), first(p.y, s.y), first(p.width, s.width), first(p.height, s.height), first(p.verticalAnchor, s.verticalAnchor),
        first(p.verticalAlign, s.verticalAlign), first(p.horizontalAnchor, s.horizontalAnchor), first(p.horizontalAlign, s.horizontalAlign), first(p.wrap, s.wrap));
  }

  public Double getX() {
    return x;
  }

  public Double getY() {
    return y;
  }

  public Double getWidth() {
    return width;
  }

  public Double getHeight() {
    return height;
  }

  /**
   * @return the w:vAnchor: "text", "margin" or "page"
   */
  public String getVerticalAnchor() {
    // "page" applies only when neither the paragraph nor its style sets w:vAnchor.
    return first(verticalAnchor, "page");
  }

  /**
   * @return the w:yAlign: "top", "center", "bottom", "inside", "outside" or "inline"
   */
  public String getVerticalAlign() {
    return first(verticalAlign, "top");
  }

  /**
   * @return the w:hAnchor: "text", "margin" or "page"
   */
  public String getHorizontalAnchor() {
    return first(horizontalAnchor, "page");
  }

  /**
   * @return the w:xAlign: "left", "center", "right", "inside" or "outside"
   */
  public String getHorizontalAlign() {
    return first(horizontalAlign, "left");
  }

  /**
   * @return around as SQUARE, tight and through as such; none, notBeside and auto keep text above and below
   */
  public TextWrapping getTextWrap() {
    // A null wrap, or none, notBeside or auto, gives TOPANDBOTTOM.
    return wrap == STWrap.AROUND ? TextWrapping.SQUARE : wrap == STWrap.TIGHT ? TextWrapping.TIGHT : wrap == STWrap.THROUGH ? TextWrapping.THROUGH : TextWrapping.TOPANDBOTTOM;
  }
}
