/*
 * Lists the four ways an element can be flipped: not at all, on one axis, or on both.
 */
package com.inet.docx.view.drawing;

/**
 * The flips of a drawing element.
 */
public enum DrawingReflection {
    NONE, HORIZONTAL, VERTICAL, BOTH
}
