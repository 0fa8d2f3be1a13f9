package com.inet.docx.xwpf.usermodel;

import com.inet.docx.document.RelationObject;
import com.inet.docx.view.drawing.DrawingElement;

import java.util.Collection;

import org.apache.poi.openxml4j.opc.PackagePart;

/**
 * A SmartArt part of the document.
 */
public class XWPFDiagramDrawing implements RelationObject
{
    public XWPFDiagramDrawing( PackagePart part )
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public Collection<? extends DrawingElement> getDisplayElements()
    {
        throw new UnsupportedOperationException();
    }
}
