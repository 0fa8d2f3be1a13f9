package com.inet.docx.view.drawing;

import com.inet.docx.document.elements.style.LineStyle;

import java.awt.BasicStroke;
import java.awt.Color;

/**
 * The outline of a shape: colour, width, style, caps and joins.
 */
public class BasicStrokeData {

    private Color borderColor;

    private double borderLineWidth;

    private boolean paintBorders = true;

    private int lineCap = BasicStroke.CAP_BUTT;

    private int lineJoin = BasicStroke.JOIN_MITER;

    private LineStyle lineStyle;

    private String multiLineStyle;

    public Color getBorderColor() {
        return borderColor;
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

    public BasicStroke getBasicStroke() {
        throw new UnsupportedOperationException();
    }
}
