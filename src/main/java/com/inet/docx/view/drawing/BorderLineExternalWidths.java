/*
 * Gives, per side, how far a drawing's border reaches beyond its bounds, so layout can allow for
 * that extra space. The factory sets all four sides to half the stroke width, as a stroke centred
 * on the outline puts half its width outside.
 */
package com.inet.docx.view.drawing;

/**
 * How far the border lines of a drawing stand out of its bounds, in twips.
 */
public class BorderLineExternalWidths {

    private final double top;

    private final double left;

    private final double bottom;

    private final double right;

    public BorderLineExternalWidths( double top, double left, double bottom, double right ) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    /**
     * @param strokeData the outline; half its width stands out when it is painted
     * @return the widths of the outline
     */
    public static BorderLineExternalWidths of( BasicStrokeData strokeData ) {
        // Example: a painted 40-twip outline gives 20 on each side; an outline whose
        // getBorderColor is null gives 0.
        double half = strokeData.getBorderColor() != null ? strokeData.getBorderLineWidth() / 2 : 0;
        return new BorderLineExternalWidths( half, half, half, half );
    }

    public double getTop() {
        return top;
    }

    public double getLeft() {
        return left;
    }

    public double getBottom() {
        return bottom;
    }

    public double getRight() {
        return right;
    }
}
