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

  private TextRowElement placeholder;

  public Tab(STPTabAlignment.Enum alignment, STPTabLeader.Enum leader, STPTabRelativeTo.Enum relativeTo) {
    super(null);
    this.alignment = alignment;
    this.leader = leader;
    this.relativeTo = relativeTo;
  }

  public Tab(STPTabAlignment.Enum alignment, STPTabLeader.Enum leader, int position) {
    this(alignment, leader, (STPTabRelativeTo.Enum) null);
  }

  @Override
  public ParagraphElementType getElementType() {
    return ParagraphElementType.Tab;
  }

  public void setRenderData(RenderFont renderFont, Color color, Color background) {
    throw new UnsupportedOperationException();
  }

  /**
   * @return the leader text with its colours, or null
   */
  public TextRowElement getPlaceholder() {
    return placeholder;
  }
}
