/*
 * Paragraph element that marks where a comment is anchored and holds the Comment it refers to.
 */
package com.inet.docx.document.elements.subelements;

import com.inet.docx.document.elements.Comment;

/**
 * The anchor of a comment in a paragraph.
 */
public class CommentReferenz extends ParagraphElement {

  private final Comment comment;

  /**
   * @param comment the comment, null if its id is unknown
   */
  public CommentReferenz(Comment comment) {
    // It passes no font: the anchor carries no run formatting of its own.
    super(null);
    this.comment = comment;
  }

  @Override
  public ParagraphElementType getElementType() {
    return ParagraphElementType.CommentReference;
  }

  public Comment getComment() {
    return comment;
  }
}
