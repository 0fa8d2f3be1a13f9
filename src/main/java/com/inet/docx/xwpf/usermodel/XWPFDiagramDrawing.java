/*
 * Turns the stored drawing of a diagram into drawing elements. The XML is parsed once in the
 * constructor. setLayout must be called before getDisplayElements whenever the drawing has shapes,
 * since the bounds it supplies are read there. getDisplayElements creates one simple shape per
 * dsp:sp using the document properties for theme and fonts. It then wraps them in a group whose
 * box covers the frame and the shapes' extent, and sets that box back to the frame's size.
 */
package com.inet.docx.xwpf.usermodel;

import com.inet.docx.document.DocumentProperties;
import com.inet.docx.document.RelationObject;
import com.inet.docx.view.drawing.DrawingElement;
import com.inet.docx.view.drawing.DrawingFactory;
import com.inet.docx.view.drawing.DrawingReflection;
import com.inet.docx.view.drawing.ShapeGroup;
import com.inet.docx.xwpf.XWPFUtilities;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.poi.openxml4j.opc.PackagePart;

import com.microsoft.schemas.office.drawing.x2008.diagram.CTDrawing;
import com.microsoft.schemas.office.drawing.x2008.diagram.CTShape;
import com.microsoft.schemas.office.drawing.x2008.diagram.DrawingDocument;

/**
 * The pre-rendered drawing part of a SmartArt diagram.
 */
public class XWPFDiagramDrawing implements RelationObject
{
    private final PackagePart part;
    private final CTDrawing xml;
    /**
     * Null until setLayout; passed unchanged to shape creation.
     */
    private DocumentProperties documentProperties;
    /**
     * Null until setLayout; getDisplayElements reads it only when there is at least one shape.
     */
    private Rectangle2D bounds;

    public XWPFDiagramDrawing( PackagePart part )
    {
        this.part = part;
        xml = XWPFUtilities.parse( part, DrawingDocument.Factory ).getDrawing();
    }

    /**
     * @return the parsed dsp:drawing
     */
    public CTDrawing getXml()
    {
        return xml;
    }

    public PackagePart getPart()
    {
        return part;
    }

    /**
     * Sets what the next getDisplayElements lays out for.
     *
     * @param documentProperties the document, for the theme and the fonts
     * @param bounds the bounds of the diagram's frame in twips
     */
    public void setLayout( DocumentProperties documentProperties, Rectangle2D bounds )
    {
        this.documentProperties = documentProperties;
        this.bounds = bounds;
    }

    /**
     * @return the shapes (dsp:sp) in a group of the frame's bounds; the shapes are placed in the frame,
     *         and those reaching out of it are scaled into it
     */
    @Override
    public Collection<? extends DrawingElement> getDisplayElements()
    {
        List<DrawingElement> shapes = new ArrayList<>();
        for( CTShape sp : xml.getSpTree().getSpList() )
        {
            shapes.add( DrawingFactory.createSimpleShape( sp.getSpPr(), sp.getStyle(), sp.getTxBody(), documentProperties ) );
        }
        // With no shapes the empty list is returned and bounds is never touched.
        if( shapes.isEmpty() )
        {
            return shapes;
        }
        Rectangle2D extent = DrawingFactory.calculateBounds( shapes );
        // The group box starts at the frame's origin and is widened or heightened only as far as
        // the shapes reach past it. Example: a frame at x 100 with width 500 and shapes reaching
        // maxX 800 gives a group width of 700. A frame that already contains all shapes keeps its
        // own size.
        ShapeGroup group = new ShapeGroup( shapes, new Rectangle2D.Double( bounds.getX(), bounds.getY(), Math.max( bounds.getWidth(), extent.getMaxX() - bounds.getX() ),
                Math.max( bounds.getHeight(), extent.getMaxY() - bounds.getY() ) ), 0, 1, 1, DrawingReflection.NONE );
        // Setting the frame's size after the group is built is what brings an enlarged box back
        // into the frame. When nothing reached out, the size is unchanged.
        group.setWidth( bounds.getWidth() );
        group.setHeight( bounds.getHeight() );
        return Collections.singletonList( group );
    }
}
