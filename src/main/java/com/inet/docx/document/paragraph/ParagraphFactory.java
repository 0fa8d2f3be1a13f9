/*
 * Turns a Word paragraph read through Apache POI into a ParagraphData of render-ready elements.
 * readParagraph drives it in a fixed order. First it reads paragraph properties and style, which
 * set the marker font, spacing, numbering, alignment and frame. Then it walks every child of the
 * paragraph XML, passing runs, hyperlinks, smart tags, content controls and fields to handleCTR,
 * which adds text, breaks, tabs, drawings, footnote and comment references. Finally it merges
 * neighbouring text with equal formatting. Comment bodies are read through the same path, so
 * readParagraph can call itself.
 */
package com.inet.docx.document.paragraph;

import com.inet.docx.document.DocumentProperties;
import com.inet.docx.document.elements.Comment;
import com.inet.docx.document.elements.style.ParagraphAndRunStyle;
import com.inet.docx.document.elements.style.RenderFont;
import com.inet.docx.document.elements.style.RunRenderInformations;
import com.inet.docx.document.elements.style.Spacing;
import com.inet.docx.document.elements.style.TextFrame;
import com.inet.docx.document.elements.subelements.Break;
import com.inet.docx.document.elements.subelements.CommentReferenz;
import com.inet.docx.document.elements.subelements.EmptyRow;
import com.inet.docx.document.elements.subelements.Field;
import com.inet.docx.document.elements.subelements.FieldPart;
import com.inet.docx.document.elements.subelements.Footnote;
import com.inet.docx.document.elements.subelements.FootnoteEndReference;
import com.inet.docx.document.elements.subelements.MathematicalFunction;
import com.inet.docx.document.elements.subelements.ParagraphElement;
import com.inet.docx.document.elements.subelements.Tab;
import com.inet.docx.document.elements.subelements.TextRowElement;
import com.inet.docx.document.utilities.NameSpaceHandler;
import com.inet.docx.document.utilities.Util;
import com.inet.docx.view.PageProperties;
import com.inet.docx.view.drawing.DrawingFactory;

import java.awt.Color;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.apache.poi.ooxml.POIXMLTypeLoader;
import org.apache.poi.xwpf.usermodel.IBody;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.impl.values.XmlAnyTypeImpl;
import org.apache.xmlbeans.impl.values.XmlValueOutOfRangeException;
import org.apache.xmlbeans.impl.xb.xmlschema.SpaceAttribute;
import org.openxmlformats.schemas.officeDocument.x2006.math.CTOMath;
import org.openxmlformats.schemas.officeDocument.x2006.math.CTOMathPara;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDrawing;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTEmpty;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFldChar;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFramePr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFtnEdnRef;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTHyperlink;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTMarkup;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTMarkupRange;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTNumPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTObject;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPTab;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTParaRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPicture;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTR;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRunTrackChange;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSdtContentRun;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSdtRun;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSectPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTShd;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSimpleField;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSmartTagRun;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTString;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSym;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTText;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.impl.CTProofErrImpl;
import org.w3c.dom.Node;

/**
 * Factory to create the different types of ParagraphData objects
 */
public class ParagraphFactory {

  /**
   * Reads a paragraph.
   *
   * @param documentProperties the document properties
   * @param paragraphPOI  the paragraph
   * @param mainPart   if reading is done for a main part and a section may be able to used here.
   * @param parentStyle the paragraphs style
   * @return the generated data
   */
  public static ParagraphData readParagraph(DocumentProperties documentProperties, XWPFParagraph paragraphPOI, boolean mainPart, ParagraphAndRunStyle parentStyle) {
    // The order matters: element reading needs the style and marker font that
    // readParagraphRenderInformations stores in paragraphData. Merging must run after all elements
    // exist.
    ParagraphData paragraphData = new ParagraphData();
    CTSectPr sectionPageProperties = readParagraphRenderInformations(documentProperties, paragraphPOI, paragraphData, parentStyle);
    // A section break inside a paragraph only starts new page settings when reading the main body;
    // comment paragraphs pass false.
    if (mainPart && sectionPageProperties != null) {
      paragraphData.setPageProperties(new PageProperties(sectionPageProperties, documentProperties));
    }
    readParagraphElements(documentProperties, paragraphPOI, paragraphData);
    mergeSimilarRuns(paragraphData);
    if (paragraphData.hasTextFrame()) {
      paragraphData.convertTextFrame(documentProperties);
    }
    return paragraphData;
  }

  /**
   * Picks the effective style and stores the paragraph's font information. With a pStyle, the
   * named style is merged with its default style. Without one, the caller's parent style is used
   * as is. Contextual spacing and widow control are copied from the style only when the paragraph
   * has no value yet. The returned style becomes the parent style for the rest of the paragraph
   * properties.
   */
  private static ParagraphAndRunStyle readParagraphFontInformations(ParagraphData pa, CTParaRPr paraRpr, CTString styleName, DocumentProperties defaults, ParagraphAndRunStyle parentStyle) {
    String style = null;
    ParagraphAndRunStyle sf;
    if (styleName != null) {
      style = styleName.getVal();
      sf = defaults.getStyleFont(style);
      sf = ParagraphAndRunStyle.mergeStyles(sf, sf.getDefaultStyle());
      if (pa.getContextualSpacing() == null) {
        pa.setContextualSpacing(sf.getContextualSpacing());
      }
      if (pa.getParagraphControl() == null) {
        pa.setParagraphControl(sf.getWidowControl());
      }
    } else {
      style = parentStyle.getName();
      sf = parentStyle;
    }
    // Properties from the paragraph mark's rPr are merged over the style. The font built from them
    // serves as marker font, used for empty rows, tabs and numbering.
    RunRenderInformations paraRenderInfos = RunRenderInformations.getRenderInformations(paraRpr, defaults);
    paraRenderInfos = RunRenderInformations.mergeRenderInformations(paraRenderInfos, sf);
    pa.setFontRenderInfos(paraRenderInfos);
    pa.setStyle(sf, style, defaults);
    RenderFont rf = paraRenderInfos.createFont(defaults);
    // Alignment is only a default here. readParagraphRenderInformations applies a jc later and
    // overwrites it.
    if (sf.getHorAlign() != null) { // default as set in style, could be overwritten in the paragraph settings
      pa.setHorizontalAlign(sf.getHorAlign());
    }
    defaults.getLayouter(rf);
    pa.setMarkerRenderFont(rf);
    return sf;
  }

  /**
   * Copies the pPr settings onto pa and returns the paragraph's sectPr, or null when there is no
   * pPr or no sectPr. A null parentStyle falls back to the document's standard style, so comment
   * paragraphs read with null still get a style.
   */
  private static CTSectPr readParagraphRenderInformations(DocumentProperties documentProperties, XWPFParagraph paragraph, ParagraphData pa, ParagraphAndRunStyle parentStyle) {
    CTSectPr sectionPageProperties = null;
    CTP ctp = paragraph.getCTP();
    CTPPr ppr = ctp.getPPr();
    if (parentStyle == null) {
      parentStyle = documentProperties.getStandardStyleFont();
    }
    if (ppr != null) {
      CTShd shd = ppr.getShd();
      if (shd != null) {
        Color paraBg = Util.getColor(shd.getVal(), shd.getColor(), shd.getFill(), shd.getThemeFill(), documentProperties.getThemeColors());
        pa.setAreaBackground(paraBg);
      }
      // Set before readParagraphFontInformations, which then keeps this value and only takes the
      // style's setting when this is still null.
      Boolean contextSpacing = Util.getBooleanForOnOff(ppr.getContextualSpacing(), true);
      pa.setContextualSpacing(contextSpacing);
      sectionPageProperties = ppr.getSectPr();
      // From here on parentStyle is the style actually chosen for this paragraph, not the
      // caller's.
      parentStyle = readParagraphFontInformations(pa, ppr.getRPr(), ppr.getPStyle(), documentProperties, parentStyle);
      CTFramePr frmPr = ppr.getFramePr();
      if (frmPr != null) {
        // An explicit framePr is merged with the style's frame. Otherwise the style's frame, which
        // may be null, is used.
        pa.setTextFrame(TextFrame.merge(new TextFrame(frmPr), parentStyle.getTextFrame()));
      } else {
        pa.setTextFrame(parentStyle.getTextFrame());
      }
      pa.setBorder(Util.getBorders(ppr.getPBdr(), documentProperties.getThemeColors()));
      // Paragraph borders win; the style's borders apply only when the pPr yields none.
      if (pa.getBorder() == null) {
        pa.setBorder(parentStyle.getBorder());
      }
      if (ppr.isSetPageBreakBefore()) {
        pa.setPageBreakBefore(true);
      }
      // Runs after the style was applied, so an explicit widowControl overrides the style's value.
      if (ppr.isSetWidowControl()) {
        pa.setParagraphControl(Util.getBooleanForOnOff(ppr.getWidowControl(), false));
      }
      if (ppr.isSetKeepLines()) {
        pa.setKeepParagraphOnTheSamePage(true);
      }
      if (ppr.isSetKeepNext()) {
        pa.setKeepParagraphTogetherWithNextParagraph(true);
      }
      if (ppr.isSetSpacing()) {
        // Spacing set earlier on pa, else the style's paragraph spacing, is the base. The pPr
        // spacing values are laid over it.
        Spacing parentSpacing = pa.getSpacing() != null ? pa.getSpacing() : parentStyle.getParagraphSpacing(true);
        Spacing space = new Spacing(ppr.getSpacing(), parentSpacing);
        pa.setSpacing(space);
      }
      if (ppr.isSetNumPr() && ppr.getNumPr().getNumId() != null) { // without numId the style's numbering applies
        CTNumPr numPr = ppr.getNumPr();
        // A missing ilvl means level 0; for example numId 3 without ilvl sets numbering 3 at level
        // 0.
        BigInteger lvl = numPr.getIlvl() == null ? BigInteger.ZERO : numPr.getIlvl().getVal();
        BigInteger id = numPr.getNumId().getVal();
        pa.setNumbering(documentProperties, id.intValue(), lvl.intValue());
      }
      if (ppr.isSetInd()) {// indent
        pa.setIndent(Util.getIndent(ppr.getInd(), null));
      }
      if (ppr.isSetJc()) {// justification
        try {
          // An unknown jc value throws while reading. The alignment then stays as set from the
          // style.
          pa.setHorizontalAlign(ppr.getJc().getVal());
        } catch (XmlValueOutOfRangeException e) {
          // do nothing because this is a non-valid value.
        }
      } else if (pa.getHorizontalAlign() == null && parentStyle.getHorAlign() != null) {
        pa.setHorizontalAlign(parentStyle.getHorAlign());
      }

      if (ppr.isSetTabs()) { // tabulator information
        // Tab stops are measured with the marker font, so this must follow
        // readParagraphFontInformations.
        pa.setTabs(Util.getTabs(ppr.getTabs(), pa.getMarkerRenderFont()));
      }

    } else {
      // Without a pPr the parent style alone sets fonts and style; there is no section break.
      readParagraphFontInformations(pa, null, null, documentProperties, parentStyle);
    }
    return sectionPageProperties;
  }

  /**
   * Visits each direct child of the paragraph in document order and appends elements to pa.
   * itemCount starts as the number of children and is lowered only by a pPr. It reaches 0 only
   * when the pPr is the sole child, which marks an empty paragraph. Handlers receive the reduced
   * count: a pPr plus one run passes 1, and handleCTR uses that to add an empty row to a paragraph
   * holding only alternate content.
   */
  private static void readParagraphElements(DocumentProperties documentProperties, XWPFParagraph paragraph, ParagraphData pa) {
    CTP ctp = paragraph.getCTP();
    XmlCursor curs = ctp.newCursor();
    curs.selectPath("./*");
    int itemCount = curs.getSelectionCount();
    while (curs.toNextSelection()) {
      XmlObject paraSubObj = curs.getObject();
      if (paraSubObj instanceof CTPPr) {
        // Example: a paragraph holding only a pPr gives itemCount 1, decremented to 0, so an
        // EmptyRow is added.
        if (--itemCount == 0) {
          CTPPr ppr = (CTPPr) paraSubObj;
          if (ppr != null) {
            CTParaRPr rpr = ppr.getRPr();
            // Only this case decides canBeEmpty from the paragraph mark's rPr; handleCTR clears it
            // for runs with their own rPr.
            pa.setCanBeEmpty(rpr == null); // if the paragraph has no rpr, it can be empty
          }
          pa.addElement(new EmptyRow(pa.getMarkerRenderFont())); // text rows without text are supported by the viewer -> no type switch required
        }
        continue;
      }
      if (paraSubObj instanceof CTR) {
        handleCTR(documentProperties, (CTR) paraSubObj, pa, paragraph.getBody(), itemCount, null);
        continue;
      }
      if (paraSubObj instanceof CTSimpleField) {
        CTSimpleField field = (CTSimpleField) paraSubObj;
        // Every run of a simple field is tagged with the field instruction, so its text becomes
        // Field elements and is never merged.
        for (CTR innerRun : field.getRList()) {
          handleCTR(documentProperties, innerRun, pa, paragraph.getBody(), itemCount, field.getInstr());
        }
        continue;
      }
      if (paraSubObj instanceof CTOMath) {
        MathematicalFunction mf = new MathematicalFunction((CTOMath) paraSubObj, documentProperties);
        // Inline math the MathematicalFunction can handle adds its own elements. Anything else
        // adds a visible placeholder text.
        if (mf.canHandle()) {
          mf.handleContent(pa);
        } else {
          addNotSupportedElement(documentProperties, pa, "Math");
        }
        continue;
      }
      if (paraSubObj instanceof CTOMathPara) {
        if (Util.isDebugMode) {
          // Display math is only parsed in debug mode, and the object is discarded; the paragraph
          // always gets the placeholder.
          new MathematicalFunction((CTOMathPara) paraSubObj, documentProperties);
        }
        addNotSupportedElement(documentProperties, pa, "Math");
        continue;
      }
      // Proofing marks and range markers such as bookmarks carry no visible content.
      if (paraSubObj instanceof CTProofErrImpl || paraSubObj instanceof CTMarkupRange) {
        // do nothing
        continue;
      }
      if (paraSubObj instanceof CTHyperlink) {
        handleCTHyperlink(documentProperties, (CTHyperlink) paraSubObj, pa, paragraph.getBody(), itemCount);
        continue;
      }
      if (paraSubObj instanceof CTSmartTagRun) {
        handleSmartTag((CTSmartTagRun) paraSubObj, documentProperties, paragraph.getBody(), pa, itemCount);
        continue;
      }
      if (paraSubObj instanceof CTRunTrackChange) {
        CTRunTrackChange rtc = (CTRunTrackChange) paraSubObj;
        // Runs of a tracked change are rendered like plain runs, whatever the change type.
        for (CTR ctr : rtc.getRList()) {
          handleCTR(documentProperties, ctr, pa, paragraph.getBody(), itemCount, null);
        }
        continue;
      }
      if (paraSubObj instanceof CTSdtRun) {
        handleStructuredDocumentTag(documentProperties, (CTSdtRun) paraSubObj, pa, paragraph.getBody(), itemCount);
        continue;
      }
      // Unknown children are logged and skipped so one odd element does not stop the paragraph.
      Util.LOGGER.error("Unknown object: " + paraSubObj.getClass().getName());
    }
    curs.dispose();
    // Alternate content with no supported choice can leave the paragraph without elements; the
    // fallback row covers that.
    if (pa.getElementCount() == 0) {
      // always create an ParagraphElement or ParagraphCell to prevent an empty ParagraphData that has no work
      pa.addElement(new EmptyRow(pa.getMarkerRenderFont()));
    }
    // update the text after all ParagraphElement items are known
    pa.handleNumberingText(documentProperties);
  }

  /**
   * Reads the inline content of a content control. Nested controls recurse with the same paragraph
   * and item count, so their runs land in order in pa.
   */
  private static void handleStructuredDocumentTag(DocumentProperties documentProperties, CTSdtRun sdt, ParagraphData pa, IBody body, int itemCount) {
    CTSdtContentRun sdtcr = sdt.getSdtContent();
    XmlCursor cursor = sdtcr.newCursor();
    cursor.selectPath("./*");
    while (cursor.toNextSelection()) {
      XmlObject runObj = cursor.getObject();
      if (runObj instanceof CTR) {
        handleCTR(documentProperties, (CTR) runObj, pa, body, itemCount, null);
        continue;
      }
      if (runObj instanceof CTHyperlink) {
        handleCTHyperlink(documentProperties, (CTHyperlink) runObj, pa, body, itemCount);
        continue;
      }
      if (runObj instanceof CTSdtRun) {
        handleStructuredDocumentTag(documentProperties, (CTSdtRun) runObj, pa, body, itemCount);
        continue;
      }
      if (runObj instanceof CTMarkupRange) {// content control start/end link to comment
        continue;
      }
      Util.LOGGER.error("Unknown object: " + runObj.getClass().getName());
    }
    cursor.dispose();
  }

  /**
   * For each run, the type of its first fldChar, if any, is passed as the field function. Text in
   * such runs becomes Field elements; runs without fldChar add plain, mergeable text.
   */
  private static void handleCTHyperlink(DocumentProperties documentProperties, CTHyperlink hyper, ParagraphData pa, IBody body, int itemCount) {
    for (CTR ctr : hyper.getRList()) {
      List<CTFldChar> fldChar = ctr.getFldCharList();
      String func = fldChar.size() > 0 ? fldChar.get(0).getFldCharType().toString() : null;
      handleCTR(documentProperties, ctr, pa, body, itemCount, func);
    }
  }

  /**
   * Smart tags can nest, so this recurses; only runs inside them produce elements, other children
   * are logged.
   */
  private static void handleSmartTag(CTSmartTagRun str, DocumentProperties documentProperties, IBody body, ParagraphData pa, int itemCount) {
    XmlCursor cursor = str.newCursor();
    cursor.selectPath("./*");
    while (cursor.toNextSelection()) {
      XmlObject smartTagObj = cursor.getObject();
      if (smartTagObj instanceof CTSmartTagRun) {//recursive call
        handleSmartTag((CTSmartTagRun) smartTagObj, documentProperties, body, pa, itemCount);
        continue;
      }
      if (smartTagObj instanceof CTR) {
        handleCTR(documentProperties, (CTR) smartTagObj, pa, body, itemCount, null);
        continue;
      }
      Util.LOGGER.error("Unknown smart tag sub object: " + smartTagObj.getClass().getName());
    }
    cursor.dispose();
  }

  /**
   * Converts each child of one run into paragraph elements, taking font and colours from the run's
   * rPr merged over the paragraph style. function is non-null only for field or hyperlink-field
   * runs and wraps text in a Field. Children that match no branch below are skipped without a log
   * entry.
   */
  private static void handleCTR(DocumentProperties documentProperties, CTR ctr, ParagraphData pa, IBody body, int itemCount, String function) {
    XmlCursor cursor = ctr.newCursor();
    cursor.selectPath("./*");
    while (cursor.toNextSelection()) {
      XmlObject runObj = cursor.getObject();
      if (runObj instanceof CTText) {
        CTText tElement = (CTText) runObj;
        String text = tElement.getStringValue();
        // Example: " Hello " without xml:space is stored as "Hello". With space="preserve" the
        // blanks stay and the text goes through checkPreserveText.
        if (tElement.getSpace() != SpaceAttribute.Space.PRESERVE) { // Blanks at begin or end can be ignored, if it is not for preserved settings
          text = text.trim();
        } else if (tElement.isSetSpace()) {
          text = documentProperties.checkPreserveText(text);
        }
        TextRowElement tre = readRunRenderInfos(documentProperties, ctr.getRPr(), pa, text);
        if (function != null) {
          TextRowElement fld = new Field(function, documentProperties, tre);
          pa.addElement(fld);
        } else {
          // Plain text is first appended to the previous text element when textMerge allows it,
          // keeping the element list short.
          if (!textMerge(pa, text, tre)) {
            pa.addElement(tre);
          }
        }
        continue;
      }
      if (runObj instanceof CTRPr) {
        // A run carrying its own rPr marks the paragraph as not empty.
        pa.setCanBeEmpty(false);
        continue;
      }
      if (runObj instanceof CTFldChar) {
        RenderFont rf = createRunRenderFont(documentProperties, ctr.getRPr(), pa.getStyle());
        pa.addElement(new FieldPart((CTFldChar) runObj, rf));
        continue;
      }
      if (runObj instanceof CTBr) {
        RenderFont rf = createRunRenderFont(documentProperties, ctr.getRPr(), pa.getStyle());
        pa.addElement(new Break(((CTBr) runObj).getType(), rf));
        continue;
      }
      if (runObj instanceof CTMarkup) {
        // The referenced comment's paragraphs are converted now, so the reference element holds
        // finished ParagraphData.
        Comment comment = prepareComment(documentProperties, ((CTMarkup) runObj).getId());
        pa.addElement(new CommentReferenz(comment));
        continue;
      }
      if (runObj instanceof CTDrawing) {
        RenderFont rf = createRunRenderFont(documentProperties, ctr.getRPr(), pa.getStyle());
        pa.addElement(DrawingFactory.createDrawing((CTDrawing) runObj, documentProperties, body, rf));
        continue;
      }
      if (runObj instanceof CTObject) {
        pa.addElement(DrawingFactory.createDrawing((CTObject) runObj, body, documentProperties));
        continue;
      }
      if (runObj instanceof CTPicture) {
        pa.addElement(DrawingFactory.createDrawing((CTPicture) runObj, body, documentProperties));
        continue;
      }
      if (runObj instanceof CTFtnEdnRef) {
        CTFtnEdnRef fr = (CTFtnEdnRef) runObj;
        BigInteger id = fr.getId();
        Footnote footnote = documentProperties.getFootnoteData(id);
        // The text shown is the footnote's display id. An unknown id gives empty text, but the
        // reference element is still added with a null footnote.
        String footnoteText = footnote == null ? "" : String.valueOf(footnote.getFootnoteDisplayId());
        CTRPr ctrPr = ctr == null ? null : ctr.getRPr();
        TextRowElement tre = readRunRenderInfos(documentProperties, ctrPr, pa, footnoteText);
        FootnoteEndReference fer = new FootnoteEndReference(tre, footnote);
        pa.addElement(fer);
        continue;
      }
      if (runObj instanceof CTPTab) {
        CTPTab ptab = (CTPTab) runObj;
        Tab tab = new Tab(ptab.getAlignment(), ptab.getLeader(), ptab.getRelativeTo());
        // The dummy text only serves to get the run's font and colours for the tab.
        TextRowElement style = readRunRenderInfos(documentProperties, ctr.getRPr(), pa, "void");//"void" is a validString that is not displayed
        tab.setRenderData(style.getRenderFont(), style.getColor(), style.getBackgroundColor());
        pa.addElement(tab);
        continue;
      }
      if (runObj instanceof XmlAnyTypeImpl && "mc:AlternateContent".equals(runObj.getDomNode().getNodeName())) {
        // Only mc:Choice branches are examined. A choice whose first child is w:drawing is parsed
        // into a CTDrawing; other choices are logged and dropped.
        XmlObject[] alternates = NameSpaceHandler.examineNamespace("mc", "Choice", runObj);
        for (XmlObject xo : alternates) {
          String contentName = xo.getDomNode().getFirstChild().getNodeName();
          if ("w:drawing".equals(contentName)) {
            try {
              Node drawNode = xo.getDomNode().getFirstChild();
              RenderFont rf = createRunRenderFont(documentProperties, ctr.getRPr(), pa.getStyle());
              // The CTDrawing is parsed from the first child of the w:drawing node, not from the
              // node itself.
              CTDrawing draw = CTDrawing.Factory.parse(
                  drawNode.getFirstChild(), // workaround to fix the content
                  new XmlOptions(POIXMLTypeLoader.DEFAULT_XML_OPTIONS));
              pa.addElement(DrawingFactory.createDrawing(draw, documentProperties, body, rf));
            } catch (Exception ex) {
              // A choice that fails to parse or build is logged and skipped; the remaining choices
              // and children still run.
              Util.LOGGER.error(ex);
            }
          } else {
            Util.LOGGER.error("Alternate content name: " + contentName);
          }
        }
        // itemCount is 1 when this run is the paragraph's only non-pPr child. If nothing was
        // added, an empty row in the run's font keeps the paragraph's height.
        if (itemCount == 1 && pa.isEmpty()) {
          // always create an ParagraphElement or ParagraphCell to prevent an empty ParagraphData that has no work
          pa.addElement(new EmptyRow(createRunRenderFont(documentProperties, ctr.getRPr(), pa.getStyle())));
        }
        continue;
      }
      if (runObj instanceof CTEmpty) {
        String nodeName = runObj.getDomNode().getNodeName();
        if (nodeName.endsWith(":tab")) {
          // A plain w:tab has no alignment or leader and position 0, unlike the ptab above.
          Tab tab = new Tab(null, null, 0);
          TextRowElement style = readRunRenderInfos(documentProperties, ctr.getRPr(), pa, "void");//"void" is a validString that is not displayed
          tab.setRenderData(style.getRenderFont(), style.getColor(), style.getBackgroundColor());
          pa.addElement(tab);
          continue;
        }
        if (nodeName.endsWith(":cr")) {
          RenderFont rf = createRunRenderFont(documentProperties, ctr.getRPr(), pa.getStyle());
          // A carriage return becomes a break with no break type.
          pa.addElement(new Break(null, rf));
          continue;
        }
        // lastRenderedPageBreak is only a layout hint from the last save, so it is dropped without
        // a log entry.
        if (!nodeName.endsWith(":lastRenderedPageBreak")) {
          Util.LOGGER.error("Unknown empty: " + nodeName + " " + runObj.getClass().getName());
        }
        continue;
      }
      if (runObj instanceof CTSym) {
        CTSym sym = (CTSym) runObj;
        // The char attribute is hex text; for example "F041" parses to 0xF041, and the mask keeps
        // only the low 16 bits.
        String str = sym.xgetChar().getStringValue();
        // the character is given as a hexadecimal code
        char ch = (char) (Integer.parseInt(str, 16) & 0xFFFF);
        // Use now the selected font and find the right char
        TextRowElement tre = readRunRenderInfos(documentProperties, ctr.getRPr(), pa, new String(new char[]{ch}));
        RenderFont rf = tre.getRenderFont();
        String fontName = sym.getFont();
        // When the symbol names a font other than the run's, a copy of the run font with that name
        // is built. The character is then translated again for the symbol font.
        if (!fontName.equals(rf.getFontName())) {
          RenderFont newRf = new RenderFont(fontName, rf.getFontSize(), rf.getFontStyle(), rf.getUnderline(), rf.isStrikethrough(), rf.isInvisible(), rf.isSmallCaps(), rf.getSpacingValue(), rf.getTextScale(), rf.getVerticalOffset());
          newRf.setVerticalAlign(rf.getVerticalAlign());
          documentProperties.getLayouter(rf);
          tre = new TextRowElement(Util.translateSymbolFontCharacters(tre.getText(), newRf), newRf, tre.getColor(), tre.getBackgroundColor());
        }
        if (!textMerge(pa, tre.getText(), tre)) {
          pa.addElement(tre);
        }
        continue;
      }
    }
    cursor.dispose();
  }

  /**
   * Appends tre to the last element when that is a TextRowElement and the formats fit, returning
   * true. It returns false for an empty paragraph or a non-text last element, and the caller then
   * adds tre itself.
   */
  private static boolean textMerge(ParagraphData pa, String text, TextRowElement tre) {
    if (pa.getElements().isEmpty()) {
      return false;
    }
    ParagraphElement lastParagraphElement = pa.getElements().get(pa.getElements().size() - 1);
    if (lastParagraphElement instanceof TextRowElement) {
      TextRowElement lastElement = (TextRowElement) lastParagraphElement;
      // && binds tighter than ||. A single blank merges whenever the font names match, whatever
      // the colour. Any other text merges only when the font is equal and the colours are the same
      // Color instances, because == tests identity.
      if ((text.equals(" ") && lastElement.getRenderFont().getFontName().equals(tre.getRenderFont().getFontName())) // let bullets use the same font name
          || lastElement.getColor() == tre.getColor() && lastElement.getBackgroundColor() == tre.getBackgroundColor() &&
          lastElement.getRenderFont().equals(tre.getRenderFont())) {
        lastElement.merge(tre);
        return true;
      }
    }
    return false;
  }

  /**
   * Run-level properties are merged over the given style. A null rpr yields the style's values
   * only.
   */
  private static RunRenderInformations readRunRenderInfos(DocumentProperties documentProperties, @Nullable CTRPr rpr, ParagraphAndRunStyle sf) {
    RunRenderInformations runInfos = RunRenderInformations.getRenderInformations(rpr, documentProperties);
    return RunRenderInformations.mergeRenderInformations(runInfos, sf);
  }

  private static RenderFont createRunRenderFont(DocumentProperties documentProperties, @Nullable CTRPr rpr, ParagraphAndRunStyle sf) {
    RunRenderInformations runInfos = readRunRenderInfos(documentProperties, rpr, sf);
    return runInfos.createFont(documentProperties);
  }

  /**
   * Uppercasing happens before the symbol-font translation, so the translation sees the final
   * characters.
   */
  private static TextRowElement readRunRenderInfos(DocumentProperties documentProperties, CTRPr rpr, ParagraphData pa, String text) {
    RunRenderInformations runInfos = readRunRenderInfos(documentProperties, rpr, pa.getStyle());
    if (runInfos.isUppercase()) {
      text = text.toUpperCase();
    }
    RenderFont rf = runInfos.createFont(documentProperties);
    text = Util.translateSymbolFontCharacters(text, rf);
    return new TextRowElement(text, rf, runInfos.getFontColor(), runInfos.getFontBackgroundColor());
  }

  /**
   * Converts the comment's paragraphs into ParagraphData, as body paragraphs with null parent
   * style, so the standard style applies. The XWPF paragraphs are taken out of the comment as they
   * are read. Returns null for an unknown id, and the CommentReferenz then holds null.
   */
  private static Comment prepareComment(DocumentProperties documentProperties, BigInteger id) {
    Comment comment = documentProperties.getComment(id);
    if (comment != null) {
      ArrayList<XWPFParagraph> paras = comment.removeParagraphs();
      while (paras.size() > 0) {//this loop will clean all paragraphs to prevent reuse of POI based objects in the layout part
        XWPFParagraph paragraph = paras.remove(0);
        ParagraphData pa = readParagraph(documentProperties, paragraph, false, null);
        comment.addParaArea(pa);
      }
    }
    return comment;
  }

  /**
   * Null-safe colour comparison by value: two nulls count as equal, one null does not.
   */
  private static boolean equalColorSettings(Color a, Color b) {
    if (a == null && b == null) {
      return true;
    }
    if (a == null || b == null) {
      return false;
    }
    return a.equals(b);
  }

  /**
   * Merges each pair of neighbouring text elements with equal font and equal colour values. It
   * walks from the end so removing element i never shifts an index still to be visited. Example:
   * three equal texts A,B,C; i=2 merges C into B and removes it, then i=1 merges B into A, leaving
   * one element.
   */
  private static void mergeSimilarRuns(ParagraphData paragraphData) {
    for (int i = paragraphData.getElementCount() - 1; i >= 1; i--) {
      ParagraphElement prev = paragraphData.getElement(i - 1);
      ParagraphElement cur = paragraphData.getElement(i);
      if (prev.getElementType() == ParagraphElement.ParagraphElementType.Text && cur.getElementType() == ParagraphElement.ParagraphElementType.Text) {
        TextRowElement previous = (TextRowElement) prev;
        TextRowElement current = (TextRowElement) cur;
        if (previous.getRenderFont().equals(current.getRenderFont()) && equalColorSettings(previous.getColor(), current.getColor()) && equalColorSettings(previous.getBackgroundColor(), current.getBackgroundColor())) {
          ParagraphElement after = i < paragraphData.getElementCount() - 1 ? paragraphData.getElement(i + 1) : null;
          // after is the element that follows cur before any removal at this index. A comment
          // reference there stays tied to cur, so cur is kept separate.
          if (after instanceof CommentReferenz) {
            // the following comment reference belongs to the current text element, so it must not be merged
            continue;
          }
          previous.merge(current);
          paragraphData.removeElement(i);
        }
      }
    }
  }

  /**
   * Adds red text on yellow in the paragraph style's font, so unsupported content stays visible in
   * the output.
   */
  private static void addNotSupportedElement(DocumentProperties documentProperties, ParagraphData pa, String feature) {
    TextRowElement textElement = new TextRowElement("Currently not supported Feature " + feature,
        pa.getStyle().getTextRenderInformations().createFont(documentProperties), Color.RED, Color.YELLOW);
    pa.addElement(textElement);
  }

}
