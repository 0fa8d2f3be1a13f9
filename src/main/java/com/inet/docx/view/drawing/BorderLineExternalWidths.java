package com.inet.docx.view.drawing;

/**
 * How far the border lines of a drawing stand out of its bounds, in twips.
 */
public class BorderLineExternalWidths {
}
