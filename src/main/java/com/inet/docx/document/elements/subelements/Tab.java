/*
 * A tab element holds the alignment, leader and relative-to setting of a w:tab or w:ptab. It is
 * created without a font. setRenderData must be called afterwards to give it the run's font and,
 * when a leader is set, a one-character text element in the run's colours for that leader.
 */
package com.inet.docx.document.elements.subelements;

import com.inet.docx.document.elements.style.RenderFont;

import java.awt.Color;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.STPTabAlignment;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STPTabLeader;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STPTabRelativeTo;

/**
 * A tab (w:tab) or absolute position tab (w:ptab).
 */
public class Tab extends ParagraphElement {

  private final STPTabAlignment.Enum alignment;

  private final STPTabLeader.Enum leader;

  private final STPTabRelativeTo.Enum relativeTo;

  /**
   * Stays null when there is no leader or when setRenderData has not run yet.
   */
  private TextRowElement placeholder;

  public Tab(STPTabAlignment.Enum alignment, STPTabLeader.Enum leader, STPTabRelativeTo.Enum relativeTo) {
    super(null);
    this.alignment = alignment;
    this.leader = leader;
    this.relativeTo = relativeTo;
  }

  /**
   * A w:tab: its stop comes from the paragraph's tab stops.
   * @param position unused
   */
  public Tab(STPTabAlignment.Enum alignment, STPTabLeader.Enum leader, int position) {
    // relativeTo is null for a w:tab, which tells it apart from a w:ptab; the position argument is
    // dropped.
    this(alignment, leader, (STPTabRelativeTo.Enum) null);
  }

  @Override
  public ParagraphElementType getElementType() {
    return ParagraphElementType.Tab;
  }

  /**
   * Keeps the font of the run and, for a leader, the leader character in the run's colours.
   * @param renderFont the font
   * @param color the text colour, may be null
   * @param background the background colour, may be null
   */
  public void setRenderData(RenderFont renderFont, Color color, Color background) {
    setRenderFont(renderFont);
    if (leader != null && leader != STPTabLeader.NONE) {
      // DOT gives ".", HYPHEN gives "-" and UNDERSCORE gives "_". Any other leader gives a middle
      // dot (U+00B7).
      String text = leader == STPTabLeader.DOT ? "." : leader == STPTabLeader.HYPHEN ? "-" : leader == STPTabLeader.UNDERSCORE ? "_" : "\u00B7";
      placeholder = new TextRowElement(text, renderFont, color, background);
    }
  }

  /**
   * @return the leader text with its colours, or null
   */
  public TextRowElement getPlaceholder() {
    return placeholder;
  }
}
