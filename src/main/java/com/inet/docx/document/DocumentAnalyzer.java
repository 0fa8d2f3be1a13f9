/*
 * Converts a parsed Word document into rendered pages. Header and footer parts are converted to
 * DocumentElement lists first, then the body. Embedded pictures from each part are decoded into an
 * image cache held by DocumentProperties. The body is cut into sections at paragraphs that carry
 * page properties, and DocumentLayouter splits those sections into RenderPage objects. All of this
 * runs in the constructor, which owns one DocumentProperties instance that every step reads and
 * writes and that is closed once layout is done.
 */
package com.inet.docx.document;

import com.inet.docx.document.elements.DocumentElement;
import com.inet.docx.document.elements.subelements.EmptyRow;
import com.inet.docx.document.elements.subelements.FieldPart;
import com.inet.docx.document.elements.subelements.ParagraphElement;
import com.inet.docx.document.elements.subelements.drawing.Anchor;
import com.inet.docx.document.paragraph.ParagraphData;
import com.inet.docx.document.paragraph.ParagraphFactory;
import com.inet.docx.document.table.TableData;
import com.inet.docx.document.table.TableFactory;
import com.inet.docx.document.utilities.Util;
import com.inet.docx.layout.DocumentLayouter;
import com.inet.docx.view.PageProperties;
import com.inet.docx.view.RenderPage;
import com.inet.docx.xwpf.XWPFDocumentOwnImpl;
import com.inet.docx.xwpf.XWPFUtilities;
import com.inet.docx.xwpf.usermodel.XWPFSDTimpl;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.poi.hemf.usermodel.HemfPicture;
import org.apache.poi.ooxml.POIXMLDocumentPart;
import org.apache.poi.openxml4j.opc.PackagePartName;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.ISDTContent;
import org.apache.poi.xwpf.usermodel.XWPFHeader;
import org.apache.poi.xwpf.usermodel.XWPFHeaderFooter;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFPictureData;
import org.apache.poi.xwpf.usermodel.XWPFSDT;
import org.apache.poi.xwpf.usermodel.XWPFSDTContent;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.openxmlformats.schemas.officeDocument.x2006.sharedTypes.STXAlign;
import org.openxmlformats.schemas.officeDocument.x2006.sharedTypes.STYAlign;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSdtContentRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSdtRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblPPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STFldCharType;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STHAnchor;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STVAnchor;

public class DocumentAnalyzer {

  /**
   * Shared conversion state for the document (current part name, images, headers and footers); it
   * is closed before the constructor returns.
   */
  private DocumentProperties documentProperties;

  /**
   * Layout result, filled once by the constructor and handed out as is by getPages.
   */
  private List<RenderPage> pages;

  public DocumentAnalyzer(XWPFDocumentOwnImpl doc) {
    documentProperties = new DocumentProperties(doc);
    List<Section> sections = readSections(doc);
    // Sections are fully built, header and footer data included, before splitPages runs; close
    // comes only after layout because layout is passed documentProperties.
    pages = DocumentLayouter.splitPages(sections, documentProperties);
    documentProperties.close();
  }

  private List<Section> readSections(XWPFDocumentOwnImpl doc) {
    // Headers and footers are converted and registered with documentProperties before the body is
    // read.
    for (String key : doc.getHeaderFooterKeys()) {
      XWPFHeaderFooter hfValue = doc.getHeaderFooter(key);
      addImagesToCache(hfValue);
      // fetchData stores this owner part name as the current part name while these elements are
      // converted.
      List<DocumentElement> elements = fetchData(XWPFUtilities.getBodyElements(hfValue), hfValue.getOwner().getPackagePart().getPartName());
      for (DocumentElement ele : elements) {
        if (ele instanceof ParagraphData) {
          // collect all field parts
          while (((ParagraphData)ele).handleFields(documentProperties) != null) {
            // nothing to do here
          }
        }
      }
      // The instanceof test decides whether the elements are stored as header or footer under the
      // key used to look the part up.
      documentProperties.addHeaderFooter(hfValue instanceof XWPFHeader, key, elements);
    }
    addImagesToCache(doc);
    List<DocumentElement> docElements = fetchData(doc.getBodyElements(), doc.getPackagePart().getPartName());
    return extractParts(docElements, documentProperties.getDefaultDocumentPageProperties());
  }

  private void addImagesToCache(POIXMLDocumentPart documentPart) {
    // Only relations whose target is picture data are cached. The key joins the relationship id
    // with the source part name because OPC relationship ids are unique only within one part, so
    // rId1 of a header and rId1 of the body stay apart. Both the decoded image and the raw bytes
    // are stored, and the image may be a placeholder or null.
    for (POIXMLDocumentPart.RelationPart relation : documentPart.getRelationParts()) {
      POIXMLDocumentPart internDocPart = relation.getDocumentPart();
      if(internDocPart instanceof XWPFPictureData) {
        String id = relation.getRelationship().getId() + "_" + relation.getRelationship().getSource().getPartName();
        XWPFPictureData pictureData = (XWPFPictureData)internDocPart;
        byte[] data = pictureData.getData();
        documentProperties.putImageData(id, getImage(pictureData), data);
      }
    }
  }

  /**
   * EMF is rendered with HemfPicture and the listed raster formats go through ImageIO; any type
   * still without an image gets one more ImageIO attempt. When an error text was recorded, the
   * result becomes a 350x350 yellow image with the message in red, even if the retry succeeded.
   * Null comes back for null data, a null type enum, or when ImageIO finds no reader without
   * throwing.
   */
  public BufferedImage getImage(XWPFPictureData picData) {
    if (picData == null) {
      Util.LOGGER.warn("Docx Document has no Image data available!");
      return null;
    }
    if (picData.getPictureTypeEnum() == null) {
      Util.LOGGER.warn("Unknown image type in docx document");
      return null;
    }
    String error = null;
    BufferedImage image = null;
    switch (picData.getPictureTypeEnum()) {
      case EMF:
        try {
          HemfPicture imageEmf = new HemfPicture(new ByteArrayInputStream(picData.getData()));
          // The EMF's own size sets the target; the int casts truncate fractions, and a zero size
          // makes the BufferedImage constructor throw, which the catch turns into an error image.
          Rectangle2D rect = new Rectangle2D.Double(0, 0, imageEmf.getSize().getWidth(), imageEmf.getSize().getHeight());
          image = new BufferedImage((int)rect.getWidth(), (int)rect.getHeight(), BufferedImage.TYPE_INT_ARGB);
          imageEmf.draw(image.createGraphics(), rect);
        } catch (Exception e) {
          Util.LOGGER.error(e);
          error = e.getClass().getSimpleName() + ": " + e.getMessage();
        }
        break;
      case JPEG:
      case PNG:
      case GIF:
      case TIFF:
      case BMP:
        try {
          image = ImageIO.read(new ByteArrayInputStream(picData.getData()));
        } catch (IOException e) {
          Util.LOGGER.error(e);
          error = e.getClass().getSimpleName() + ": " + e.getMessage();
        }
        break;
      case WMF:
        // These formats have no decoder here; the error text stays set even if the fallback read
        // below produces an image.
        error = "Unsupported Image Type WMF";
        break;
      case PICT:
        error = "Unsupported Image Type PICT";
        break;
      case DIB:
        error = "Unsupported Image Type DIB";
        break;
      case EPS:
        error = "Unsupported Image Type EPS";
        break;
      case WPG:
        error = "Unsupported Image Type WPG";
        break;
    }
    if (image == null) {
      try {
        // last attempt: let ImageIO try to read any other format
        image = ImageIO.read(new ByteArrayInputStream(picData.getData()));
      } catch (Exception e) {
        // Only an exception sets this message; a null result from ImageIO leaves error as it was.
        error = "Unknow image type in docx for " + picData.getPictureType() + " " + e;
      }
    }

    if (error != null) {
      Util.LOGGER.warn(error);
      int errorImageSize = 350;
      image = new BufferedImage(errorImageSize, errorImageSize, BufferedImage.TYPE_4BYTE_ABGR);
      Graphics g = image.getGraphics();
      g.setColor(Color.YELLOW);
      g.fillRect(0, 0, errorImageSize, errorImageSize);
      g.setColor(Color.RED);
      g.setFont(new Font("Arial", Font.BOLD, 20));
      g.drawString(error != null ? error : "Unsupported Image Type " + picData.getPictureType(), 10, 20);
    }
    return image;
  }

  public List<RenderPage> getPages() {
    return pages;
  }

  /**
   * The first pass records each paragraph whose handleFields loop yields a FieldPart, stopping
   * that paragraph's loop at the first one. The second pass pairs the last BEGIN paragraph with
   * the first END paragraph. For [P1 BEGIN, P2 BEGIN, P3 END, P4 END], P2 and P3 are handled
   * before P1 and P4, so nested fields are stripped from the inside out.
   */
  public static void handleGroups(List<DocumentElement> elements, List<ParagraphData> metaParagraphs, DocumentProperties documentProperties) {
    // collect all field parts
    for (DocumentElement element : elements) {
      Object result;
      if (element instanceof ParagraphData) {
        ParagraphData pd = (ParagraphData)element;
        while ((result = pd.handleFields(documentProperties)) != null) {
          if (result instanceof FieldPart) {
            metaParagraphs.add(pd);
            break;
          }
        }
      }
    }

    while (metaParagraphs.size() > 0) {
      ParagraphData startPara = find(metaParagraphs, STFldCharType.BEGIN);
      ParagraphData endPara = find(metaParagraphs, STFldCharType.END);
      // When one side is missing, the remaining entries stay in metaParagraphs for a later call to
      // pair.
      if (startPara == null || endPara == null) {
        return;
      }
      // If both markers sit in one paragraph, start and end are the same object and the second
      // remove has nothing left to take.
      metaParagraphs.remove(startPara);
      metaParagraphs.remove(endPara);

      // StartParagraph
      handleStartParagraph(startPara);

      handleEndParagraph(endPara);

    }
  }

  /**
   * Part of handleGroups
   * @param startPara
   */
  private static ParagraphElement handleStartParagraph(ParagraphData startPara) {
    // Expects startPara to contain a BEGIN part; the returned typeElement is the element just
    // after BEGIN that was removed, or null.
    ParagraphElement typeElement = null;
    ParagraphElement peBegin = find(startPara, STFldCharType.BEGIN);
    ParagraphElement peSeparate = find(startPara, STFldCharType.SEPARATE);
    int beginIndex = startPara.getElements().indexOf(peBegin);
    if (peSeparate != null) {
      // We have several ParagraphElements between BEGIN and SEPARATE
      int separateIndex = startPara.getElements().indexOf(peSeparate);
      int index = separateIndex - 1;
      // Walking backwards from separateIndex - 1 down to beginIndex + 1 removes every element
      // strictly between BEGIN and SEPARATE, and removals never shift an index still to be
      // visited.
      while (index > beginIndex) {
        typeElement = startPara.getElements().get(index--);
        startPara.removeElement(typeElement);
      }
      startPara.removeElement(peSeparate);
    } else {
      // Only one element after BEGIN is removed, and only when at least two follow it: with 5
      // elements and BEGIN at 2 the element at 3 goes, with BEGIN at 3 nothing does.
      if (beginIndex < startPara.getElements().size() - 2) {
        typeElement = startPara.getElements().get(beginIndex + 1);
        startPara.removeElement(typeElement);
      }
    }
    // BEGIN is removed last, after the indices above were taken from its position.
    startPara.removeElement(peBegin);
    return typeElement;
  }

  private static void handleEndParagraph(ParagraphData endPara) {
    // startPara contains the BEGIN and the 0-n typeElements
    // so we just need to remove the END
    FieldPart pe = find(endPara, STFldCharType.END);
    endPara.removeElement(pe);
    // A paragraph left with no elements gets an EmptyRow using the removed END part's render font,
    // so it still holds an element.
    if (endPara.getElements().size() == 0) {
        endPara.addElement(new EmptyRow(pe.getRenderFont()));
    }
  }

  /**
   * Returns the last paragraph containing BEGIN but the first containing END, giving the innermost
   * pair when fields nest; null when no paragraph matches.
   */
  private static ParagraphData find(List<ParagraphData> metaParagraphs, STFldCharType.Enum toFind) {
    ParagraphData found = null;
    for (ParagraphData pd : metaParagraphs) {
      if (find(pd, toFind) != null) {
        if (toFind == STFldCharType.END) {
          return pd;
        }
        found = pd;
      }
    }
    return found;
  }

  /**
   * Returns the first FieldPart whose type marker equals toFind; other paragraph elements are
   * ignored.
   */
  private static FieldPart find(ParagraphData paragraph, STFldCharType.Enum toFind) {
    for (ParagraphElement pe : paragraph.getElements()) {
      if (pe instanceof FieldPart) {
        if (toFind.equals(((FieldPart)pe).getTypeMarker())) {
          return (FieldPart)pe;
        }
      }
    }
    return null;
  }

  /**
   * Builds one axis of a floating table's position from tblpPr. The vertical axis reads
   * vertAnchor, tblpYSpec and tblpY, and the horizontal axis reads horzAnchor, tblpXSpec and
   * tblpX. A missing anchor defaults to "page", and a missing alignment defaults to "top" or
   * "left".
   */
  private Anchor analyseOffset(CTTblPPr tppr, boolean vertical) {
    String reference;
    String anchorAlign;
    int offSet;
    if (vertical) {
      STVAnchor.Enum vAnch = tppr.getVertAnchor();
      reference = vAnch != null ? vAnch.toString() : "page";
      STYAlign.Enum vAlign = tppr.getTblpYSpec();
      anchorAlign = vAlign != null ? vAlign.toString() : "top";
      offSet = Util.getInt(tppr.getTblpY());
    } else {
      STHAnchor.Enum hAnch = tppr.getHorzAnchor();
      reference = hAnch != null ? hAnch.toString() : "page";
      STXAlign.Enum hAlign = tppr.getTblpXSpec();
      anchorAlign = hAlign != null ? hAlign.toString() : "left";
      offSet = Util.getInt(tppr.getTblpX());
    }
    return new Anchor(reference, anchorAlign, offSet, false, vertical);
  }

  private List<XWPFTableRow> getTableRowsFromSdt(List<CTSdtRow> sdtRows, XWPFTable table) {
    List<XWPFTableRow> rows = new ArrayList<>();
    for (int rowNumber = 0; rowNumber < sdtRows.size(); rowNumber++) {
      CTSdtContentRow xmlRow = sdtRows.get(rowNumber).getSdtContent();
      XmlCursor cursor = xmlRow.newCursor();
      cursor.selectPath("./*");
      while (cursor.toNextSelection()) {
        XmlObject o = cursor.getObject();
        if (o instanceof CTRow) {
          rows.add(new XWPFTableRow((CTRow)o, table));
        } else {
          Util.LOGGER.error("No table row: " + o);
        }
      }
      // One cursor is created per sdt row and disposed once its children are read.
      cursor.dispose();
    }
    return rows;
  }

  private List<DocumentElement> fetchData(List<IBodyElement> elements, PackagePartName partName) {
    // Set before conversion so everything read in convertElements is tied to the part these
    // elements come from.
    documentProperties.setCurrentPartName(partName.toString());
    List<DocumentElement> mainDocumentElements = new ArrayList<>();
    convertElements(elements, mainDocumentElements);
    return mainDocumentElements;
  }

  /**
   * Converted the given elements and adds their conversion to the mainDocumentElements
   *
   * @param elements the source document elements which may be word document elements
   * @param mainDocumentElements all DocumentElements to be used by the ParagraphRender to render
   */
  protected void convertElements(List<? extends Object> elements, List<DocumentElement> mainDocumentElements) {
    for (Object bodyElement : elements) {
      if (bodyElement instanceof XWPFParagraph) {
        ParagraphData pa = ParagraphFactory.readParagraph(documentProperties, (XWPFParagraph)bodyElement, true, documentProperties.getStandardStyleFont());
        if (mainDocumentElements.size() > 0) {
          DocumentElement lastElement = mainDocumentElements.get(mainDocumentElements.size()-1);
          if (lastElement instanceof ParagraphData) {
            ParagraphData paraBefore = (ParagraphData)lastElement;
            // When the new paragraph asks for contextual spacing and shares its style name with
            // the directly preceding paragraph, it takes getContextBefore and the previous one
            // takes getContextAfter. Only the last element is checked, so a table in between
            // breaks the chain.
            if (Boolean.TRUE.equals(pa.getContextualSpacing()) && pa.getStyleName().equals(paraBefore.getStyleName())) {
              pa.setSpacing(pa.getSpacing().getContextBefore());
              paraBefore.setSpacing(paraBefore.getSpacing().getContextAfter());
            }
          }
        }
        mainDocumentElements.add(pa);
      } else if (bodyElement instanceof XWPFTable) {
        XWPFTable table = (XWPFTable)bodyElement;
        // Rows held in content controls inside the table are passed to TableFactory along with the
        // table.
        TableData tableData = TableFactory.readTable(table, documentProperties, getTableRowsFromSdt(table.getCTTbl().getSdtList(), table));
        // tblpPr marks a floating table in WordprocessingML; without it no anchors are set.
        CTTblPPr tppr = table.getCTTbl().getTblPr() != null ? table.getCTTbl().getTblPr().getTblpPr() : null;
        if (tppr != null) {
          tableData.setAnchors(analyseOffset(tppr, false), analyseOffset(tppr, true));
        }
        mainDocumentElements.add(tableData);
      } else if (bodyElement instanceof XWPFSDTimpl) {
        // These SDT children are expanded in place. Tables go back through this method, and every
        // other child is cast to XWPFParagraph and read with false and no default font, skipping
        // the contextual-spacing check.
        XWPFSDTimpl contentTable = (XWPFSDTimpl)bodyElement;

        List<IBodyElement> contentListe = contentTable.getBodyElements();
        for (IBodyElement contentEle : contentListe) {
          if (contentEle instanceof XWPFTable) {
            // a table is read as in the body
            convertElements(Collections.singletonList(contentEle), mainDocumentElements);
            continue;
          }
          ParagraphData pa = ParagraphFactory.readParagraph(documentProperties, (XWPFParagraph)contentEle, false, null);
          mainDocumentElements.add(pa);
        }
      } else if (bodyElement instanceof XWPFSDT) {
        XWPFSDT sdtElement = (XWPFSDT)bodyElement;
        ISDTContent content = sdtElement.getContent();
        if (content instanceof XWPFSDTContent) {
          // The reflected child list is converted recursively into the same output list,
          // flattening the nesting.
          List<Object> contentElements = getSDTContent((XWPFSDTContent)content);
          convertElements(contentElements, mainDocumentElements);
        }
      } else {
        // Anything else is logged and left out of the output.
        Util.LOGGER.info("######### " + bodyElement + " #########");
      }
    }
  }

  /**
   * Reads the private bodyElements field by reflection. It returns null for null input, when the
   * field holds no List, or when reflection fails, logging in the last two cases. The cast to
   * List<Object> is unchecked.
   */
  private List<Object> getSDTContent(XWPFSDTContent source) {
    // the body elements of the SDT content are not accessible through the POI API, so use reflection
    if (source == null) {
      return null;
    }
    Object content;
    try {
      Field contentAccess = source.getClass().getDeclaredField("bodyElements");
      contentAccess.setAccessible(true);
      content = contentAccess.get(source);
      if (content instanceof List) {
        return (List<Object>)content;
      }
      Util.LOGGER.error("Cannot access SDT sub structures of the document since the POI parser API has been changed");
    } catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
      Util.LOGGER.error("Cannot access SDT sub structures of the document: " + e.getMessage());
      Util.LOGGER.debug(e);
    }
    return null;
  }

  /**
   * A paragraph with page properties ends the current section, and those properties belong to the
   * section it ends, as with section properties in WordprocessingML. For [P1, P2 with properties,
   * P3] the result is [P1, P2] with P2's properties and [P3] with a clone of the defaults.
   * metaParagraphs is shared by all sections, so a field begun in one section can be paired in a
   * later one.
   */
  private List<Section> extractParts(List<DocumentElement> elements, PageProperties defaultDocPageProps) {
    List<Section> sections = new ArrayList<>();
    List<DocumentElement> sectionElements = new ArrayList<>();
    PageProperties prevPageProps = null;
    List<ParagraphData> metaParagraphs = new ArrayList<>();
    for (DocumentElement element : elements) {
      if (element instanceof ParagraphData) {
        ParagraphData paragraph = (ParagraphData)element;
        PageProperties newSectionProperties = paragraph.getPageProperties();
        if (newSectionProperties != null) {
          // Each new section's properties go to the previous section's mergeHeaderAndFooterData,
          // chaining header and footer data from section to section.
          if (prevPageProps != null) {
            prevPageProps.mergeHeaderAndFooterData(newSectionProperties);
          }
          // An empty break paragraph is dropped instead of kept in the section.
          if (!element.isEmpty()) {
            sectionElements.add(element);
          }
          prevPageProps = newSectionProperties;
          // Field markers are stripped before the Section is created from this element list.
          handleGroups(sectionElements, metaParagraphs, documentProperties);
          sections.add(new Section(newSectionProperties, sectionElements));
          sectionElements = new ArrayList<>();
          continue;
        }
      }
      sectionElements.add(element);
    }
    // When the body ends on a break paragraph no extra section is added, while an empty body still
    // yields one section without elements.
    if (sectionElements.size() > 0 || sections.isEmpty()) {
      // Elements after the last section break, or an empty body, form a final section based on a
      // clone of the document defaults, so the default object itself is not handed to a section.
      PageProperties newSectionProperties = defaultDocPageProps.clone();
      if (prevPageProps != null) {
        prevPageProps.mergeHeaderAndFooterData(newSectionProperties);
      }
      handleGroups(sectionElements, metaParagraphs, documentProperties);
      sections.add(new Section(newSectionProperties, sectionElements));
    }
    // Paragraphs still here had a BEGIN or END that never found its partner in any section.
    if (metaParagraphs.size() > 0) {
      Util.LOGGER.error(metaParagraphs.size() + " unreferenced field parts!");
    }
    return sections;
  }
}
