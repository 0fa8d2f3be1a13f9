/*
 * Holds the document-wide default run and paragraph properties and derives the Latin minor and
 * major fonts from them. Those font answers depend on call order: before setTheme they fall back
 * to the ascii font of the default run properties, and afterwards they come only from the theme.
 */
package com.inet.docx.xwpf.usermodel;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTLanguage;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPrGeneral;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;

/**
 * The document default run and paragraph properties.
 */
public class XWPFStyleDefaults
{
    private final CTRPr rPr;
    private final CTPPrGeneral pPr;
    /**
     * Null until setTheme; its presence alone decides which source the font getters use.
     */
    private XWPFThemeData theme;

    /**
     * @param rPr the default run properties or null
     * @param pPr the default paragraph properties or null
     * @param themeFontLang the languages of the theme fonts; only the Latin fonts are used, which don't depend on it
     */
    public XWPFStyleDefaults( CTRPr rPr, CTPPrGeneral pPr, CTLanguage themeFontLang )
    {
        this.rPr = rPr;
        this.pPr = pPr;
    }

    /**
     * @return the default run properties or null
     */
    public CTRPr getRPr()
    {
        return rPr;
    }

    /**
     * @return the default paragraph properties or null
     */
    public CTPPrGeneral getPPr()
    {
        return pPr;
    }

    /**
     * @param theme the theme whose fonts the defaults name
     */
    public void setTheme( XWPFThemeData theme )
    {
        this.theme = theme;
    }

    /**
     * @return the theme's minor Latin font once a theme is set, else the ascii font of the default run properties or null
     */
    public String getMinorLatinFont()
    {
        // Once a theme is set its font is returned even when the default run properties name their
        // own ascii font.
        return theme != null ? theme.getMinorFont() : getAsciiFont();
    }

    /**
     * @return the theme's major Latin font once a theme is set, else the ascii font of the default run properties or null
     */
    public String getMajorLatinFont()
    {
        return theme != null ? theme.getMajorFont() : getAsciiFont();
    }

    private String getAsciiFont()
    {
        // Reads only the first w:rFonts element; absent run properties or rFonts give null.
        return rPr == null || rPr.sizeOfRFontsArray() == 0 ? null : rPr.getRFontsArray( 0 ).getAscii();
    }
}
