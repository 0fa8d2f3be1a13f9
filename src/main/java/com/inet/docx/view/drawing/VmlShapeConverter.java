package com.inet.docx.view.drawing;

/**
 * Converts VML values.
 */
public class VmlShapeConverter {

    /**
     * @param values a list such as "21600,21600"
     * @return the numbers
     */
    public static int[] convertValues( String values ) {
        throw new UnsupportedOperationException();
    }
}
