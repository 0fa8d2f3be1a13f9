package com.inet.docx.xwpf.usermodel;

import org.apache.poi.openxml4j.opc.PackagePart;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTLanguage;

/**
 * The settings part of the document.
 */
public class XWPFSettings
{
    public XWPFSettings()
    {
        throw new UnsupportedOperationException();
    }

    public XWPFSettings( PackagePart part )
    {
        throw new UnsupportedOperationException();
    }

    public CTLanguage getThemeFontLang()
    {
        throw new UnsupportedOperationException();
    }

    public String getListSeparator()
    {
        throw new UnsupportedOperationException();
    }
}
