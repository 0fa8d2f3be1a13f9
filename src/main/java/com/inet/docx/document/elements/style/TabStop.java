/*
 * Answers three questions for the layout at a given x: where the next tab stop is, how text aligns
 * to it, and which leader fills the gap. The paragraph's custom stops are consulted first, and
 * default stops spaced by the document's default tab width are used past them. Custom stop
 * positions are relative to the page's left margin, which is added to give absolute x.
 */
package com.inet.docx.document.elements.style;

import com.inet.docx.document.DocumentProperties;
import com.inet.docx.view.PageProperties;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTabJc;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTabTlc;

/**
 * The tab stops of a paragraph: its own stops and the document's default tab width. Positions are absolute x
 * values on the page in twips; the stops are measured from the page's left margin.
 */
public class TabStop {

  /**
   * The left page margin; it is added to every custom position and is the origin of the default
   * grid.
   */
  private final double base;

  /**
   * The spacing of default stops in twips, from the document settings.
   */
  private final double defaultWidth;

  /**
   * getTab takes the first stop past x in list order, so this list must be in ascending position;
   * it is sorted here only when the hanging-indent stop is added.
   */
  private final List<CustomTab> tabs = new ArrayList<>();

  /**
   * @param customTabs the paragraph's stops, may be null
   * @param indent the paragraph's indent; a hanging indent adds a stop at the left indent, may be null
   */
  public TabStop(DocumentProperties documentProperties, PageProperties pageProperties, List<CustomTab> customTabs, Indent indent) {
    base = pageProperties.getMarginLeft();
    defaultWidth = documentProperties.getSettings().getDefaultTabStop();
    if (customTabs != null) {
      tabs.addAll(customTabs);
    }
    if (indent != null && indent.getHanging() > 0) {
      // A hanging indent gets an implicit left stop at the left indent, so the first tab of the
      // first line jumps to where the following lines start.
      tabs.add(new CustomTab(indent.getLeft(), STTabJc.LEFT, null));
      tabs.sort(Comparator.comparingDouble(CustomTab::getPosition));
    }
  }

  /**
   * @return the custom stop right of x, null when the default stops apply
   */
  private CustomTab getTab(double x) {
    for (CustomTab tab : tabs) {
      // The comparison is strict, so a stop exactly at x is skipped and the next one is returned.
      if (base + tab.getPosition() > x) {
        return tab;
      }
    }
    return null;
  }

  /**
   * @return the absolute x of the next tab stop right of x: a custom stop, else the next default stop
   */
  public double getNextTabStopPosition(double x) {
    CustomTab tab = getTab(x);
    // Default stops lie on a grid from the margin. With base 1440, width 720 and x 2000, floor(560
    // / 720) + 1 = 1 gives 2160; at x 2160 exactly the result is 2880.
    return tab != null ? base + tab.getPosition() : base + (Math.floor((x - base) / defaultWidth) + 1) * defaultWidth;
  }

  /**
   * @return the alignment of the next tab stop right of x, start and end as LEFT and RIGHT
   */
  public STTabJc.Enum getAligmnent(double x) {
    CustomTab tab = getTab(x);
    // Default stops and custom stops without an alignment align LEFT.
    STTabJc.Enum align = tab != null && tab.getAlignment() != null ? tab.getAlignment() : STTabJc.LEFT;
    return align == STTabJc.START ? STTabJc.LEFT : align == STTabJc.END ? STTabJc.RIGHT : align;
  }

  /**
   * @return the leader that fills the space up to the next tab stop right of x, null for none
   */
  public String getPlaceholder(double x, RenderFont font, Color color, Color background) {
    CustomTab tab = getTab(x);
    STTabTlc.Enum leader = tab != null ? tab.getLeader() : null;
    // HEAVY uses the same underscore as UNDERSCORE; NONE, other leaders and default stops give
    // null, meaning the gap stays empty.
    return leader == STTabTlc.DOT ? "." : leader == STTabTlc.HYPHEN ? "-" : leader == STTabTlc.UNDERSCORE || leader == STTabTlc.HEAVY ? "_"
        : leader == STTabTlc.MIDDLE_DOT ? "·" : null;
  }

  /**
   * One tab stop of a paragraph (w:tab of w:tabs), its position in twips from the left margin.
   */
  public static class CustomTab {

    /**
     * In twips from the left page margin, not absolute.
     */
    private final double position;

    private final STTabJc.Enum alignment;

    private final STTabTlc.Enum leader;

    public CustomTab(double position, STTabJc.Enum alignment, STTabTlc.Enum leader) {
      this.position = position;
      this.alignment = alignment;
      this.leader = leader;
    }

    public double getPosition() {
      return position;
    }

    public STTabJc.Enum getAlignment() {
      return alignment;
    }

    public STTabTlc.Enum getLeader() {
      return leader;
    }
  }
}
