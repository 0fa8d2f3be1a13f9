package com.inet.docx.xwpf.usermodel;

import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.xwpf.usermodel.XWPFTheme;

/**
 * The theme of the document: its colour scheme and fonts.
 */
public class XWPFThemeData extends XWPFTheme
{
    public XWPFThemeData( PackagePart part )
    {
        super( part );
        throw new UnsupportedOperationException();
    }
}
