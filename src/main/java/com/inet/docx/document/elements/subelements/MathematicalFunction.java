package com.inet.docx.document.elements.subelements;

import com.inet.docx.document.DocumentProperties;
import com.inet.docx.document.paragraph.ParagraphData;

import org.openxmlformats.schemas.officeDocument.x2006.math.CTOMath;
import org.openxmlformats.schemas.officeDocument.x2006.math.CTOMathPara;

/**
 * A mathematical formula (m:oMath) of a paragraph.
 */
public class MathematicalFunction {

  public MathematicalFunction(CTOMath math, DocumentProperties documentProperties) {
    throw new UnsupportedOperationException();
  }

  public MathematicalFunction(CTOMathPara math, DocumentProperties documentProperties) {
    throw new UnsupportedOperationException();
  }

  public boolean canHandle() {
    throw new UnsupportedOperationException();
  }

  public void handleContent(ParagraphData pa) {
    throw new UnsupportedOperationException();
  }
}
