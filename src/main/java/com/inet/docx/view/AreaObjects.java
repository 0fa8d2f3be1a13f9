/*
 * Gathers the non-null drawings of an area in the order they are added. The getter returns the
 * live list, so callers see, and can change, anything added later.
 */
package com.inet.docx.view;

import com.inet.docx.document.elements.subelements.Drawing;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the drawings that stand in an area.
 */
public class AreaObjects {

    private final List<Drawing> drawingElements = new ArrayList<>();

    public void addDrawing( Drawing drawing ) {
        if( drawing != null ) {
            drawingElements.add( drawing );
        }
    }

    public List<Drawing> getDrawingElements() {
        return drawingElements;
    }
}
