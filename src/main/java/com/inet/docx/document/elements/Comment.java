/*
 * Holds one document comment: its id, its author, its source paragraphs and the converted
 * paragraphs. The POI paragraphs are handed out through removeParagraphs. The converted
 * ParagraphData collect in paraAreas in the order addParaArea is called.
 */
package com.inet.docx.document.elements;

import com.inet.docx.document.paragraph.ParagraphData;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFParagraph;

/**
 * A comment of the document with its id, author and paragraphs.
 */
public class Comment {

  private final BigInteger id;

  private final String author;

  private final ArrayList<XWPFParagraph> paragraphs;

  private final List<ParagraphData> paraAreas = new ArrayList<>();

  public Comment(BigInteger id, String author, ArrayList<XWPFParagraph> paragraphs) {
    this.id = id;
    this.author = author;
    this.paragraphs = paragraphs;
  }

  public BigInteger getId() {
    return id;
  }

  public String getAuthor() {
    return author;
  }

  /**
   * Hands out the POI paragraphs of the comment. The caller empties the list, so each paragraph is
   * converted once.
   * @return the paragraphs not yet converted, never null
   */
  public ArrayList<XWPFParagraph> removeParagraphs() {
    // The same list instance is returned, not a copy, so a caller emptying it empties it here as
    // well. A later call gets that emptied list.
    return paragraphs;
  }

  /**
   * Adds a converted paragraph to the content of the comment.
   * @param pa the paragraph
   */
  public void addParaArea(ParagraphData pa) {
    paraAreas.add(pa);
  }

  public List<ParagraphData> getParaAreas() {
    return paraAreas;
  }
}
