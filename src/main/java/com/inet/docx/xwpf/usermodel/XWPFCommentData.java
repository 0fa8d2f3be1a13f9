/*
 * Parses the comments part once, at construction, into Comment objects holding each comment's id,
 * author and paragraphs, and keeps them in the part's order. getComments returns that same list.
 */
package com.inet.docx.xwpf.usermodel;

import com.inet.docx.document.elements.Comment;
import com.inet.docx.xwpf.XWPFDocumentOwnImpl;
import com.inet.docx.xwpf.XWPFUtilities;

import java.util.ArrayList;

import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTComment;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CommentsDocument;

/**
 * The comments part of the document.
 */
public class XWPFCommentData
{
    private final ArrayList<Comment> comments = new ArrayList<Comment>();

    /**
     * Reads every comment. Runs while the document is still being read, so it uses only the part and the document
     * as the body of the paragraphs.
     * @param part the comments part
     * @param document the document
     */
    public XWPFCommentData( PackagePart part, XWPFDocumentOwnImpl document )
    {
        // Parsing failures surface as POIXMLException from XWPFUtilities.parse and abort the whole
        // constructor.
        for( CTComment ctComment : XWPFUtilities.parse( part, CommentsDocument.Factory ).getComments().getCommentList() )
        {
            ArrayList<XWPFParagraph> paragraphs = new ArrayList<XWPFParagraph>();
            for( CTP ctp : ctComment.getPList() )
            {
                // Creates fresh paragraph wrappers with the document as their body instead of
                // looking them up, since the document's own lists don't contain comment
                // paragraphs.
                paragraphs.add( new XWPFParagraph( ctp, document ) );
            }
            comments.add( new Comment( ctComment.getId(), ctComment.getAuthor(), paragraphs ) );
        }
    }

    /**
     * @return the comments in the order of the part
     */
    public ArrayList<Comment> getComments()
    {
        return comments;
    }
}
