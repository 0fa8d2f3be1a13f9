package com.inet.docx.view.render;

import com.inet.docx.document.paragraph.StringLayouter;
import com.inet.docx.view.paragraph.RowTextPiece;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * The text of a row piece.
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
        throw new UnsupportedOperationException();
    }
}
