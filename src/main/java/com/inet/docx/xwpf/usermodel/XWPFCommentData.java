package com.inet.docx.xwpf.usermodel;

import com.inet.docx.document.elements.Comment;
import com.inet.docx.xwpf.XWPFDocumentOwnImpl;

import java.util.ArrayList;

import org.apache.poi.openxml4j.opc.PackagePart;

/**
 * The comments part of the document.
 */
public class XWPFCommentData
{
    public XWPFCommentData( PackagePart part, XWPFDocumentOwnImpl document )
    {
        throw new UnsupportedOperationException();
    }

    public ArrayList<Comment> getComments()
    {
        throw new UnsupportedOperationException();
    }
}
