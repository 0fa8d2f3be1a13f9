/*
 * Wraps an m:oMath or an m:oMathPara. canHandle checks that the formula is a plain m:oMath made
 * only of text runs. Only then may handleContent be called: it joins the text of all runs into one
 * text element, drawn in the font of the paragraph's style.
 */
package com.inet.docx.document.elements.subelements;

import com.inet.docx.document.DocumentProperties;
import com.inet.docx.document.elements.style.RunRenderInformations;
import com.inet.docx.document.paragraph.ParagraphData;

import org.apache.xmlbeans.XmlObject;
import org.openxmlformats.schemas.officeDocument.x2006.math.CTOMath;
import org.openxmlformats.schemas.officeDocument.x2006.math.CTOMathPara;
import org.openxmlformats.schemas.officeDocument.x2006.math.CTR;
import org.openxmlformats.schemas.officeDocument.x2006.math.CTText;

/**
 * A mathematical formula (m:oMath) of a paragraph. Only plain text runs are shown.
 */
public class MathematicalFunction {

  private final XmlObject math;

  private final DocumentProperties documentProperties;

  public MathematicalFunction(CTOMath math, DocumentProperties documentProperties) {
    this.math = math;
    this.documentProperties = documentProperties;
  }

  public MathematicalFunction(CTOMathPara math, DocumentProperties documentProperties) {
    this.math = math;
    this.documentProperties = documentProperties;
  }

  /**
   * @return true for an m:oMath whose content is text runs (m:r with m:t and run properties) only
   */
  public boolean canHandle() {
    // An m:oMathPara is never handled, and the cast in handleContent would fail for it.
    if (!(math instanceof CTOMath)) {
      return false;
    }
    CTOMath oMath = (CTOMath) math;
    // Counting all child elements against the run count rejects any other child, such as a
    // fraction or a subscript.
    if (oMath.selectPath("./*").length != oMath.getRList().size()) {
      return false;
    }
    for (CTR r : oMath.getRList()) {
      // Besides its two possible kinds of run properties, a run may hold only m:t children.
      int props = (r.getRPr() != null ? 1 : 0) + (r.getRPr2() != null ? 1 : 0);
      if (r.selectPath("./*").length != r.getT2List().size() + props) {
        return false;
      }
    }
    return true;
  }

  /**
   * Adds the text of the formula to the paragraph in the paragraph style's font.
   * @param pa the paragraph
   */
  public void handleContent(ParagraphData pa) {
    StringBuilder text = new StringBuilder();
    for (CTR r : ((CTOMath) math).getRList()) {
      for (CTText t : r.getT2List()) {
        text.append(t.getStringValue());
      }
    }
    RunRenderInformations infos = pa.getStyle().getTextRenderInformations();
    // Formatting inside the formula is ignored; the font and colours come from the paragraph
    // style.
    pa.addElement(new TextRowElement(text.toString(), infos.createFont(documentProperties), infos.getFontColor(), infos.getFontBackgroundColor()));
  }
}
