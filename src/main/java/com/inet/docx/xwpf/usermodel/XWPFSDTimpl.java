package com.inet.docx.xwpf.usermodel;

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
    public XWPFSDTimpl( CTSdtBlock block, IBody part )
    {
        super( block, part );
    }

    public List<IBodyElement> getBodyElements()
    {
        throw new UnsupportedOperationException();
    }
}
