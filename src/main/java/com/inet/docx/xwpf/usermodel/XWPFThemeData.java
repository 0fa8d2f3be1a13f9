/*
 * Extends POI's theme to build a colour table once at construction. The constructor triggers POI's
 * own reading of the part. It then looks up each scheme colour by its scheme name and stores the
 * resulting RGB colour under that name and under every alias listed for it. getThemeColors returns
 * that map.
 */
package com.inet.docx.xwpf.usermodel;

import java.awt.Color;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.ooxml.POIXMLException;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.xwpf.usermodel.XWPFTheme;
import org.openxmlformats.schemas.drawingml.x2006.main.CTColor;

/**
 * The theme of the document: its colour scheme and fonts.
 */
public class XWPFThemeData extends XWPFTheme
{
    /**
     * The scheme names of the theme, each followed by the names that w:themeColor and a:schemeClr use for it.
     */
    private static final String[][] COLOR_NAMES = { { "dk1", "dark1", "text1", "tx1" }, { "lt1", "light1", "background1", "bg1" },
        { "dk2", "dark2", "text2", "tx2" }, { "lt2", "light2", "background2", "bg2" }, { "accent1" }, { "accent2" }, { "accent3" },
        { "accent4" }, { "accent5" }, { "accent6" }, { "hlink", "hyperlink" }, { "folHlink", "followedHyperlink" } };

    private final Map<String, Color> themeColors = new HashMap<String, Color>();

    public XWPFThemeData( PackagePart part )
    {
        super( part );
        try
        {
            // The part is read here because getCTColor below depends on the parsed XML;
            // IOException is rethrown as the unchecked POIXMLException.
            onDocumentRead();
        }
        catch( IOException ex )
        {
            throw new POIXMLException( ex );
        }
        for( String[] names : COLOR_NAMES )
        {
            CTColor ctColor = getCTColor( names[0] );
            // Only srgbClr and a sysClr's lastClr are used; a scheme colour defined any other way,
            // or missing, gets no entry under any of its names.
            byte[] rgb = ctColor == null ? null : ctColor.getSrgbClr() != null ? ctColor.getSrgbClr().getVal()
                            : ctColor.getSysClr() != null ? ctColor.getSysClr().getLastClr() : null;
            if( rgb != null )
            {
                for( String name : names )
                {
                    // Java bytes are signed, so each is masked to 0..255; for example the byte -1
                    // becomes 255. The first three bytes are read as red, green and blue.
                    themeColors.put( name, new Color( rgb[0] & 0xFF, rgb[1] & 0xFF, rgb[2] & 0xFF ) );
                }
            }
        }
    }

    /**
     * @return the colours of the scheme (srgbClr, or the lastClr of a sysClr) by their scheme names (dk1, accent1,
     *         hlink, ...) and by the names of w:themeColor (dark1, text1, background1, hyperlink, ...) and a:schemeClr (tx1, bg1, ...)
     */
    public Map<String, Color> getThemeColors()
    {
        return themeColors;
    }
}
