/*
 * Paints one RowTextPiece on a page: it reads the piece's position and width in twips, converts
 * them to points, and draws through its transform onto a copy of the graphics. Font metrics come
 * from the StringLayouter, so the drawn glyphs line up with the widths the layout measured. Letter
 * spacing and small caps take a per-character path; otherwise the whole string is drawn at once.
 */
package com.inet.docx.view.render;

import com.inet.docx.document.elements.style.RenderFont;
import com.inet.docx.document.elements.subelements.TextRowElement;
import com.inet.docx.document.paragraph.StringLayouter;
import com.inet.docx.document.utilities.Util;
import com.inet.docx.view.paragraph.RowTextPiece;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import org.openxmlformats.schemas.officeDocument.x2006.sharedTypes.STVerticalAlignRun;

/**
 * The text of a row piece: its highlight or shading, the text in the run's colour and its strikethrough,
 * drawn through the transform. Automatic colour (none) is black, or white on a dark background: the
 * run's highlight or shading, else the page's. Hidden text draws nothing.
 */
public class RenderText extends RenderBaseObject {

    private final RowTextPiece piece;

    private final StringLayouter layouter;

    private final AffineTransform transform;

    private final Color pageBackground;

    public RenderText( RowTextPiece piece, StringLayouter layouter, AffineTransform transform, Color pageBackground ) {
        this.piece = piece;
        this.layouter = layouter;
        this.transform = transform;
        this.pageBackground = pageBackground;
    }

    public RowTextPiece getPiece() {
        return piece;
    }

    @Override
    public void paint( Graphics2D g ) {
        TextRowElement element = piece.getParent();
        RenderFont renderFont = element.getRenderFont();
        // Hidden text returns before anything is drawn, including its background.
        if( renderFont.isInvisible() ) {
            return;
        }
        // Working on a copy keeps the transform and rendering hints from reaching the caller's
        // graphics.
        Graphics2D graphics = (Graphics2D)g.create();
        graphics.transform( transform );
        // StringLayouter measures with fractional metrics
        graphics.setRenderingHint( RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON );
        StringLayouter.FontDimensions dimensions = layouter.getFontDimensions();
        String text = piece.getText();
        double x = Util.convertTwipsToPoint( piece.getPageX() );
        double top = Util.convertTwipsToPoint( piece.getPageY() );
        double width = Util.convertTwipsToPoint( piece.getWidth() );
        Color background = element.getBackgroundColor();
        if( background != null ) {
            // without antialiasing the backgrounds of neighbouring pieces meet without a seam
            graphics.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF );
            graphics.setColor( background );
            // The fill is as high as the font's row height, so it does not include the row's line
            // spacing.
            graphics.fill( new Rectangle2D.Double( x, top, width, Util.convertTwipsToPoint( dimensions.getRowHeight() ) ) );
        }
        Color color = element.getColor();
        if( color == null ) {
            Color under = background != null ? background : pageBackground;
            // The weights 299, 587 and 114 sum to 1000, so a sum below 128000 means a weighted
            // brightness under 128. Navy (0, 0, 128) gives 14592 and white text; yellow (255, 255,
            // 0) gives 225930 and black text. With no background at all, the text is black.
            color = under != null && under.getRed() * 299 + under.getGreen() * 587 + under.getBlue() * 114 < 128000 ? Color.WHITE : Color.BLACK;
        }
        graphics.setColor( color );
        // w:position in half points, a superscript a third of the font size up, a subscript a sixth down
        STVerticalAlignRun.Enum align = renderFont.getVerticalAlign();
        // Example: a 12 point superscript with a position of 6 half points sits 3 plus 4, so 7
        // points above the normal baseline; a subscript with no position sits 2 points below it.
        double baseline = top + Util.convertTwipsToPoint( dimensions.getBaselineHeight() ) - renderFont.getVerticalOffset() / 2
                - ( align == STVerticalAlignRun.SUPERSCRIPT ? renderFont.getFontSize() / 3 : align == STVerticalAlignRun.SUBSCRIPT ? -renderFont.getFontSize() / 6 : 0 );
        // The text scale stretches only horizontally: 0.8 draws glyphs at 80 percent of their
        // width and at full height.
        Font font = layouter.getFont().deriveFont( AffineTransform.getScaleInstance( renderFont.getTextScale(), 1 ) );
        // Only plain text takes the single call; any spacing value or small caps goes through the
        // loop below.
        if( renderFont.getSpacingValue() == 0 && !renderFont.isSmallCaps() ) {
            graphics.setFont( font );
            graphics.drawString( text, (float)x, (float)baseline );
        } else {
            // each character where StringLayouter measures it, lower case letters of small caps as capitals of 0.8 the size
            Font small = font.deriveFont( font.getSize2D() * 0.8f );
            for( int i = 0; i < text.length(); i++ ) {
                char c = text.charAt( i );
                boolean lower = renderFont.isSmallCaps() && Character.isLowerCase( c );
                graphics.setFont( lower ? small : font );
                graphics.drawString( String.valueOf( lower ? Character.toUpperCase( c ) : c ), (float)( x + Util.convertTwipsToPoint( layouter.getTextLength( text.substring( 0, i ) ) ) ),
                        (float)baseline );
            }
        }
        if( renderFont.isStrikethrough() ) {
            // The metrics come from the full-size font, even for small caps. The strikethrough
            // offset is negative above the baseline, and the bar is centred on it and spans the
            // piece's whole width.
            LineMetrics metrics = font.getLineMetrics( text, graphics.getFontRenderContext() );
            graphics.fill( new Rectangle2D.Double( x, baseline + metrics.getStrikethroughOffset() - metrics.getStrikethroughThickness() / 2, width,
                    metrics.getStrikethroughThickness() ) );
        }
        graphics.dispose();
    }
}
