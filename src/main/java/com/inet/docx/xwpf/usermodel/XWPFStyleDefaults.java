package com.inet.docx.xwpf.usermodel;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTLanguage;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPrGeneral;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;

/**
 * The document default run and paragraph properties.
 */
public class XWPFStyleDefaults
{
    public XWPFStyleDefaults( CTRPr rPr, CTPPrGeneral pPr, CTLanguage themeFontLang )
    {
        throw new UnsupportedOperationException();
    }

    public String getMinorLatinFont()
    {
        throw new UnsupportedOperationException();
    }
}
