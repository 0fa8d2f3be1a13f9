/*
 * Reads the font table together with its relations and records, per embedded font file, the font
 * name, its bold and italic flags, the font key and the file's part name. readFontInformations is
 * the only way to create instances. It resolves every relation target to an absolute part path,
 * then checks the four embed slots of each font entry against those targets. The raw file bytes
 * are attached later through setFontData, and getFontData returns null until then.
 */
package com.inet.docx.xwpf.usermodel;

import com.inet.docx.xwpf.XWPFUtilities;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.PackagingURIHelper;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFont;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFontRel;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.FontsDocument;
import org.openxmlformats.schemas.xpackage.x2006.relationships.CTRelationship;
import org.openxmlformats.schemas.xpackage.x2006.relationships.RelationshipsDocument;

/**
 * A font embedded in the document.
 */
public class XWPFFontInformation
{
    private final String fontName;
    private final boolean bold;
    private final boolean italic;
    private final String fontKey;
    private final String targetFileName;
    private byte[] fontData;

    private XWPFFontInformation( String fontName, boolean bold, boolean italic, String fontKey, String targetFileName )
    {
        this.fontName = fontName;
        this.bold = bold;
        this.italic = italic;
        this.fontKey = fontKey;
        this.targetFileName = targetFileName;
    }

    /**
     * Reads the entries of the font table that embed a font (regular, bold, italic, bold italic).
     * @param fontTable the font table part
     * @param fontTableRelations the relations part of the font table, or null
     * @return the embedded fonts by the part names of their font files, empty without relations
     */
    public static Map<String, XWPFFontInformation> readFontInformations( PackagePart fontTable, PackagePart fontTableRelations )
    {
        Map<String, XWPFFontInformation> fonts = new HashMap<String, XWPFFontInformation>();
        // Without relations no embed id can be resolved, so the font table isn't even parsed.
        if( fontTableRelations == null )
        {
            return fonts;
        }
        Map<String, String> targets = new HashMap<String, String>();
        for( CTRelationship rel : XWPFUtilities.parse( fontTableRelations, RelationshipsDocument.Factory ).getRelationships().getRelationshipList() )
        {
            // Maps relation id to absolute part path. The target is resolved against the font
            // table's own part name, so a relative target becomes a path from the package root.
            targets.put( rel.getId(), PackagingURIHelper.resolvePartUri( fontTable.getPartName().getURI(), URI.create( rel.getTarget() ) ).getPath() );
        }
        for( CTFont font : XWPFUtilities.parse( fontTable, FontsDocument.Factory ).getFonts().getFontList() )
        {
            // The array order fixes the style: index 0 regular, 1 bold, 2 italic, 3 bold italic.
            CTFontRel[] embeds = { font.getEmbedRegular(), font.getEmbedBold(), font.getEmbedItalic(), font.getEmbedBoldItalic() };
            for( int i = 0; i < embeds.length; i++ )
            {
                // A missing slot, or an id without a relation, yields no entry.
                String target = embeds[i] == null ? null : targets.get( embeds[i].getId() );
                if( target != null )
                {
                    // Example: index 3 gives bold true (i == 3) and italic true (i >= 2); index 2
                    // gives italic only. Keys are target paths, so a file named by two slots keeps
                    // only the entry put last.
                    fonts.put( target, new XWPFFontInformation( font.getName(), i == 1 || i == 3, i >= 2, embeds[i].getFontKey(), target ) );
                }
            }
        }
        return fonts;
    }

    /**
     * @return the part name of the font file, e.g. "/word/fonts/font1.odttf"
     */
    public String getTargetFileName()
    {
        return targetFileName;
    }

    /**
     * @param data the raw, still obfuscated bytes of the font file
     */
    public void setFontData( byte[] data )
    {
        // Stored as given; the array is not copied.
        fontData = data;
    }

    /**
     * @return the raw, still obfuscated bytes of the font file, or null if not read
     */
    public byte[] getFontData()
    {
        return fontData;
    }

    public String getFontName()
    {
        return fontName;
    }

    public boolean isBold()
    {
        return bold;
    }

    public boolean isItalic()
    {
        return italic;
    }

    /**
     * @return the GUID of w:fontKey that obfuscates the font file, e.g. "{3E2B...}"
     */
    public String getFontKey()
    {
        return fontKey;
    }
}
