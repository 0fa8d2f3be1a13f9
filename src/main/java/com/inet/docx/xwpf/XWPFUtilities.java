/*
 * Adapts POI's XML objects into usermodel body elements and parses package parts. getBodyElements
 * walks the direct children of an XML element with an XmlBeans cursor. It maps paragraphs, tables
 * and block content controls to POI elements, reusing those the body already holds. It works
 * together with XWPFSDTimpl, whose constructor calls it again with flatten set, so nested content
 * controls are resolved recursively. parse reads a part's stream through a generated XmlBeans
 * factory and reports read failures as POIXMLException.
 */
package com.inet.docx.xwpf;

import com.inet.docx.xwpf.usermodel.XWPFSDTimpl;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ooxml.POIXMLException;
import org.apache.poi.ooxml.POIXMLTypeLoader;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.xwpf.usermodel.IBody;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFHeaderFooter;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.schema.AbstractDocumentFactory;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSdtBlock;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTbl;

/**
 * Helpers for POI's usermodel.
 */
public class XWPFUtilities
{
    /**
     * @param headerFooter the header or footer
     * @return its body elements in document order, block content controls included
     */
    public static List<IBodyElement> getBodyElements( XWPFHeaderFooter headerFooter )
    {
        // flatten is false here, so top-level content controls stay as XWPFSDTimpl objects in the
        // list rather than being replaced by their content.
        return getBodyElements( headerFooter._getHdrFtr(), headerFooter, false );
    }

    /**
     * Collects the paragraphs, tables and block content controls among the children of an element in document
     * order. Paragraphs and tables that the body already knows are reused, the others are created.
     * @param container the element, e.g. w:hdr or w:sdtContent
     * @param body the body the elements belong to
     * @param flatten true: the body elements of a content control in its place instead of the control
     * @return the body elements
     */
    public static List<IBodyElement> getBodyElements( XmlObject container, IBody body, boolean flatten )
    {
        List<IBodyElement> elements = new ArrayList<IBodyElement>();
        // Try-with-resources closes the cursor even when element creation throws.
        try( XmlCursor cursor = container.newCursor() )
        {
            // Selects only the direct children, so paragraphs nested in tables or content controls
            // are not listed here; other child kinds are passed over by the checks below.
            cursor.selectPath( "./*" );
            while( cursor.toNextSelection() )
            {
                XmlObject obj = cursor.getObject();
                if( obj instanceof CTP )
                {
                    // Reusing the body's own paragraph keeps one object per CTP, so the returned
                    // element is the same one the body's lists contain. Otherwise a new wrapper is
                    // created that the body does not track.
                    XWPFParagraph para = body.getParagraph( (CTP)obj );
                    elements.add( para != null ? para : new XWPFParagraph( (CTP)obj, body ) );
                }
                else if( obj instanceof CTTbl )
                {
                    XWPFTable table = body.getTable( (CTTbl)obj );
                    elements.add( table != null ? table : new XWPFTable( (CTTbl)obj, body ) );
                }
                else if( obj instanceof CTSdtBlock )
                {
                    // Building the control already collects its content, flattened, through the
                    // same method.
                    XWPFSDTimpl sdt = new XWPFSDTimpl( (CTSdtBlock)obj, body );
                    if( flatten )
                    {
                        elements.addAll( sdt.getBodyElements() );
                    }
                    else
                    {
                        elements.add( sdt );
                    }
                }
            }
        }
        return elements;
    }

    /**
     * Parses the XML of a part.
     * @param part the part
     * @param factory the factory of the document type, e.g. SettingsDocument.Factory
     * @return the parsed document
     * @throws POIXMLException if the part can't be read
     */
    public static <T> T parse( PackagePart part, AbstractDocumentFactory<T> factory )
    {
        try( InputStream is = part.getInputStream() )
        {
            return factory.parse( is, POIXMLTypeLoader.DEFAULT_XML_OPTIONS );
        }
        catch( IOException | XmlException ex )
        {
            // Both read and XML errors are reported as the unchecked POIXMLException, carrying the
            // part name and the cause.
            throw new POIXMLException( "Unable to read " + part.getPartName(), ex );
        }
    }
}
