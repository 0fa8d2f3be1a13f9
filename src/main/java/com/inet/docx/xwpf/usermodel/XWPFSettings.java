/*
 * Wraps the parsed document settings and answers the few settings layout needs, with defaults for
 * missing elements. The no-argument constructor supplies an empty settings object, so every getter
 * then returns its default.
 */
package com.inet.docx.xwpf.usermodel;

import com.inet.docx.xwpf.XWPFUtilities;

import org.apache.poi.ooxml.util.POIXMLUnits;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.util.Units;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTLanguage;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSettings;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.SettingsDocument;

/**
 * The settings part of the document.
 */
public class XWPFSettings
{
    private final CTSettings settings;

    /**
     * Settings of a document without a settings part: every value is the default.
     */
    public XWPFSettings()
    {
        // An empty CTSettings makes every optional element absent, so the getters fall back the
        // same way as for a settings part that omits them.
        settings = CTSettings.Factory.newInstance();
    }

    public XWPFSettings( PackagePart part )
    {
        settings = XWPFUtilities.parse( part, SettingsDocument.Factory ).getSettings();
    }

    /**
     * @return the languages of the theme fonts, or null
     */
    public CTLanguage getThemeFontLang()
    {
        return settings.getThemeFontLang();
    }

    /**
     * @return the list separator, ";" when unset
     */
    public String getListSeparator()
    {
        // Returns w:val of w:listSeparator as written, so a present element always wins over the
        // default.
        return settings.getListSeparator() != null ? settings.getListSeparator().getVal() : ";";
    }

    /**
     * @return true if even and odd pages have different headers and footers
     */
    public boolean getEvenAndOddHeaders()
    {
        return POIXMLUnits.parseOnOff( settings.getEvenAndOddHeaders() );
    }

    /**
     * @return the distance of the default tab stops in twips, 720 when unset
     */
    public int getDefaultTabStop()
    {
        // parseLength yields EMU; dividing by Units.EMU_PER_DXA converts that to twips, and the
        // int cast drops any fraction.
        return settings.getDefaultTabStop() != null ? (int)( POIXMLUnits.parseLength( settings.getDefaultTabStop().xgetVal() ) / Units.EMU_PER_DXA ) : 720;
    }
}
