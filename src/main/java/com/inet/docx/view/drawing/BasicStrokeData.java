/*
 * Collects outline settings from shape properties through setters and turns them into Java2D
 * strokes. Widths are stored in twips and converted to points only when a line width, the offsets
 * or the stroke are computed. A renderer uses getLineCount and getLineOffsets to place parallel
 * copies of the outline, and strokes each one with getBasicStroke. getBorderColor and
 * needsBorderColor tell whether a border is off, coloured, or still waiting for a colour.
 */
package com.inet.docx.view.drawing;

import com.inet.docx.document.elements.style.LineStyle;
import com.inet.docx.document.utilities.Util;

import java.awt.BasicStroke;
import java.awt.Color;

/**
 * The outline of a shape: colour, width in twips, style, caps and joins. A line of several parallel
 * lines (a compound line, or a line style such as DOUBLE) is drawn by the shape as parallel copies of its
 * outline at {@link #getLineOffsets()}, each stroked with {@link #getBasicStroke()}.
 */
public class BasicStrokeData {

    private Color borderColor;

    private double borderLineWidth;

    /**
     * When false, getBorderColor reports null whatever colour is set. BorderLineExternalWidths.of
     * then treats the outline as unpainted.
     */
    private boolean paintBorders = true;

    private int lineCap = BasicStroke.CAP_BUTT;

    private int lineJoin = BasicStroke.JOIN_MITER;

    private LineStyle lineStyle;

    private String multiLineStyle;

    /**
     * @return the colour, null when no border is painted
     */
    public Color getBorderColor() {
        return paintBorders ? borderColor : null;
    }

    public void setBorderColor( Color borderColor ) {
        this.borderColor = borderColor;
    }

    public double getBorderLineWidth() {
        return borderLineWidth;
    }

    public void setBorderLineWidth( double borderLineWidth ) {
        this.borderLineWidth = borderLineWidth;
    }

    public void setPaintBorders( boolean paintBorders ) {
        this.paintBorders = paintBorders;
    }

    public void setLineCap( int lineCap ) {
        this.lineCap = lineCap;
    }

    public void setLineJoin( int lineJoin ) {
        this.lineJoin = lineJoin;
    }

    public void setLineStyle( LineStyle lineStyle ) {
        this.lineStyle = lineStyle;
    }

    public void setMultiLineStyle( String multiLineStyle ) {
        this.multiLineStyle = multiLineStyle;
    }

    /**
     * @return true when borders are painted and a colour is still wanted
     */
    public boolean needsBorderColor() {
        return paintBorders && borderColor == null;
    }

    /**
     * @return the number of parallel lines: from the compound line style (sng, dbl, thickThin, thinThick,
     *         tri), else from the line style
     */
    public int getLineCount() {
        if( multiLineStyle != null ) {
            // Any compound value other than tri and sng counts as two lines, thickThin and
            // thinThick included.
            return "tri".equals( multiLineStyle ) ? 3 : "sng".equals( multiLineStyle ) ? 1 : 2;
        }
        // A line style that reports zero or fewer lines still counts as one.
        return lineStyle == null ? 1 : Math.max( 1, lineStyle.getLineCount() );
    }

    /**
     * The width of one of the parallel lines: a compound line shares its width among its lines and the
     * gaps between them (thick and thin lines are drawn alike), each line of a multiple line style is as
     * wide as the whole width.
     *
     * @return the width in points
     */
    private double getSingleLineWidth() {
        // A compound line of n lines has n lines and n - 1 gaps, all of equal width. For dbl at 60
        // twips that is 60 / 3 = 20 twips, or 1 point each.
        return Util.convertTwipsToPoint( multiLineStyle != null ? borderLineWidth / ( 2 * getLineCount() - 1 ) : borderLineWidth );
    }

    /**
     * @return the offsets in points of the parallel lines from the outline, one gap of a line's width
     *         between two lines; {0} for a single line
     */
    public double[] getLineOffsets() {
        int count = getLineCount();
        double[] offsets = new double[count];
        for( int i = 0; i < count; i++ ) {
            // Offsets are symmetric about the outline. Three lines of width w sit at -2w, 0 and
            // 2w; two lines sit at -w and w, leaving a gap of one line width between neighbours.
            offsets[i] = ( 2 * i - count + 1 ) * getSingleLineWidth();
        }
        return offsets;
    }

    /**
     * The stroke of one line, in points, with the dashes of the line style in line widths: dots of 1,
     * dashes of 4, long dashes of 8, gaps of 2.
     *
     * @return the stroke
     */
    public BasicStroke getBasicStroke() {
        float width = (float)getSingleLineWidth();
        // Dash lengths scale with the line width but never drop below 1 point, so hairlines still
        // show visible dots.
        float dot = Math.max( width, 1 );
        float gap = 2 * dot;
        float[] dash = null;
        if( lineStyle != null ) {
            switch( lineStyle ) {
                case DOTTED:
                    dash = new float[] { dot, gap };
                    break;
                case DASHED:
                    dash = new float[] { 4 * dot, gap };
                    break;
                case LONG_DASHED:
                    dash = new float[] { 8 * dot, gap };
                    break;
                case DOT_DASH:
                    dash = new float[] { 4 * dot, gap, dot, gap };
                    break;
                case DOT_DOT_DASH:
                    dash = new float[] { 4 * dot, gap, dot, gap, dot, gap };
                    break;
                default:
            }
        }
        // Miter limit 10 and dash phase 0. Any style without a case above leaves dash null, which
        // gives a continuous stroke.
        return new BasicStroke( width, lineCap, lineJoin, 10, dash, 0 );
    }
}
