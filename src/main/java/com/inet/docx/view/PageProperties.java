/*
 * Reads a section's w:sectPr into page size, margins, header and footer distances, column layout,
 * the title-page flag, page borders and header/footer relation ids. Anything absent keeps its
 * built-in default. All parsing happens in the constructor; afterwards the object is only read,
 * with two exceptions. mergeHeaderAndFooterData fills in a following section's missing references,
 * and clone gives a copy whose reference maps can change independently. Column widths come either
 * from an explicit per-column table or, for equal columns, from the usable width divided evenly.
 */
package com.inet.docx.view;

import com.inet.docx.document.DocumentProperties;
import com.inet.docx.document.elements.style.LineProperties;
import com.inet.docx.document.elements.subelements.BorderLines;
import com.inet.docx.document.utilities.Util;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ooxml.util.POIXMLUnits;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTColumn;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTColumns;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTHdrFtrRef;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPageBorders;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPageMar;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPageSz;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSectPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STHdrFtr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STPageBorderOffset;

/**
 * The page setup of a section (w:sectPr), in twips.
 */
public class PageProperties implements Cloneable {

    /**
     * At 1440 twips per inch, 12240 by 15840 is 8.5 by 11 inches.
     */
    private double pageWidth = 12240, pageHeight = 15840;

    private double marginLeft = 1440, marginRight = 1440, marginTop = 1440, marginBottom = 1440;

    private double headerDistance = 720, footerDistance = 720;

    private int columnCount = 1;

    private double columnSpace = 720;

    /** width and space after each column when the columns have different widths, else null */
    private double[][] columns;

    private boolean titlePage;

    private BorderLines borders;

    private HashMap<STHdrFtr.Enum, String> headers = new HashMap<>();

    private HashMap<STHdrFtr.Enum, String> footers = new HashMap<>();

    /**
     * @param sectPr the section properties, null for the defaults (Letter, 1 inch margins)
     * @param documentProperties the document properties
     */
    public PageProperties( CTSectPr sectPr, DocumentProperties documentProperties ) {
        // With no sectPr every field keeps its initializer, and documentProperties is not used on
        // this path.
        if( sectPr == null ) {
            return;
        }
        CTPageSz size = sectPr.getPgSz();
        if( size != null ) {
            // Each value falls back to the current default through twips() when the attribute is
            // missing or yields no number.
            pageWidth = twips( size.getW(), pageWidth );
            pageHeight = twips( size.getH(), pageHeight );
        }
        CTPageMar mar = sectPr.getPgMar();
        if( mar != null ) {
            // Negative top and bottom margins are kept by magnitude only, so later layout never
            // sees a negative value there.
            marginTop = Math.abs( twips( mar.getTop(), marginTop ) );
            marginBottom = Math.abs( twips( mar.getBottom(), marginBottom ) );
            // The gutter is added to the left margin: a left of 1440 with a gutter of 360 gives
            // 1800, and the right margin is unchanged.
            marginLeft = twips( mar.getLeft(), marginLeft ) + twips( mar.getGutter(), 0 );
            marginRight = twips( mar.getRight(), marginRight );
            headerDistance = twips( mar.getHeader(), headerDistance );
            footerDistance = twips( mar.getFooter(), footerDistance );
        }
        CTColumns cols = sectPr.getCols();
        if( cols != null ) {
            // Without a num attribute the count goes back to 1, even when a space is given.
            columnCount = cols.isSetNum() ? cols.getNum().intValue() : 1;
            columnSpace = twips( cols.getSpace(), columnSpace );
            List<CTColumn> colList = cols.getColList();
            // Per-column widths are used only when equalWidth is present and off and at least one
            // w:col exists. In that case the list length overrides num, and a missing width or
            // space becomes 0.
            if( cols.isSetEqualWidth() && !POIXMLUnits.parseOnOff( cols.xgetEqualWidth() ) && !colList.isEmpty() ) {
                columnCount = colList.size();
                columns = new double[columnCount][];
                for( int i = 0; i < columnCount; i++ ) {
                    columns[i] = new double[] { twips( colList.get( i ).getW(), 0 ), twips( colList.get( i ).getSpace(), 0 ) };
                }
            }
        }
        // titlePg must be present and parse as on; otherwise no separate first page is used.
        titlePage = sectPr.isSetTitlePg() && POIXMLUnits.parseOnOff( sectPr.getTitlePg() );
        for( CTHdrFtrRef ref : sectPr.getHeaderReferenceList() ) {
            // A reference without a type is filed as DEFAULT, and a later reference of the same
            // type replaces an earlier one.
            headers.put( ref.getType() == null ? STHdrFtr.DEFAULT : ref.getType(), ref.getId() );
        }
        for( CTHdrFtrRef ref : sectPr.getFooterReferenceList() ) {
            footers.put( ref.getType() == null ? STHdrFtr.DEFAULT : ref.getType(), ref.getId() );
        }
        CTPageBorders pgBorders = sectPr.getPgBorders();
        if( pgBorders != null ) {
            // Any offset other than PAGE, including a missing one, measures the border space from
            // the text. pageBorder then turns it into a distance from the page edge using that
            // side's margin.
            boolean fromText = pgBorders.getOffsetFrom() != STPageBorderOffset.PAGE;
            // documentProperties must be non-null here, because its theme colours resolve the
            // border colours.
            Map<String, Color> colors = documentProperties.getThemeColors();
            borders = new BorderLines( pageBorder( Util.getBorderLine( pgBorders.getTop(), colors ), fromText, marginTop ),
                            pageBorder( Util.getBorderLine( pgBorders.getLeft(), colors ), fromText, marginLeft ),
                            pageBorder( Util.getBorderLine( pgBorders.getBottom(), colors ), fromText, marginBottom ),
                            pageBorder( Util.getBorderLine( pgBorders.getRight(), colors ), fromText, marginRight ) );
        }
    }

    /**
     * The space of a page border line as its distance from the page edge in twips, as RenderUtil insets it.
     */
    private static LineProperties pageBorder( LineProperties line, boolean fromText, double margin ) {
        if( line == null ) {
            return null;
        }
        double space = line.getSpace();
        // Example: measured from the text, with a margin of 1440 and a space of 24, the result is
        // 1416 from the edge. Measured from the page, the space is kept as it is. Either way the
        // result is truncated to int.
        return new LineProperties( line.getColor(), line.getStyle(), line.isHeavy(), line.getWidth(), (int)( fromText ? margin - space : space ) );
    }

    private static double twips( Object value, double defaultValue ) {
        Double twips = Util.getTwips( value );
        return twips != null ? twips : defaultValue;
    }

    /**
     * Hands this section's header and footer references on to the next section where that one has none of that type.
     *
     * @param next the page properties of the next section
     */
    public void mergeHeaderAndFooterData( PageProperties next ) {
        // putIfAbsent keeps the next section's own references and adds only the types it lacks.
        // Calling this in document order carries references forward through several sections.
        headers.forEach( next.headers::putIfAbsent );
        footers.forEach( next.footers::putIfAbsent );
    }

    @SuppressWarnings( "unchecked" )
    @Override
    public PageProperties clone() {
        try {
            // super.clone copies fields shallowly. The maps are cloned so that merging into a copy
            // leaves this object's references alone, while the columns array and the borders stay
            // shared.
            PageProperties clone = (PageProperties)super.clone();
            clone.headers = (HashMap<STHdrFtr.Enum, String>)headers.clone();
            clone.footers = (HashMap<STHdrFtr.Enum, String>)footers.clone();
            return clone;
        } catch( CloneNotSupportedException ex ) {
            throw new IllegalStateException( ex );
        }
    }

    public double getPageWidth() {
        return pageWidth;
    }

    public double getPageHeight() {
        return pageHeight;
    }

    public double getMarginLeft() {
        return marginLeft;
    }

    public double getMarginRight() {
        return marginRight;
    }

    public double getMarginTop() {
        return marginTop;
    }

    public double getMarginBottom() {
        return marginBottom;
    }

    public double getHeaderDistance() {
        return headerDistance;
    }

    public double getFooterDistance() {
        return footerDistance;
    }

    public int getColumnCount() {
        return columnCount;
    }

    /**
     * @return the space between equal columns in twips
     */
    public double getColumnSpace() {
        return columnSpace;
    }

    /**
     * @param index the column index
     * @return the width of the column in twips
     */
    public double getColumnWidth( int index ) {
        if( columns != null ) {
            return columns[index][0];
        }
        // Equal columns share what is left after the margins and gaps. For two columns on the
        // default page: (12240 - 1440 - 1440 - 720 * 1) / 2 = 4320 each. With a per-column table,
        // index must be below the table's length.
        return ( pageWidth - marginLeft - marginRight - columnSpace * ( columnCount - 1 ) ) / columnCount;
    }

    /**
     * @param index the column index
     * @return the space after the column in twips
     */
    public double getColumnSpace( int index ) {
        // Without a table, the same space follows every column, the last one included.
        return columns != null ? columns[index][1] : columnSpace;
    }

    public boolean isTitlePage() {
        return titlePage;
    }

    /**
     * @return the page borders with the distance of each line from the page edge as its space, or null
     */
    public BorderLines getBorders() {
        return borders;
    }

    /**
     * @param type default, first or even
     * @return the relation id of the header of that type, or null
     */
    public String getHeaderReference( STHdrFtr.Enum type ) {
        return headers.get( type );
    }

    /**
     * @param type default, first or even
     * @return the relation id of the footer of that type, or null
     */
    public String getFooterReference( STHdrFtr.Enum type ) {
        return footers.get( type );
    }
}
