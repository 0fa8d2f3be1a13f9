/*
 * Holds the space before and after a paragraph and a line-height factor, taken either from
 * w:spacing layered over a parent Spacing or from DrawingML a:pPr. An exact or at-least rule is
 * stored as a twips height and only becomes a factor in forRowHeight, which returns a resolved
 * copy. The getContext methods produce copies that drop the space on one side for neighbouring
 * paragraphs of the same style, and the getters substitute a fixed 14 pt for autospacing.
 */
package com.inet.docx.document.elements.style;

import com.inet.docx.document.utilities.Util;

import org.openxmlformats.schemas.drawingml.x2006.main.CTTextParagraphProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextSpacing;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSpacing;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STLineSpacingRule;

/**
 * The spacing of a paragraph: before and after in twips, and the factor of its line height. Exact and at-least
 * line spacings become a factor through forRowHeight, once the row height of the paragraph's font is known.
 */
public class Spacing {

  /** The space of beforeAutospacing and afterAutospacing: 14 pt. */
  private static final double AUTO_SPACING = 280;

  /**
   * In twips; getSpacingBefore ignores it while beforeAuto is set.
   */
  private double before;

  private double after;

  private boolean beforeAuto;

  private boolean afterAuto;

  /**
   * A multiple of single line height: 1 is single and 1.5 is one and a half; for exact or at-least
   * rules it stays inherited until forRowHeight computes it.
   */
  private double factor = 1;

  /** The line height of an exact or at-least rule in twips, 0 for a factor. */
  private double line;

  /**
   * Only meaningful while line is above 0; it selects between exact and at-least in forRowHeight.
   */
  private boolean exact;

  /**
   * @param spacing the w:spacing, may be null
   * @param parent the spacing whose values are used where spacing has none, may be null
   */
  public Spacing(CTSpacing spacing, Spacing parent) {
    // The parent's values are copied first so that every element absent from spacing is inherited.
    if (parent != null) {
      before = parent.before;
      after = parent.after;
      beforeAuto = parent.beforeAuto;
      afterAuto = parent.afterAuto;
      factor = parent.factor;
      line = parent.line;
      exact = parent.exact;
    }
    if (spacing == null) {
      return;
    }
    if (spacing.isSetBefore()) {
      before = Util.getTwips(spacing.getBefore());
    }
    if (spacing.isSetAfter()) {
      after = Util.getTwips(spacing.getAfter());
    }
    if (spacing.isSetBeforeAutospacing()) {
      beforeAuto = Util.isOn(spacing.getBeforeAutospacing());
    }
    if (spacing.isSetAfterAutospacing()) {
      afterAuto = Util.isOn(spacing.getAfterAutospacing());
    }
    if (spacing.isSetLine()) {
      double line = Util.getTwips(spacing.getLine());
      // A missing lineRule counts as auto, where w:line is in 240ths of a line.
      boolean auto = !spacing.isSetLineRule() || spacing.getLineRule() == STLineSpacingRule.AUTO;
      factor = auto && line > 0 ? line / 240 : 1;
      // For exact and atLeast, line holds twips, such as 300 for 15 pt, and the factor waits for
      // forRowHeight.
      this.line = auto ? 0 : line;
      // Only EXACT sets the flag; atLeast and auto both clear it.
      exact = spacing.getLineRule() == STLineSpacingRule.EXACT;
    }
  }

  /**
   * The spacing of DrawingML paragraph properties (a:pPr).
   *
   * @param maxRowHeight the largest row height of the paragraph's runs in twips, the base of percentages and points
   */
  public Spacing(CTTextParagraphProperties properties, double maxRowHeight) {
    // No parent here: unset values are 0, autospacing stays off and line stays 0, so forRowHeight
    // returns this unchanged.
    before = properties.isSetSpcBef() ? twips(properties.getSpcBef(), maxRowHeight) : 0;
    after = properties.isSetSpcAft() ? twips(properties.getSpcAft(), maxRowHeight) : 0;
    if (properties.isSetLnSpc()) {
      // Both points and percentages go through twips and are then divided by the row height: 150 %
      // gives 1.5 × maxRowHeight twips, which is a factor of 1.5; a non-positive result keeps
      // factor 1.
      double f = twips(properties.getLnSpc(), maxRowHeight) / maxRowHeight;
      factor = f > 0 ? f : 1;
    }
  }

  /**
   * Copy constructor that zeroes the before or after side, including its autospacing flag.
   */
  private Spacing(Spacing other, boolean keepBefore, boolean keepAfter) {
    before = keepBefore ? other.before : 0;
    after = keepAfter ? other.after : 0;
    beforeAuto = keepBefore && other.beforeAuto;
    afterAuto = keepAfter && other.afterAuto;
    factor = other.factor;
    line = other.line;
    exact = other.exact;
  }

  private static double twips(CTTextSpacing spacing, double rowHeight) {
    // spcPts is in hundredths of a point and one point is 20 twips, so dividing by 5 turns 1200
    // into 240 twips; spcPct is in thousandths of a percent, so 100000 means one full row height.
    return spacing.isSetSpcPts() ? spacing.getSpcPts().getVal() / 5.0 : Util.getFloat(spacing.getSpcPct().getVal()) / 100000 * rowHeight;
  }

  /**
   * @return this spacing without the space before, for a paragraph that follows one of the same style
   */
  public Spacing getContextBefore() {
    return new Spacing(this, false, true);
  }

  /**
   * @return this spacing without the space after, for a paragraph that precedes one of the same style
   */
  public Spacing getContextAfter() {
    return new Spacing(this, true, false);
  }

  /**
   * @param rowHeight the single row height of the paragraph's font in twips
   * @return this spacing, for an exact or at-least rule a copy whose factor gives that line height
   */
  public Spacing forRowHeight(double rowHeight) {
    if (line <= 0 || rowHeight <= 0) {
      return this;
    }
    Spacing resolved = new Spacing(this, true, true);
    resolved.factor = exact ? line / rowHeight : Math.max(1, line / rowHeight);
    return resolved;
  }

  /**
   * @return the factor of the line height, never 0
   */
  public double getSpacingFactor() {
    return factor;
  }

  /**
   * @return the space before the paragraph in twips
   */
  public double getSpacingBefore() {
    // Autospacing overrides an explicit before value.
    return beforeAuto ? AUTO_SPACING : before;
  }

  /**
   * @return the space after the paragraph in twips
   */
  public double getSpacingAfter() {
    return afterAuto ? AUTO_SPACING : after;
  }
}
