/*
 * Wraps the parsed data model of a diagram so it can act as a RelationObject. The XML is parsed
 * once in the constructor and kept. getDrawingRelationId finds the relation to the separately
 * stored drawing of the diagram. getDisplayElements contributes nothing itself.
 */
package com.inet.docx.xwpf.usermodel;

import com.inet.docx.document.RelationObject;
import com.inet.docx.view.drawing.DrawingElement;
import com.inet.docx.xwpf.XWPFUtilities;

import java.util.Collection;
import java.util.Collections;

import javax.xml.namespace.QName;

import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.xmlbeans.XmlCursor;
import org.openxmlformats.schemas.drawingml.x2006.diagram.CTDataModel;
import org.openxmlformats.schemas.drawingml.x2006.diagram.DataModelDocument;

/**
 * The data part of a SmartArt diagram.
 */
public class XWPFDiagramData implements RelationObject
{
    private final PackagePart part;
    private final CTDataModel xml;

    public XWPFDiagramData( PackagePart part )
    {
        this.part = part;
        // Parsing happens eagerly, so an unreadable part fails here with POIXMLException, not on
        // later access.
        xml = XWPFUtilities.parse( part, DataModelDocument.Factory ).getDataModel();
    }

    /**
     * @return the parsed dgm:dataModel
     */
    public CTDataModel getXml()
    {
        return xml;
    }

    public PackagePart getPart()
    {
        return part;
    }

    /**
     * @return the relation id (from the main document) of the drawing part that shows this diagram,
     *         named by dsp:dataModelExt; null if there is none
     */
    public String getDrawingRelationId()
    {
        XmlCursor cursor = xml.newCursor();
        // The path declares its own prefix and searches all descendants; only the first match is
        // read.
        cursor.selectPath( "declare namespace dsp='http://schemas.microsoft.com/office/drawing/2008/diagram' .//dsp:dataModelExt" );
        // relId is read as an unqualified attribute; without a match the result is null.
        String relId = cursor.toNextSelection() ? cursor.getAttributeText( new QName( "relId" ) ) : null;
        // The cursor is released by hand here instead of with try-with-resources.
        cursor.dispose();
        return relId;
    }

    /**
     * @return nothing: the data part holds no geometry, its drawing part (see getDrawingRelationId) draws it
     */
    @Override
    public Collection<? extends DrawingElement> getDisplayElements()
    {
        return Collections.emptyList();
    }
}
