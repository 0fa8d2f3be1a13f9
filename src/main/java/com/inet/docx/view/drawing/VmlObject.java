package com.inet.docx.view.drawing;

import com.inet.docx.document.DocumentProperties;
import com.inet.docx.document.elements.subelements.drawing.DrawingContent;

import org.apache.poi.xwpf.usermodel.IBody;
import org.apache.xmlbeans.XmlObject;

/**
 * Converts one VML element into the data of a drawing.
 */
public class VmlObject {

    /**
     * The VML elements, in the order they are processed.
     */
    public enum TYPE {
        SHAPETYPE, SHAPE, GROUP, RECT, OVAL, ROUNDRECT, IMAGE, LINE, ARC, CURVE, POLYLINE
    }

    private final XmlObject vml;

    public VmlObject( XmlObject vml ) {
        this.vml = vml;
    }

    /**
     * Adds the data of the element to the drawing content.
     *
     * @param dc the content to fill
     * @param part the part holding the element
     * @param documentProperties the document properties
     * @param groupContent the content of the enclosing group, or null
     */
    public void createVmlObject( DrawingContent dc, IBody part, DocumentProperties documentProperties, DrawingContent groupContent ) {
        throw new UnsupportedOperationException();
    }
}
