/*
 * Represents a block-level content control together with a flattened list of the paragraphs and
 * tables it contains. The list is built once in the constructor via XWPFUtilities with flatten
 * set, so nested controls contribute their elements in place, to any depth.
 */
package com.inet.docx.xwpf.usermodel;

import com.inet.docx.xwpf.XWPFUtilities;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xwpf.usermodel.IBody;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFSDT;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSdtBlock;

/**
 * A block-level content control with its body elements.
 */
public class XWPFSDTimpl extends XWPFSDT
{
    private final List<IBodyElement> bodyElements;

    public XWPFSDTimpl( CTSdtBlock block, IBody part )
    {
        super( block, part );
        // A control without w:sdtContent gets an empty list instead of null.
        bodyElements = block.getSdtContent() == null ? new ArrayList<IBodyElement>() : XWPFUtilities.getBodyElements( block.getSdtContent(), part, true );
    }

    /**
     * @return the paragraphs and tables of the content in document order, those of nested content controls included
     */
    public List<IBodyElement> getBodyElements()
    {
        return bodyElements;
    }
}
