package com.inet.docx.xwpf.usermodel;

import java.util.Map;

import org.apache.poi.openxml4j.opc.PackagePart;

/**
 * A font embedded in the document.
 */
public class XWPFFontInformation
{
    public static Map<String, XWPFFontInformation> readFontInformations( PackagePart fontTable, PackagePart fontTableRelations )
    {
        throw new UnsupportedOperationException();
    }

    public String getTargetFileName()
    {
        throw new UnsupportedOperationException();
    }

    public void setFontData( byte[] data )
    {
        throw new UnsupportedOperationException();
    }
}
