/*
 * Reads a:bodyPr once, in the constructor, into text insets in twips, a vertical anchor and a
 * grow-to-fit flag, and stores them in final fields.
 */
package com.inet.docx.document.elements.style;

import com.inet.docx.document.utilities.Util;

import java.awt.Insets;

import org.openxmlformats.schemas.drawingml.x2006.main.CTTextBodyProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.STTextAnchoringType;

/**
 * The text body properties of a shape (a:bodyPr): insets and anchoring.
 */
public class ShapeBodyProperties {

  private final Insets insets;

  private final STTextAnchoringType.Enum verticalAnchor;

  private final boolean autoFit;

  public ShapeBodyProperties(CTTextBodyProperties bodyPr) {
    // Missing insets take the DrawingML defaults of 45720 EMU (72 twips) for top and bottom and
    // 91440 EMU (144 twips) for left and right; the order is that of AWT Insets: top, left,
    // bottom, right.
    insets = new Insets(inset(bodyPr.isSetTIns() ? bodyPr.getTIns() : 45720), inset(bodyPr.isSetLIns() ? bodyPr.getLIns() : 91440),
        inset(bodyPr.isSetBIns() ? bodyPr.getBIns() : 45720), inset(bodyPr.isSetRIns() ? bodyPr.getRIns() : 91440));
    verticalAnchor = bodyPr.isSetAnchor() ? bodyPr.getAnchor() : STTextAnchoringType.T;
    // Only spAutoFit counts; normAutofit leaves this false.
    autoFit = bodyPr.isSetSpAutoFit();
  }

  private static int inset(Object emu) {
    // At 635 EMU per twip, 91440 EMU becomes 144 twips, rounded to a whole number.
    return (int) Math.round(Util.convertEmuToTwips(Util.getLong(emu)));
  }

  /**
   * @return the distances between the shape's edges and its text in twips
   */
  public Insets getInsets() {
    return insets;
  }

  /**
   * @return the vertical position of the text in the shape: T (top, the default), CTR, B, JUST or DIST
   */
  public STTextAnchoringType.Enum getVerticalAnchor() {
    return verticalAnchor;
  }

  /**
   * @return true if the shape grows to fit its text (a:spAutoFit)
   */
  public boolean isAutoFit() {
    return autoFit;
  }
}
