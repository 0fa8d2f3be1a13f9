package com.inet.docx.xwpf;

import java.util.List;

import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFHeaderFooter;

/**
 * Helpers for POI's usermodel.
 */
public class XWPFUtilities
{
    /**
     * @param headerFooter the header or footer
     * @return its body elements in document order, block content controls included
     */
    public static List<IBodyElement> getBodyElements( XWPFHeaderFooter headerFooter )
    {
        throw new UnsupportedOperationException();
    }
}
