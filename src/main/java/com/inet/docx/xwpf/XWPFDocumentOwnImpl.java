/*
 * Loads a Word document through Apache POI and, while the superclass reads the package, sorts each
 * relation of the main part into its own store: diagram parts, embedded workbooks, font-table
 * fonts with their bytes, theme, comments, settings, headers and footers. The raw XML of the main
 * part, headers, footers and footnotes is also scanned for text that follows a tag carrying
 * xml:space="preserve", kept per part. Once every relation has been handled, run and paragraph
 * defaults are taken from the styles. The protection, revision, zoom, heading and margin methods
 * of the superclass pass through only when a one-time settings probe succeeds, and otherwise
 * answer with neutral values. Callers read the collected data through plain getters after
 * construction.
 */
package com.inet.docx.xwpf;

import com.inet.docx.document.RelationObject;
import com.inet.docx.document.elements.Comment;
import com.inet.docx.document.utilities.Util;
import com.inet.docx.xwpf.usermodel.XWPFCommentData;
import com.inet.docx.xwpf.usermodel.XWPFDiagramData;
import com.inet.docx.xwpf.usermodel.XWPFDiagramDrawing;
import com.inet.docx.xwpf.usermodel.XWPFFontInformation;
import com.inet.docx.xwpf.usermodel.XWPFSettings;
import com.inet.docx.xwpf.usermodel.XWPFStyleDefaults;
import com.inet.docx.xwpf.usermodel.XWPFThemeData;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.ooxml.POIXMLDocumentPart;
import org.apache.poi.ooxml.POIXMLFactory;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.exceptions.OpenXML4JException;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.PackageRelationship;
import org.apache.poi.poifs.crypt.HashAlgorithm;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFHeaderFooter;
import org.apache.poi.xwpf.usermodel.XWPFRelation;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDocDefaults;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTStyle;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTStyles;

/**
 * XWPFDocument that additionally reads themes, comments, settings, embedded fonts and other relations.
 */
public class XWPFDocumentOwnImpl extends XWPFDocument {

    /*
     * the relations within the document
     */
    private Map<String, RelationObject> internalRelations;

    /**
     * Theme of the last theme relation seen; stays null when the document has none.
     */
    private XWPFThemeData theme;
    /**
     * Null when no comments relation exists; a later comments relation replaces the list of an
     * earlier one.
     */
    private ArrayList<Comment> comments;
    /**
     * Never null once read has finished, because a default instance is put in place when no
     * settings relation is found.
     */
    private XWPFSettings settings;

    /**
     * Headers and footers share this map, keyed by relationship id.
     */
    private HashMap<String, XWPFHeaderFooter> header_footer;
    /**
     * Created only when the first workbook relation is met, so it stays null for documents without
     * embedded workbooks.
     */
    private HashMap<String, PackagePart> workbooks;
    /**
     * Null means not yet probed. This initializer runs after the superclass constructor returns,
     * so a value set while the package was being read is cleared again and getHasSetting probes
     * anew on first use.
     */
    private Boolean hasSetting = null;
    /**
     * Keyed by part name for the main part, headers and footers, and by the literal key "footnote"
     * for footnotes.
     */
    private Map<String, ArrayList<String>> preserveTexts;
    /**
     * May stay null when reading the styles throws, since read only logs that failure.
     */
    private XWPFStyleDefaults styleDefaults; // styles

    /**
     * Empty unless a font table relation is found, in which case it is replaced by the map
     * readFontInformations builds.
     */
    private Map<String, XWPFFontInformation> trueTypeFontInformations;

    public XWPFDocumentOwnImpl( InputStream is ) throws IOException
    {
        super( is );
    }

    /** {@inheritDoc} */
    @Override
    protected void read( POIXMLFactory poiFactory, Map<PackagePart, POIXMLDocumentPart> context ) throws OpenXML4JException
    {
        // The superclass runs first so that getRelationParts below already holds the part objects
        // it created for each relation.
        super.read( poiFactory, context );

        // Created here and not in field initializers: read runs inside the superclass constructor,
        // and initializers run after it, so they would replace these filled maps with empty ones.
        preserveTexts = new HashMap<String, ArrayList<String>>();
        header_footer = new HashMap<String, XWPFHeaderFooter>();
        internalRelations = new HashMap<String, RelationObject>();
        trueTypeFontInformations = new HashMap<String, XWPFFontInformation>();

        // Read in all the relations
        List<RelationPart> rels = getRelationParts();
        for( RelationPart rel : rels )
        {
            // Grab the package part
            PackagePart pp = rel.getDocumentPart().getPackagePart();

            PackageRelationship prs = rel.getRelationship();
            String id = prs.getId();
            // Every relation is logged at info level, including the skipped and unsupported ones.
            Util.LOGGER.info( "RELATION: - " + pp.getPartName() + " " + id + " " + prs.getTargetURI() + " " + prs.getRelationshipType() );
            // Content types are checked before relationship types, so chart and diagram parts are
            // classified by content type whatever relationship points at them.
            if( "application/vnd.openxmlformats-officedocument.drawingml.chart+xml".equals( pp.getContentType() ) )
            {
                // charts are skipped here
            }
            else if( "application/vnd.openxmlformats-officedocument.drawingml.diagramData+xml".equals( pp.getContentType() ) )
            {
                // Stored under the relationship id so that a lookup by the id used in the body
                // finds the diagram part.
                internalRelations.put( id, new XWPFDiagramData( pp ) );
            }
            else if( "application/vnd.ms-office.drawingml.diagramDrawing+xml".equals( pp.getContentType() ) )
            {
                internalRelations.put( id, new XWPFDiagramDrawing( pp ) );
            }
            else if( XWPFRelation.WORKBOOK.getRelation().equals( rel.getRelationship().getRelationshipType() ) )
            {
                // The map is made lazily, which is why getWorkbooks can return null.
                if( workbooks == null )
                {
                    workbooks = new HashMap<String, PackagePart>();
                }
                workbooks.put( id, pp );
            }
            else if( XWPFRelation.FONT_TABLE.getRelation().equals( rel.getRelationship().getRelationshipType() ) )
            {
                // Embedded font files are targets of the font table's own relations part, which is
                // looked up by this fixed name.
                PackagePart fontTableRelations = getPackagePartByName( "/word/_rels/fontTable.xml.rels" );
                trueTypeFontInformations = XWPFFontInformation.readFontInformations( pp, fontTableRelations );
                for( final Map.Entry<String, XWPFFontInformation> fiEntry : trueTypeFontInformations.entrySet() )
                {
                    XWPFFontInformation fi = fiEntry.getValue();
                    // When no package part has this name, pp2 is null, and the exception from
                    // getInputStream is caught below; that font keeps no data and the loop goes on
                    // with the next.
                    PackagePart pp2 = getPackagePartByName( fi.getTargetFileName() );
                    try( InputStream stm = pp2.getInputStream() )
                    {
                        // The buffer is sized by available() and filled with a single read call.
                        byte[] dta = new byte[stm.available()];
                        stm.read( dta, 0, dta.length );
                        fi.setFontData( dta );
                    }
                    catch( Exception ex )
                    {
                        Util.LOGGER.warn( ex );
                    }
                }
            }
            else if( XWPFRelation.THEME.getRelation().equals( rel.getRelationship().getRelationshipType() ) )
            {
                theme = new XWPFThemeData( pp );
            }
            else if( XWPFRelation.COMMENT.getRelation().equals( rel.getRelationship().getRelationshipType() ) )
            {
                // The comment data parser is given this document as well as its part.
                comments = new XWPFCommentData( pp, this ).getComments();
            }
            else if( XWPFRelation.SETTINGS.getRelation().equals( rel.getRelationship().getRelationshipType() ) )
            {
                settings = new XWPFSettings( pp );
            }
            else if( XWPFRelation.HEADER.getRelation().equals( rel.getRelationship().getRelationshipType() ) )
            {
                // The cast expects the superclass to have built a header or footer object for this
                // relationship type.
                header_footer.put( id, (XWPFHeaderFooter)rel.getDocumentPart() );
                // The preserved texts are keyed by part name, such as /word/header1.xml, so two
                // headers keep separate lists.
                preserveTexts.put( pp.getPartName().toString(), getPreserveTexts( pp ) );
            }
            else if( XWPFRelation.FOOTER.getRelation().equals( rel.getRelationship().getRelationshipType() ) )
            {
                header_footer.put( id, (XWPFHeaderFooter)rel.getDocumentPart() );
                preserveTexts.put( pp.getPartName().toString(), getPreserveTexts( pp ) );
            }
            else if( XWPFRelation.FOOTNOTE.getRelation().equals( rel.getRelationship().getRelationshipType() ) )
            {
                // A fixed key, so a second footnote relation would replace the texts of the first.
                preserveTexts.put( "footnote", getPreserveTexts( pp ) );
            }
            else if( XWPFRelation.STYLES.getRelation().equals( rel.getRelationship().getRelationshipType() ) )
            {
                // ignore
            }
            else if( XWPFRelation.WEB_SETTINGS.getRelation().equals( rel.getRelationship().getRelationshipType() ) )
            {
                // ignore
            }
            else
            {
                // Anything not matched above is only logged and not stored.
                Util.LOGGER.warn( "RELATION not supported: - " + pp.getPartName() + " " + id + " " + prs.getTargetURI() + " " + prs.getRelationshipType() );
            }
        }

        // A default keeps getDocumentSettings non-null and lets getThemeFontLang be called below
        // without a check.
        if( settings == null )
        {
            settings = new XWPFSettings();
        }

        try
        {
            CTStyles style = getStyle();
            CTDocDefaults docDefaults = style.getDocDefaults();
            // Document defaults are used only when both the run and the paragraph default exist;
            // if either is missing, the first style is used instead.
            if( docDefaults != null && docDefaults.getRPrDefault() != null && docDefaults.getPPrDefault() != null )
            {
                // document defaults of the styles
                styleDefaults = new XWPFStyleDefaults( docDefaults.getRPrDefault().getRPr(), docDefaults.getPPrDefault().getPPr(), settings.getThemeFontLang() );
            }
            else
            {
                // first style as fallback for missing document defaults of the styles
                List<CTStyle> styleList = style.getStyleList();
                if( styleList != null && styleList.size() > 0 )
                {
                    CTStyle style0 = styleList.get( 0 );
                    // The first style in list order supplies both run and paragraph properties.
                    styleDefaults = new XWPFStyleDefaults( style0.getRPr(), style0.getPPr(), settings.getThemeFontLang() );
                }
                else
                {
                    // With no styles at all, the defaults are built from null run and paragraph
                    // properties.
                    styleDefaults = new XWPFStyleDefaults( null, null, settings.getThemeFontLang() );
                }
            }

        }
        catch( Exception ex )
        {
            // A failure here leaves styleDefaults null but does not abort reading the document.
            Util.LOGGER.warn( ex );
        }
    }

    /**
     * Walks every part of the package comparing full part names exactly; returns null when none
     * matches.
     */
    private PackagePart getPackagePartByName( String name ) throws InvalidFormatException
    {
        final ArrayList<PackagePart> parts = this.getPackage().getParts();
        for( final PackagePart part : parts )
        {
            if( name.equals( part.getPartName().getName() ) )
            {
                return part;
            }
        }
        return null;
    }

    /**
     * Probes the settings by reading one of them; the result decides whether the overrides below
     * reach the superclass.
     */
    private void updateSetting()
    {
        try
        {
            // The superclass version is called on purpose: the override in this class calls
            // getHasSetting, which while hasSetting is still null would call updateSetting again
            // and recurse without end.
            super.getEvenAndOddHeadings();
            hasSetting = true;
        }
        catch( Exception ex )
        {
            // Any exception from the probe counts as having no settings.
            hasSetting = false;
            Util.LOGGER.warn( "No setting data available " );
        }
    }

    /**
     * @return true, if the document has setting data.
     */
    public boolean getHasSetting()
    {
        // Probed lazily on first use; the create and read hooks also refresh it.
        if( hasSetting == null )
        {
            updateSetting();
        }
        // Unboxing is safe here because updateSetting assigns true or false on every path.
        return hasSetting;
    }

    /* (non-Javadoc)
     * @see org.apache.poi.xwpf.usermodel.XWPFDocument#isEnforcedProtection()
     */
    @Override
    public boolean isEnforcedProtection()
    {
        // Without readable settings each query override reports false, and each setter override
        // does nothing.
        if( getHasSetting() )
        {
            return super.isEnforcedProtection();
        }
        return false;
    }

    /* (non-Javadoc)
     * @see org.apache.poi.xwpf.usermodel.XWPFDocument#isEnforcedReadonlyProtection()
     */
    @Override
    public boolean isEnforcedReadonlyProtection()
    {
        if( getHasSetting() )
        {
            return super.isEnforcedReadonlyProtection();
        }
        return false;
    }

    /* (non-Javadoc)
     * @see org.apache.poi.xwpf.usermodel.XWPFDocument#isEnforcedFillingFormsProtection()
     */
    @Override
    public boolean isEnforcedFillingFormsProtection()
    {
        if( getHasSetting() )
        {
            return super.isEnforcedFillingFormsProtection();
        }
        return false;

    }

    /* (non-Javadoc)
     * @see org.apache.poi.xwpf.usermodel.XWPFDocument#isEnforcedCommentsProtection()
     */
    @Override
    public boolean isEnforcedCommentsProtection()
    {
        if( getHasSetting() )
        {
            return super.isEnforcedCommentsProtection();
        }
        return false;
    }

    /* (non-Javadoc)
     * @see org.apache.poi.xwpf.usermodel.XWPFDocument#isEnforcedTrackedChangesProtection()
     */
    @Override
    public boolean isEnforcedTrackedChangesProtection()
    {
        if( getHasSetting() )
        {
            return super.isEnforcedTrackedChangesProtection();
        }
        return false;
    }

    /* (non-Javadoc)
     * @see org.apache.poi.xwpf.usermodel.XWPFDocument#isEnforcedUpdateFields()
     */
    @Override
    public boolean isEnforcedUpdateFields()
    {
        if( getHasSetting() )
        {
            return super.isEnforcedUpdateFields();
        }
        return false;
    }

    /* (non-Javadoc)
     * @see org.apache.poi.xwpf.usermodel.XWPFDocument#enforceReadonlyProtection()
     */
    @Override
    public void enforceReadonlyProtection()
    {
        if( getHasSetting() )
        {
            super.enforceReadonlyProtection();
        }
    }

    /* (non-Javadoc)
     * @see org.apache.poi.xwpf.usermodel.XWPFDocument#enforceReadonlyProtection(java.lang.String, org.apache.poi.poifs.crypt.HashAlgorithm)
     */
    @Override
    public void enforceReadonlyProtection( String password, HashAlgorithm hashAlgo )
    {
        if( getHasSetting() )
        {
            super.enforceReadonlyProtection( password, hashAlgo );
        }
    }

    /* (non-Javadoc)
     * @see org.apache.poi.xwpf.usermodel.XWPFDocument#enforceFillingFormsProtection()
     */
    @Override
    public void enforceFillingFormsProtection()
    {
        if( getHasSetting() )
        {
            super.enforceFillingFormsProtection();
        }
    }

    /* (non-Javadoc)
     * @see org.apache.poi.xwpf.usermodel.XWPFDocument#enforceFillingFormsProtection(java.lang.String, org.apache.poi.poifs.crypt.HashAlgorithm)
     */
    @Override
    public void enforceFillingFormsProtection( String password, HashAlgorithm hashAlgo )
    {
        if( getHasSetting() )
        {
            super.enforceFillingFormsProtection( password, hashAlgo );
        }
    }

    /* (non-Javadoc)
     * @see org.apache.poi.xwpf.usermodel.XWPFDocument#enforceCommentsProtection()
     */
    @Override
    public void enforceCommentsProtection()
    {
        if( getHasSetting() )
        {
            super.enforceCommentsProtection();
        }
    }

    /* (non-Javadoc)
     * @see org.apache.poi.xwpf.usermodel.XWPFDocument#enforceCommentsProtection(java.lang.String, org.apache.poi.poifs.crypt.HashAlgorithm)
     */
    @Override
    public void enforceCommentsProtection( String password, HashAlgorithm hashAlgo )
    {
        if( getHasSetting() )
        {
            super.enforceCommentsProtection( password, hashAlgo );
        }
    }

    /* (non-Javadoc)
     * @see org.apache.poi.xwpf.usermodel.XWPFDocument#enforceTrackedChangesProtection()
     */
    @Override
    public void enforceTrackedChangesProtection()
    {
        if( getHasSetting() )
        {
            super.enforceTrackedChangesProtection();
        }
    }

    /* (non-Javadoc)
     * @see org.apache.poi.xwpf.usermodel.XWPFDocument#enforceTrackedChangesProtection(java.lang.String, org.apache.poi.poifs.crypt.HashAlgorithm)
     */
    @Override
    public void enforceTrackedChangesProtection( String password, HashAlgorithm hashAlgo )
    {
        if( getHasSetting() )
        {
            super.enforceTrackedChangesProtection( password, hashAlgo );
        }
    }

    /* (non-Javadoc)
     * @see org.apache.poi.xwpf.usermodel.XWPFDocument#validateProtectionPassword(java.lang.String)
     */
    @Override
    public boolean validateProtectionPassword( String password )
    {
        // Without settings every password is reported as invalid.
        if( getHasSetting() )
        {
            return super.validateProtectionPassword( password );
        }
        return false;
    }

    /* (non-Javadoc)
     * @see org.apache.poi.xwpf.usermodel.XWPFDocument#removeProtectionEnforcement()
     */
    @Override
    public void removeProtectionEnforcement()
    {
        if( getHasSetting() )
        {
            super.removeProtectionEnforcement();
        }
    }

    /* (non-Javadoc)
     * @see org.apache.poi.xwpf.usermodel.XWPFDocument#enforceUpdateFields()
     */
    @Override
    public void enforceUpdateFields()
    {
        if( getHasSetting() )
        {
            super.enforceUpdateFields();
        }
    }

    /* (non-Javadoc)
     * @see org.apache.poi.xwpf.usermodel.XWPFDocument#isTrackRevisions()
     */
    @Override
    public boolean isTrackRevisions()
    {
        if( getHasSetting() )
        {
            return super.isTrackRevisions();
        }
        return false;
    }

    /* (non-Javadoc)
     * @see org.apache.poi.xwpf.usermodel.XWPFDocument#setTrackRevisions(boolean)
     */
    @Override
    public void setTrackRevisions( boolean enable )
    {
        if( getHasSetting() )
        {
            super.setTrackRevisions( enable );
        }
    }

    /* (non-Javadoc)
     * @see org.apache.poi.xwpf.usermodel.XWPFDocument#getZoomPercent()
     */
    @Override
    public long getZoomPercent()
    {
        if( getHasSetting() )
        {
            return super.getZoomPercent();
        }
        // Without settings the zoom is reported as 1.
        return 1L;
    }

    /* (non-Javadoc)
     * @see org.apache.poi.xwpf.usermodel.XWPFDocument#setZoomPercent(long)
     */
    @Override
    public void setZoomPercent( long zoomPercent )
    {
        if( getHasSetting() )
        {
            super.setZoomPercent( zoomPercent );
        }
    }

    /* (non-Javadoc)
     * @see org.apache.poi.xwpf.usermodel.XWPFDocument#getEvenAndOddHeadings()
     */
    @Override
    public boolean getEvenAndOddHeadings()
    {
        if( getHasSetting() )
        {
            return super.getEvenAndOddHeadings();
        }
        return false;
    }

    /* (non-Javadoc)
     * @see org.apache.poi.xwpf.usermodel.XWPFDocument#setEvenAndOddHeadings(boolean)
     */
    @Override
    public void setEvenAndOddHeadings( boolean enable )
    {
        if( getHasSetting() )
        {
            super.setEvenAndOddHeadings( enable );
        }
    }

    /* (non-Javadoc)
     * @see org.apache.poi.xwpf.usermodel.XWPFDocument#getMirrorMargins()
     */
    @Override
    public boolean getMirrorMargins()
    {
        if( getHasSetting() )
        {
            return super.getMirrorMargins();
        }
        return false;
    }

    /* (non-Javadoc)
     * @see org.apache.poi.xwpf.usermodel.XWPFDocument#setMirrorMargins(boolean)
     */
    @Override
    public void setMirrorMargins( boolean enable )
    {
        if( getHasSetting() )
        {
            super.setMirrorMargins( enable );
        }
    }

    /**
     * Gets the texts which need to preserve their spaces.
     *
     * @return  the map of part name to the texts of that part.
     */
    public Map<String, ArrayList<String>> getPreserveTexts()
    {
        // Returns the live map, so changes by a caller are seen by this document too.
        return preserveTexts;
    }

    @Override
    protected void onDocumentCreate()
    {
        // New documents have no relations to read, so only the settings probe runs.
        super.onDocumentCreate();
        updateSetting();
    }

    @Override
    protected void onDocumentRead() throws IOException
    {
        PackagePart part = getPackagePart();
        // Records the main part's preserved texts before the superclass parses the body; it needs
        // the map that read created, so read must run before this hook.
        this.preserveTexts.put( part.getPartName().toString(), getPreserveTexts( part ) );
        super.onDocumentRead();
        updateSetting();
    }

    /**
     * @return the internalRelations
     */
    public Map<String, RelationObject> getInternalRelations()
    {
        return internalRelations;
    }

    /**
     * @return the styleDefaults
     */
    public XWPFStyleDefaults getStyleDefaults()
    {
        return styleDefaults;
    }

    /**
     * @return the header_footer
     */
    public Set<String> getHeaderFooterKeys()
    {
        // Returns the map's live key view; each key is a relationship id that getHeaderFooter
        // accepts.
        return header_footer.keySet();
    }

    /**
     * @param key
     * @return the header_footer
     */
    public XWPFHeaderFooter getHeaderFooter( String key )
    {
        // Null for an id that is not a header or footer relation.
        return header_footer.get( key );
    }

    /**
     * @return the workbooks
     */
    public HashMap<String, PackagePart> getWorkbooks()
    {
        // Null when the document has no workbook relation.
        return workbooks;
    }

    /**
     * @return the theme
     */
    public XWPFThemeData getTheme()
    {
        // Null when the document has no theme relation.
        return theme;
    }

    /**
     * @return the comments
     */
    public ArrayList<Comment> getCommentsInternal()
    {
        // Null when the document has no comments relation.
        return comments;
    }

    /**
     * @return the settings
     */
    public XWPFSettings getDocumentSettings()
    {
        return settings;
    }

    public Map<String, XWPFFontInformation> getEmbeddedFontInformations()
    {
        // Font data is attached to each entry during read; an entry whose file could not be loaded
        // has none.
        return trueTypeFontInformations;
    }

    /**
     * Scans the part's XML character by character without a parser and returns, in document order,
     * the text that follows each tag containing xml:space="preserve", up to the next '<'.
     */
    private static ArrayList<String> getPreserveTexts( PackagePart part )
    {
        ArrayList<String> preserveText = new ArrayList<String>();

        // The part is always decoded as UTF-8, whatever its XML declaration says.
        try( InputStream is = part.getInputStream(); InputStreamReader isr = new InputStreamReader( is, StandardCharsets.UTF_8 ) )
        {
            int ch;
            // Holds either the tag being read, a kept preserve tag followed by its text, or stray
            // characters that the next '<' or '>' will clear.
            StringBuilder strBuf = new StringBuilder();

            while( (ch = isr.read()) != -1 )
            {
                strBuf.append( (char)ch );
                // Only a buffer that still begins with '<' reaches here. That means it was kept at
                // a '>' because it holds xml:space="preserve". A '<' after plain text or blanks
                // between tags starts the buffer afresh below.
                if( ch == '<' && strBuf.length() > 1 && strBuf.charAt( 0 ) == '<' )
                {
                    // The search for the end of the kept tag starts at index 25, so any '>' before
                    // that index is passed over.
                    for( int i = 25; i < strBuf.length(); i++ )
                    {
                        if( strBuf.charAt( i ) == '>' )
                        {
                            // Example: for a buffer whose first '>' at index 25 or later is at
                            // index 30 and which ends in "ab<", the text "ab" is added, the final
                            // '<' excluded.
                            preserveText.add( strBuf.substring( i + 1, strBuf.length() - 1 ) );
                            break;
                        }
                    }
                    // The '<' just read is dropped too, so the next tag's buffer does not start
                    // with '<' and is cleared at its '>' or at the following '<'.
                    strBuf.setLength( 0 );
                }
                else if( ch == '<' )
                {
                    // A fresh buffer starts with '<' so that a tag kept at its '>' can be
                    // recognised by its first character.
                    strBuf.setLength( 0 );
                    strBuf.append( '<' );
                }
                else if( ch == '>' )
                {
                    // A tag holding the preserve attribute is kept, so the text after it is
                    // appended to the same buffer.
                    if( strBuf.indexOf( "xml:space=\"preserve\"" ) == -1 )
                    {
                        strBuf.setLength( 0 );
                    }
                }
            }
        }
        catch( Exception ex )
        {
            // Errors are logged and the texts found up to that point are still returned.
            Util.LOGGER.error( ex );
        }
        return preserveText;
    }

}
