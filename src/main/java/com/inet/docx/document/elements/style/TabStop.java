package com.inet.docx.document.elements.style;

import com.inet.docx.document.DocumentProperties;
import com.inet.docx.view.PageProperties;

import java.awt.Color;
import java.util.List;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTabJc;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTabTlc;

/**
 * The tab stops of a paragraph: its own stops and the document's default tab width.
 */
public class TabStop {

  public TabStop(DocumentProperties documentProperties, PageProperties pageProperties, List<CustomTab> customTabs, Indent indent) {
    throw new UnsupportedOperationException();
  }

  public double getNextTabStopPosition(double x) {
    throw new UnsupportedOperationException();
  }

  public STTabJc.Enum getAligmnent(double x) {
    throw new UnsupportedOperationException();
  }

  public String getPlaceholder(double x, RenderFont font, Color color, Color background) {
    throw new UnsupportedOperationException();
  }

  /**
   * One tab stop of a paragraph (w:tab of w:tabs).
   */
  public static class CustomTab {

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
