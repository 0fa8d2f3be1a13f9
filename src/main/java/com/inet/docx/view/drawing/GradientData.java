package com.inet.docx.view.drawing;

import java.awt.Color;

/**
 * A linear gradient fill.
 */
public class GradientData {

    public GradientData( float angle, boolean scaled ) {
        throw new UnsupportedOperationException();
    }

    public void addGradientStop( Color color, float position ) {
        throw new UnsupportedOperationException();
    }
}
