/*
 * Lays out one paragraph into rows inside a rectangular area and reports where layout must resume
 * when the text does not fit. doLayouter builds a TabStop and calls doParagraphLayout. That method
 * narrows the area by the indents and flattens the paragraph into a list of elements, with
 * numbering, break markers and tabs turned into text. It cuts that text into word, space and
 * hyphen fragments, and calcTextLayout places the fragments line by line in the space left free by
 * anchored drawings. calcTextLayout then aligns each line, fills tabs, and returns typed
 * positioned elements, which doParagraphLayout feeds into LayoutState rows until the first break.
 * Each fragment holds its own line band and text field, which later passes read back, so the
 * passes must run in this order.
 */
package com.inet.docx.layout;

import static com.inet.docx.document.utilities.Util.LOGGER;
import static com.inet.docx.document.utilities.Util.isDebugMode;

import com.inet.docx.document.DocumentProperties;
import com.inet.docx.document.elements.style.Indent;
import com.inet.docx.document.elements.style.RenderFont;
import com.inet.docx.document.elements.style.Spacing;
import com.inet.docx.document.elements.style.TabStop;
import com.inet.docx.document.elements.subelements.Break;
import com.inet.docx.document.elements.subelements.Drawing;
import com.inet.docx.document.elements.subelements.Field;
import com.inet.docx.document.elements.subelements.NumberingInfo;
import com.inet.docx.document.elements.subelements.ParagraphElement;
import com.inet.docx.document.elements.subelements.Positionable;
import com.inet.docx.document.elements.subelements.Tab;
import com.inet.docx.document.elements.subelements.TextRowElement;
import com.inet.docx.document.elements.subelements.drawing.Anchor;
import com.inet.docx.document.elements.subelements.drawing.TextWrapping;
import com.inet.docx.document.paragraph.ParagraphData;
import com.inet.docx.document.paragraph.StringLayouter;
import com.inet.docx.document.utilities.Util;
import com.inet.docx.view.AreaObjects;
import com.inet.docx.view.RenderContext;
import com.inet.docx.view.RenderPage;
import com.inet.docx.view.drawing.DrawingElement;
import com.inet.docx.view.drawing.SimpleShape;
import com.inet.docx.view.paragraph.ParagraphPageBreakPosition;
import com.inet.docx.view.paragraph.ParagraphRow;
import com.inet.docx.view.paragraph.ParagraphView;
import com.inet.docx.view.paragraph.RowTextPiece;
import com.inet.docx.view.table.CellPageBreakPosition;

import java.awt.Color;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.STJc;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTabJc;

/**
 * Every layout step is a static method driven by the data passed in, and the only instance state
 * is the paragraph handed to the constructor.
 */
public class ParagraphLayouter implements Layouter<ParagraphView> {

  /**
   * Fully transparent colour, used as both the font and background colour of the synthetic break,
   * empty-row and padding texts so those markers paint nothing.
   */
  private static final Color EMPTYCOLOR = new Color( 0, 0, 0, 0 );

  /**
   * The tab character used to build tab texts in getConvertedList and to recognise tab fragments
   * during placement and tab filling.
   */
  public static final char TAB = '\t';

  /**
   * Line-break marker: both text-wrapping breaks and empty rows become one-character texts of this
   * value, and a fragment containing it ends its line.
   */
  public static final char LINEBREAK = '\n';

  /**
   * Splitting separator: getSplittedText cuts at it, each space becomes a fragment of its own, and
   * a lone space may overhang the line's right border.
   */
  public static final char WHITESPACE = ' ';

  /**
   * Hyphen at which words are cut into further fragments, so a line can wrap after it.
   */
  public static final char WORDBOUNDARYCHARACTER = '-';

  /**
   * Marker text for a page break. getConvertedList turns a page break into a one-character text of
   * this value, and calcTextLayout detects it with contains or equals.
   */
  public static final char PAGEBREAK = (char) 0xF000;

  /**
   * Marker text for a column break, handled like the page-break marker but reported as a column
   * break.
   */
  public static final char COLUMNBREAK = (char) 0xF001;

  /**
   * Text that every drawing fragment reports, so the marker checks on fragment text never mistake
   * a drawing for a break or tab.
   */
  public static final char DRAWINGOBJECT = (char) 0xF0FF;

  /**
   * The paragraph laid out on every call. doLayouter writes its first-content flag before each
   * layout.
   */
  private final ParagraphData paragraphData;

  public ParagraphLayouter( ParagraphData paragraphData ) {
    this.paragraphData = paragraphData;
  }

  @Override
  public LayouterResult<ParagraphView> doLayouter( CellPageBreakPosition startBreak, CellPageBreakPosition endBreak,
                                                   LayoutArea layoutArea, RenderContext context, AnchorManager anchors,
                                                   boolean isFirstPageContent ) {
    // The tab stops depend on the document defaults, page layout, custom tabs and indent, and the
    // same object is used both for placing text after tabs and for filling tabs.
    TabStop tabStop = new TabStop( context.getDocumentProperties(), context.getPageLayout(), paragraphData.getCustomnizeTabs(), paragraphData.getIndent() );
    // Cell-level break positions are unwrapped to paragraph positions; null means start at the
    // paragraph's beginning, or run to its end.
    var start = startBreak != null ? startBreak.getParagraphBreakInfo() : null;
    var end = endBreak != null ? endBreak.getParagraphBreakInfo() : null;
    // Stored on the data because doParagraphLayout and calcTextLayout read it back through
    // isFirstContent to decide forced placement, page-break-before and widow control.
    paragraphData.setFirstContent( isFirstPageContent );

    return doParagraphLayout( paragraphData, start, end, layoutArea, context, anchors, tabStop );
  }

  /**
   * @param pa             The paragraph that will be formatted.
   * @param pBreak         If paragraph is split into several pages, here a start point is set.
   * @param bounds         The location determines the start location of the paragraph, the dimensions is the allowed size.
   * @param context        The socontext of all views.
   */
  public static ParagraphLayoutResult doParagraphLayout( ParagraphData pa, ParagraphPageBreakPosition pBreak, ParagraphPageBreakPosition end, LayoutArea bounds,
                                               RenderContext context, AnchorManager anchors, TabStop tabStop ) {
    // The bounds are changed in place. A non-zero left indent moves the start right by the left
    // indent minus the hanging indent and takes the same amount off the width. For example, left
    // 720 and hanging 360 shift x by 360. A hanging indent with a zero left indent is not applied
    // here.
    Indent indent = pa.getIndent();
    if( indent.getLeft() != 0 ) {
      double indentLeft = indent.getLeft() - indent.getHanging();
      bounds.setRect( bounds.getX() + indentLeft, bounds.getY(), bounds.getWidth() - indentLeft, bounds.getHeight() );
    }

    // The right indent only narrows the width; x stays where the left indent put it.
    if( indent.getRight() != 0 ) {
      bounds.setRect( bounds.getX(), bounds.getY(), bounds.getWidth() - indent.getRight(), bounds.getHeight() );
    }

    // When indents leave a negative width, the rectangle is turned round: for x 100 and width -50
    // it becomes x 50, width 50.
    if( bounds.getWidth() < 0 ) {
      bounds.setRect( bounds.getX() + bounds.getWidth(), bounds.getY(), bounds.getWidth() * -1, bounds.getHeight() );
    }

    // The view starts empty. LayoutState adds rows to it as positioned elements arrive.
    ParagraphView prd = new ParagraphView( pa, bounds.x, bounds.y, bounds.getWidth() );

    // Page-break-before: when there is no resume position, this is not the first content on the
    // page, the context can break pages and the page is not in a relayout, the result is an empty
    // view with break type page and resume position (0,0). The caller then starts the whole
    // paragraph on the next page.
    if( pa.isStartOnNewPage() && pBreak == null && !pa.isFirstContent()
            && context.getContextType().canBreakPage() && !((RenderPage)context).isRelayout() ) {
      return new ParagraphLayoutResult( prd, new ParagraphPageBreakPosition( 0, 0 ), Break.BreakType.page, false );
    }

    // LayoutState collects pieces into ParagraphRow objects and tracks the running vertical offset
    // from the area's top.
    LayoutState state = new LayoutState( prd, bounds, pBreak );

    // The rectangle in page coordinates where calcTextLayout places fragments; its y is the area
    // top, not zero.
    Rectangle2D.Double maxParagraphRange = new Rectangle2D.Double( state.xStart, state.yStart, state.maxWidth, state.maxHeight );

    // Break positions index into this flattened list, so the list must be rebuilt the same way on
    // every call for a stored position to stay valid.
    List<ParagraphElement> textElements = getConvertedList( pa, context );

    // Only the elements between the start and end positions become fragments, and the line spacing
    // factor scales each text fragment's line height.
    List<FragmentInformation> fragmentInformations = convertToFragmentInfos( textElements, context.getDocumentProperties(), pBreak, end, pa.getSpacing().getSpacingFactor() );
    // The indent passed on is the first-line indent minus the hanging indent. A positive value
    // indents the first line, and a negative value indents every later line by its magnitude.
    List<PositionedParagraphElement> paragraphElementPieces = calcTextLayout( fragmentInformations, context, maxParagraphRange, anchors, tabStop, indent.getFirtsLine() - indent.getHanging(), isFirstLine( pa, pBreak ), pa );
    ParagraphPageBreakPosition breakPosition = null;
    Break.BreakType breakType = null;
    boolean needRelayout = false;
    // Positioned elements are consumed in order, and the loop stops at the first one that yields a
    // break position.
    for( PositionedParagraphElement paragraphElementPiece : paragraphElementPieces ) {
      switch( paragraphElementPiece.getType() ) {
        // LayoutState.add always returns null, so a text piece never ends the loop.
        case TEXT:
          breakPosition = state.add( paragraphElementPiece.getElement() );
          break;
        case OTHER:
          // An anchored drawing is registered with the anchor manager, so later paragraphs wrap
          // around it, and it is also added to the current row.
          if( paragraphElementPiece.getParent().isAnchored() ) {
            anchors.addAnchoredElement( (Drawing)paragraphElementPiece.getParent() );
            state.add( paragraphElementPiece.getElement() );
          } else {
            breakPosition = state.add( paragraphElementPiece.getElement() );
          }
          break;
        // Soft break: the element index is the break's element in the flattened list, clamped to 0
        // when not found. When the piece before it is text of the same element, the resume point
        // is just after that piece. For example, a piece starting at 12 with text "word" gives
        // letter index 16. A preceding line-break piece resumes at its own start instead.
        case SOFTBREAK:
          int index = paragraphElementPieces.indexOf( paragraphElementPiece );
          int letterIndex = 0;
          int textIndex = Math.max( 0, textElements.indexOf( paragraphElementPiece.getParent() ) );
          if( index > 0 && paragraphElementPieces.get( index - 1 ).getElement() instanceof RowTextPiece ) {
            RowTextPiece tmpRowTextPiece = (RowTextPiece)paragraphElementPieces.get( index - 1 ).getElement();
            if( tmpRowTextPiece.getParent() == paragraphElementPiece.getParent() ) {
              letterIndex = tmpRowTextPiece.getStartIndex();
              if( !tmpRowTextPiece.getText().equalsIgnoreCase( Character.toString( LINEBREAK ) ) ) {
                letterIndex += tmpRowTextPiece.getText().length();
              }
            }
          }
          breakPosition = new ParagraphPageBreakPosition( textIndex == -1 ? textElements.size() - 1 : textIndex, letterIndex );
          break;
        // A relayout request only sets the flag; the remaining elements are still added.
        case RELAYOUT:
          needRelayout = true;
          break;
        // Hard column break: layout resumes at the element after the break, at offset 0. The
        // position is set only when at least one fragment follows the marker; otherwise the
        // paragraph ends normally but the break type is still reported.
        case HARDCOLUMNBREAK:
          int indexInFragment = paragraphElementPiece.getIndexInTextFragmentInformation() + 1;
          if( indexInFragment < fragmentInformations.size() ) {
            int indexInTextElements = textElements.indexOf( paragraphElementPiece.getParent() ) + 1;
            breakPosition = new ParagraphPageBreakPosition( indexInTextElements, 0 );
          }
          // Only in debug mode is the break marker itself put into the row, so it becomes visible.
          if( isDebugMode ) {
            state.add( paragraphElementPiece.getElement() );
          }
          breakType = Break.BreakType.column;
          break;
        // Hard page break, handled exactly like the column break but reported with type page.
        case HARDPAGEBREAK:
          indexInFragment = paragraphElementPiece.getIndexInTextFragmentInformation() + 1;
          if( indexInFragment < fragmentInformations.size() ) {
            breakPosition = new ParagraphPageBreakPosition( textElements.indexOf( paragraphElementPiece.getParent() ) + 1, 0 );
          }
          if( isDebugMode ) {
            state.add( paragraphElementPiece.getElement() );
          }
          breakType = Break.BreakType.page;
          break;
        // Line break: the current row is closed and a new row begins. The recorded start is the
        // end of the previous text piece, or 0 when that piece reaches the end of its element's
        // text. For example, piece "abc" starting at 5 in an 8-character text gives 8, which
        // becomes 0.
        case LINEBREAK:
          index = paragraphElementPieces.indexOf( paragraphElementPiece );
          letterIndex = 0;
          if( index != 0 && paragraphElementPieces.get( index - 1 ).getElement() instanceof RowTextPiece ) {
            RowTextPiece tmpRowTextPiece = (RowTextPiece)paragraphElementPieces.get( index - 1 ).getElement();
            letterIndex = tmpRowTextPiece.getStartIndex() + tmpRowTextPiece.getText().length();
            if( tmpRowTextPiece.getParent().getText().length() == letterIndex ) {
              letterIndex = 0;
            }
          }
          textIndex = textElements.indexOf( paragraphElementPiece.getParent() );
          // The recorded position becomes the new row's start break, which doFinalPositioning
          // returns if that row turns out not to fit.
          state.insertLineBreak( new ParagraphPageBreakPosition( textIndex == -1 ? textElements.size() - 1 : textIndex, letterIndex ) );
          break;
      }
      // The first break ends consumption; any later elements in the list are not added to the
      // view.
      if( breakPosition != null ) {
        break;
      }
    }

    // Without a break, the last row is added, or its start is returned when the rows exceed the
    // area height and the area is not the first on the page.
    if( breakPosition == null ) {
      breakPosition = state.doFinalPositioning( bounds.isFistAreaOnPage() );
    } else {
      // The row holding the pieces before the break is closed; the new empty row opened by
      // insertLineBreak is never added.
      state.insertLineBreak( breakPosition );
    }

    // A null breakPosition tells the caller the paragraph is complete; the break type is set only
    // by hard breaks.
    return new ParagraphLayoutResult( prd, breakPosition, breakType, needRelayout );
  }

  //indent in the first line is different from the rest element , but only when the informations are on the start of the paragraph
  private static boolean isFirstLine( ParagraphData pa, ParagraphPageBreakPosition pBreak ) {
    // No resume position, or a resume at (0,0), is a first line. Otherwise it is a first line only
    // when every element before the continue index is a break. For example, [Break, Break, Text]
    // with continue index 2 gives true, while [Text, Break] with continue index 1 gives false. The
    // index is matched against the paragraph's own elements here.
    if( pBreak == null || (pBreak.getContinueIndex() == 0 && pBreak.getInTextIndex() == 0) ) {
      return true;
    } else {
      for( int i = 0; i < pa.getElements().size(); i++ ) {
        ParagraphElement paragraphElement = pa.getElements().get( i );
        if( pBreak.getContinueIndex() == i ) {
          return true;
        }
        if( paragraphElement.getElementType() != ParagraphElement.ParagraphElementType.Break ) {
          return false;
        }
      }
    }
    return false;
  }

  /**
   * Builds the flat list that fragments and break positions refer to. Numbering text and a tab
   * come first, breaks become one-character marker texts, empty rows become line breaks and tabs
   * become tab texts. Anchored elements, fields and other elements are kept as they are.
   */
  private static List<ParagraphElement> getConvertedList( ParagraphData paragraphData, RenderContext context ) {
    LinkedList<ParagraphElement> elements = new LinkedList<>();
    // The numbering text is followed by a tab in the same font and colours, so the text after the
    // number starts at the next tab stop.
    if( paragraphData.hasNumbering() ) {
      NumberingInfo numberingInfo = paragraphData.getNumbering();
      TextRowElement numberingElement = new TextRowElement( numberingInfo.getDisplayText(), numberingInfo.getFont(), numberingInfo.getFontColor(), numberingInfo.getBgColor() );
      elements.add( numberingElement );
      elements.add( new TextRowElement( Character.toString( TAB ), numberingInfo.getFont(), numberingInfo.getFontColor(), numberingInfo.getBgColor() ) );
    }
    for( ParagraphElement element : paragraphData.getElements() ) {
      // Anchored elements are kept unchanged, whatever their element type.
      if( element.isAnchored() ) {
        elements.add( element );
        continue;
      } else if( element.getElementType() == ParagraphElement.ParagraphElementType.Break ) {
        Character breakChar = null;
        // Page, column and text-wrapping breaks map to their markers; any other break type leaves
        // breakChar null.
        switch( ( (Break)element ).getType() ) {
          case page:
            breakChar = PAGEBREAK;
            break;
          case column:
            breakChar = COLUMNBREAK;
            break;
          case textWrapping:
            breakChar = LINEBREAK;
            break;
        }
        // Page and column markers are dropped in contexts that cannot break pages, while
        // line-break markers are always kept.
        if( context.getContextType().canBreakPage() || breakChar == null || breakChar.charValue() == LINEBREAK ) {
          TextRowElement textRowElement = new TextRowElement( Character.toString( breakChar.charValue() ), element.getRenderFont(), EMPTYCOLOR, EMPTYCOLOR );
          // A break that is the paragraph's first element goes in front of the numbering text, so
          // for example a leading page break comes before the number.
          if( paragraphData.getElements().indexOf( element ) == 0 && paragraphData.hasNumbering() ) {
            elements.addFirst( textRowElement );
          } else {
            elements.add( textRowElement );
          }
        }

        // In page context, an invisible space is added after a trailing line or column break, so a
        // fragment follows the break and the line after it is laid out.
        if( context.getContextType() == RenderContext.CONTEXT_TYPE.page ) {
          if( paragraphData.getElements().indexOf( element ) == paragraphData.getElements().size() - 1 && (breakChar.charValue() == LINEBREAK || breakChar.charValue() == COLUMNBREAK) ) {
            elements.add( new TextRowElement( " ", element.getRenderFont(), EMPTYCOLOR, EMPTYCOLOR ) );
          }
        }
        continue;
      } else if( element.getElementType() == ParagraphElement.ParagraphElementType.EmptyRow ) {
        // An empty row becomes a transparent line-break text, which gives it a line of its own
        // font height.
        elements.add( new TextRowElement( Character.toString( LINEBREAK ), element.getRenderFont(), EMPTYCOLOR, EMPTYCOLOR ) );
        continue;
      } else if( element.getElementType() == ParagraphElement.ParagraphElementType.Tab ) {
        Tab tab = (Tab)element;
        if( tab.getPlaceholder() == null ) {
          // A tab without a placeholder is black without a background, so a shaded paragraph or a
          // page colour shows through. A tab with a placeholder takes the placeholder's colours.
          elements.add( new TextRowElement( Character.toString( TAB ), element.getRenderFont(), Color.BLACK, null ) );
          continue;
        } else {
          elements.add( new TextRowElement( Character.toString( TAB ), element.getRenderFont(), tab.getPlaceholder().getColor(), tab.getPlaceholder().getBackgroundColor() ) );
          continue;
        }
      } else if( element.getElementType() == ParagraphElement.ParagraphElementType.Field ) {
        ( (Field)element ).checkFieldContent( context );
      }
      elements.add( element );
    }
    return elements;
  }

  /**
   * Turns the flattened list into fragments, limited to the start and end positions. Each text
   * element is cut to that range and split into word, space and hyphen parts, and each part
   * becomes a TextFragmentInformation sharing one array. A drawing becomes one
   * DrawingFragmentInformation. Other element types are logged and skipped.
   */
  private static List<FragmentInformation> convertToFragmentInfos( List<ParagraphElement> parents, DocumentProperties properties, ParagraphPageBreakPosition start, ParagraphPageBreakPosition end, double lineFactor ) {
    List<FragmentInformation> textFragmentInformations = new ArrayList<>();
    // A negative continue index is only logged here; the max at the next step clamps it to 0.
    if( start != null && start.getContinueIndex() < 0 ) {
      LOGGER.error( "Fatal error: Index out of text.\tContinueIndex() " + start.getContinueIndex() );
    }
    int startElement = start != null ? Math.max( 0, start.getContinueIndex() ) : 0;
    // The end position is inclusive, so iteration stops one past its element index.
    int endElement = end != null ? end.getContinueIndex() + 1 : parents.size();
    for( int iText = startElement; iText < endElement; iText++ ) {
      ParagraphElement paragraphElement = parents.get( iText );
      if( paragraphElement instanceof TextRowElement ) {
        TextRowElement parent = (TextRowElement)paragraphElement;
        String text = parent.getText();
        // The last element is cut at the end offset before the start cut is applied, so both
        // offsets refer to the original text. For example, "abcdef" with start 2 and end 5 in the
        // same element yields "cde".
        if( iText == endElement - 1 && end != null ) {
          text = text.substring( 0, end.getInTextIndex() );
        }
        if( iText == startElement && start != null && start.getInTextIndex() > 0 ) {
          // A start offset past the text's end stops conversion and returns the fragments built so
          // far.
          if( start.getInTextIndex() > text.length() ) {
            LOGGER.warn( "Fatal error: Index out of text.\tgetInTextIndex() " + start + "\nPlease send the document to Support." );
            return textFragmentInformations;
          }
          text = text.substring( start.getInTextIndex() );
        }
        String[] textFragments = getSplittedText( text );
        StringLayouter layouter = properties.getLayouter( parent.getRenderFont() );
        // A missing font or a non-positive size falls back to a layouter for a fixed Arial
        // RenderFont, so the width and height measurements always have a font.
        if( parent.getRenderFont() == null || parent.getRenderFont().getFontSize() <= 0 ) {
          Util.LOGGER.debug( "ERROR: Font not set! Default font is used." );
          layouter = properties.getLayouter( new RenderFont( "Arial", 10, 0, null, false, false, false, 0, 1.0, 0 ) );
        }
        for( int i = 0; i < textFragments.length; i++ ) {
          // Each fragment records its running position in this list. Break handling later compares
          // that position with the list size. Only the start element's text is offset by the start.
          textFragmentInformations.add( new TextFragmentInformation( parent, layouter, textFragments, i, iText == startElement && start != null ? start.getInTextIndex() : 0, textFragmentInformations.size(), lineFactor ) );
        }
      } else if( paragraphElement instanceof Drawing ) {
        // A drawing's index is its position in the fragment list being built, like a text
        // fragment's.
        textFragmentInformations.add( new DrawingFragmentInformation( paragraphElement, textFragmentInformations.size(), paragraphElement.isAnchored() ) );
      } else {
        LOGGER.error( "Not implemented yet. " + paragraphElement.getClass() );
      }
    }
    return textFragmentInformations;

  }

  /**
   * Splitt a line in single words, next extract whitespace and split at the '-' character.
   * '\n' is not a part of the line.
   */
  public static String[] getSplittedText( String text ) {
    // Cuts text into spaces and words, then cuts each word at hyphens. For example, "ab cd-ef"
    // gives ["ab", " ", "cd", "-", "ef"]. Each space is its own part, the parts joined give back
    // the input, and an empty string gives an empty array. getIndex relies on that join to compute
    // character offsets.
    List<String> result = new ArrayList<>();
    while( text.indexOf( WHITESPACE ) != -1 ) {
      int index = text.indexOf( WHITESPACE );
      if( index == 0 ) {
        result.add( Character.toString( WHITESPACE ) );
        text = text.substring( 1 );
      } else {
        result.addAll( getSplittedText( text.substring( 0, index ), WORDBOUNDARYCHARACTER ) );
        text = text.substring( index );
      }
    }
    if( !text.isEmpty() ) {
      result.addAll( getSplittedText( text, WORDBOUNDARYCHARACTER ) );
    }
    return result.toArray( new String[0] );
  }

  /**
   * To split the word at a boundary character like '-'.
   *
   * @param text                   string wihout whitespace and '\n'
   */
  static List<String> getSplittedText( String text, char wordBoundaryCharacter ) {
    // Cuts a space-free word at the boundary character, which becomes a part of its own. For
    // example, "a-b-" gives ["a", "-", "b", "-"].
    List<String> result = new ArrayList<>();
    while( text.indexOf( wordBoundaryCharacter ) != -1 ) {
      int index = text.indexOf( wordBoundaryCharacter );
      if( index == 0 ) {
        result.add( Character.toString( wordBoundaryCharacter ) );
        text = text.substring( 1 );
      } else {
        result.add( text.substring( 0, index ) );
        text = text.substring( index );
      }
    }

    if( !text.isEmpty() ) {
      result.add( text );
    }
    return result;
  }

  /**
   * Builds the band for one line: the text area shifted down by offsetY and right by the indent,
   * with height textHeight. Intersecting it with the free area removes parts covered by drawings
   * or lying outside the area, so the result may have gaps or be empty.
   */
  private static Area calcLine( Area baseArea, Rectangle2D textArea, double offsetY, double textHeight, double indent ) {
    Area line = new Area( Util.getNormedBounds( new Rectangle2D.Double( textArea.getX() + indent, textArea.getY() + offsetY, textArea.getWidth() - indent, textHeight ) ) );
    line.intersect( baseArea );
    return line;
  }

  /**
   * A soft break names the fragment's element and list index. In debug mode, the fragment's line
   * and field are set just long enough to create a visible piece, then cleared, so later passes
   * still treat the fragment as unplaced.
   */
  private static PositionedParagraphElementImpl createSoftBreak( FragmentInformation fragmentInformation, Area line, Spacing spacing, int indexInFragment ) {
    PositionedParagraphElement.Type breakPositionType = PositionedParagraphElement.Type.SOFTBREAK;
    Positionable debug = null;
    if( isDebugMode ) {
      fragmentInformation.setLine( line );
      fragmentInformation.setTextField( line.getBounds2D() );
      debug = fragmentInformation.createPositionedElement( 0, spacing ).getElement();
      fragmentInformation.setLine( null );
      fragmentInformation.setTextField( null );
    }
    return new ParagraphLayouter.PositionedParagraphElementImpl( breakPositionType, fragmentInformation.getParent(), debug, indexInFragment );
  }

  /**
   * Calculates the layout of the text fragments line by line.
   */
  public static List<PositionedParagraphElement> calcTextLayout( List<FragmentInformation> textFragmentInformations, RenderContext context, Rectangle2D textArea, AnchorManager anchors, TabStop tabStop, int indent, boolean paragraphHasFirstLine, ParagraphData pa ) {
    // Runs in phases. Fragments get line bands and text fields line by line, placed lines are
    // aligned, and tabs are filled. Placed fragments then become positioned elements with baseline
    // y values and LINEBREAK elements between lines, and break and keep rules decide the final
    // list. The fragment list is changed in place when fragments are split, so positions are
    // looked up again with indexOf.
    Spacing spacing = pa.getSpacing();
    List<PositionedParagraphElement> result = new ArrayList<>();

    // With no fragments there is nothing to place; doParagraphLayout then just closes its single
    // empty row.
    if( textFragmentInformations.isEmpty() ) {
      return result;
    }
    // The text area minus the wrap areas of anchored drawings. It is recomputed each time a new
    // anchor is positioned, so later lines flow around it.
    Area baseArea = getFreeTextArea( textArea, anchors, context );

    // textHeight stays -1 until the first line is sized. offsetY is the distance of the current
    // line below the text area's top.
    double textHeight = -1;
    double offsetY = 0;
    boolean firstLine = paragraphHasFirstLine;
    int countLineRecalculate = 0;
    PositionedParagraphElementImpl hasSoftPageBreak = null;
    PositionedParagraphElementImpl hasHardPageBreak = null;

    // The first fragment of the current line, used to adjust anchored drawings placed on that
    // line.
    int lineStartIndex = 0;
    // Counts outer iterations, including the repeats made by decrementing i.
    int killCount = 0;
    TEXTFRAGMENTBASE:
    for( int i = 0; i < textFragmentInformations.size(); i++ ) {
      // guard against endless layout loops
      if( killCount > 10000 ) {
        LOGGER.error( "An unexpected error occurred. Please send your documents to the support." );
        return result;
      }
      killCount++;
      FragmentInformation fragmentInformation = textFragmentInformations.get( i );
      // A positive indent applies to the first line only, and a negative indent applies by its
      // magnitude to every other line. For example, 360 gives 360 then 0, while -360 gives 0 then
      // 360.
      double lineIndent = (firstLine && indent > 0) ? indent : ((!firstLine && indent < 0) ? -1 * indent : 0);
      // Sized once: the height of the first fragment with a layouter that is not an anchor,
      // falling back to the current fragment, or to a tiny height when that fragment is an anchor.
      if( textHeight <= 0 ) {
        textHeight = fragmentInformation.isAnchor() ? 0.001 : fragmentInformation.getLineHeight();
        for( FragmentInformation textFragmentInformation : textFragmentInformations ) {
          if( textFragmentInformation.getLayouter() != null && !textFragmentInformation.isAnchor() ) {
            textHeight = textFragmentInformation.getLineHeight();
            break;
          }
        }
      }

      Area line = calcLine( baseArea, textArea, offsetY, textHeight, lineIndent );
      if( isDebugMode ) {
        LOGGER.debug( "Zeile " + line.getBounds2D() );
      }

      // An anchored drawing at the start of a line is positioned without taking any line space, so
      // i moves on with offsetY unchanged.
      if( fragmentInformation.isAnchor() ) {
        AreaObjects objects = new AreaObjects();
        if( anchors != null )
          anchors.getElements( objects );
        List<Drawing> interuptedText = objects.getDrawingElements();
        // A drawing not yet known to the anchor manager before this placement may force a
        // relayout.
        boolean needRelayout = !interuptedText.contains( fragmentInformation.getParent() );

        Rectangle2D fallback = line.getBounds2D();
        // A line band with no height has no free space, so the fallback rectangle is moved to the
        // text area's top.
        if( line.getBounds().getHeight() == 0 ) {
          fallback = new Rectangle2D.Double( fallback.getX(), textArea.getY(), fallback.getWidth(), fallback.getHeight() );
        }
        anchorHandling( textFragmentInformations, i, line, fallback, anchors );
        baseArea = getFreeTextArea( textArea, anchors, context );

        //relayout if the anchor is in front of the paragraph
        Drawing drawing = (Drawing)fragmentInformation.getParent();
        Rectangle2D drawingBounds = drawing.getCalcBoundsShape( context ).getBounds2D();
        // When a newly registered drawing starts above the current line and is narrower than the
        // page, layout stops and returns only a RELAYOUT element, because text already placed
        // above may now need to wrap. This does not happen when the drawing is the only fragment
        // on a first line.
        if( (!firstLine || textFragmentInformations.size() != 1) && needRelayout && drawing != null && drawingBounds.getY() < line.getBounds2D().getY() && drawingBounds.getWidth() < context.getPageLayout().getPageWidth() ) {
          result.add( new PositionedParagraphElementImpl( PositionedParagraphElement.Type.RELAYOUT, null, null, 0 ) );
          return result;
        }
      } else {
        // Past the area's bottom a soft break is made at this fragment. Otherwise a line is filled
        // only when its band has the full textHeight, within 0.01; a shorter band is clipped by
        // the area edge or a drawing and is handled in the last branch.
        if( offsetY > textArea.getY() + textArea.getHeight() ) {
          hasSoftPageBreak = createSoftBreak( fragmentInformation, line, spacing, textFragmentInformations.indexOf( fragmentInformation ) );
          break TEXTFRAGMENTBASE;
        } else if( fragmentInformation.isAnchor() || !( Math.abs( line.getBounds2D().getHeight() - textHeight ) > 0.01 ) ) {
          //////////////////////////////////////////////////////////
          //calculate text on a line
          //////////////////////////////////////////////////////////
          boolean isRightToLeft = false;
          // Free horizontal segments of the band, left to right; the head of the queue is the
          // segment being filled.
          Queue<Rectangle2D> textAreas = new LinkedList<>( getTextAreas( line ) );
          if( isRightToLeft ) {
            Collections.reverse( (LinkedList<Rectangle2D>)textAreas );
          }

          // The tallest line height among fragments put on this line; if it differs from
          // textHeight, the line is cleared and laid out again.
          double newHeight = -1;
          int endIndex = i;
          LINEBASE:
          for( int i2 = i; i2 < textFragmentInformations.size(); i2++ ) {
            FragmentInformation currentText = textFragmentInformations.get( i2 );
            // An anchor inside a line is placed and the line goes on. anchorHandling refuses it
            // when the following word would not fit beside the previous text, and then the line
            // ends.
            if( currentText.isAnchor() ) {
              boolean isSet = anchorHandling( textFragmentInformations, i2, line, textAreas.peek(), anchors );
              if( isSet ) {
                baseArea = getFreeTextArea( textArea, anchors, context );
                continue LINEBASE;
              } else {
                break LINEBASE;
              }
            } else if( currentText.getText().contains( Character.toString( PAGEBREAK ) ) || currentText.getText().contains( Character.toString( COLUMNBREAK ) ) ) {
              PositionedParagraphElement.Type breakPositionType = currentText.getText().contains( Character.toString( PAGEBREAK ) ) ? PositionedParagraphElement.Type.HARDPAGEBREAK : PositionedParagraphElement.Type.HARDCOLUMNBREAK;
              Positionable debug = null;
              if( isDebugMode ) {
                currentText.setLine( line );
                currentText.setTextField( textAreas.peek() == null ? line.getBounds2D() : textAreas.peek() );
                debug = currentText.createPositionedElement( 0, spacing ).getElement();
                double x = textArea.getX();
                double y = offsetY;
                if( textAreas.peek() != null ) {
                  x = textAreas.peek().getX();
                  y = textAreas.peek().getY();
                }
                debug.setPageX( x );
                debug.setPageY( y );
                currentText.setLine( null );
                currentText.setTextField( null );
              }
              hasHardPageBreak = new PositionedParagraphElementImpl( breakPositionType, currentText.getParent(), debug, textFragmentInformations.indexOf( currentText ) );
              break TEXTFRAGMENTBASE;
            } else if( currentText.getText().contains( Character.toString( LINEBREAK ) ) ) {
              endIndex = i2;
              if( newHeight == -1 || currentText.getLineHeight() > newHeight ) {
                newHeight = currentText.getLineHeight();
              }
              currentText.setLine( line );
              currentText.setTextField( textAreas.peek() );
              break LINEBASE;
            }
            TEXTBASE:
            do {
              // Tries the current fragment against the head segment, moving on to the next segment
              // when it does not fit.
              if( textAreas.peek() == null ) {
                break TEXTBASE;
              }
              Rectangle2D peek = textAreas.peek();
              // The segment as it was before a tab moved it, used to measure the room before the
              // stop and to restore the segment.
              Rectangle2D peekCopy = new Rectangle2D.Double();
              peekCopy.setFrame( peek );
              boolean hasTab = currentText.getText().contains( Character.toString( TAB ) );
              double textWidth = currentText.getWidth();
              // A tab takes the segment position as its text field and then moves the segment's
              // start to the next tab stop.
              if( hasTab ) {
                currentText.setLine( line );
                currentText.setTextField( peek.getBounds2D() );
                if( newHeight == -1 || currentText.getLineHeight() > newHeight ) {
                  newHeight = currentText.getLineHeight();
                }
                // The next stop after the segment's current start, and the first stop after the
                // text area's left edge.
                double nextTabStopPosition = tabStop.getNextTabStopPosition( peek.getX() );
                double tabStopPosition = tabStop.getNextTabStopPosition( textArea.getX() );

                //tab stop is at end of the line and newly positioned on the next line
                STTabJc.Enum aligmnent = tabStop.getAligmnent( peek.getX() );
                endIndex = i2;
                // The segment jumps to the stop when the stop is right-aligned or the first stop
                // lies inside the area, and another fragment follows. For example, a segment at x
                // 100, width 500, with its next stop at 144 becomes x 144, width 456. Otherwise
                // the line ends with the tab as its last fragment.
                if( (aligmnent == STTabJc.RIGHT || tabStopPosition < textArea.getX() + textArea.getWidth()) && ( i2 + 1 < textFragmentInformations.size() ) ) {
                  peek.setFrame( nextTabStopPosition, peek.getY(), ( peek.getX() + peek.getWidth() - nextTabStopPosition ), peek.getHeight() );
                } else {
                  break LINEBASE;
                }
                FragmentInformation nextText = textFragmentInformations.get( i2 + 1 );
                // Two tabs in a row keep advancing to further stops, and an anchor after the tab
                // takes no room. Once the segment has no width left, the line ends.
                if( nextText.getText().contains( Character.toString( TAB ) ) || nextText.isAnchor() ) {
                  //empty tabs are not allowed to set the next tab position
                  if( peek.getWidth() <= 0 ) {
                    break LINEBASE;
                  }
                  continue LINEBASE;
                }
                // Room before the stop is measured from where the segment began before the jump,
                // and room after the stop runs from the stop to the area's right edge.
                textWidth = nextText.getWidth();
                double availableLineWidth = currentText.getTextField().getWidth();
                double availableTabWidth = nextTabStopPosition - peekCopy.getX();
                double availableAfterTabWidth = textArea.getX() + textArea.getWidth() - nextTabStopPosition;
                // For centre and right stops, the room is the width of the current segment. For
                // any other value, it is the room from the first tab stop to the right edge. For
                // example, a stop at 300 in an area ending at 700 gives 400.
                double diffWidth = ( aligmnent.intValue() == STTabJc.INT_CENTER || aligmnent.intValue() == STTabJc.INT_RIGHT ) ? availableLineWidth : ( textArea.getX() + textArea.getWidth() - tabStopPosition );
                // From here on currentText is the fragment after the tab, and i2 points at it.
                currentText = textFragmentInformations.get( ++i2 );
                // Too wide for the room: a single character ends the line at the tab. A longer
                // fragment is split to fit, and i2 moves back so the tab is handled again with the
                // first piece next.
                if( diffWidth < textWidth ) {
                  if( currentText.isSingleCharacter() ) {
                    endIndex = i2 - 1;
                    break LINEBASE;
                  }
                  List<FragmentInformation> splittedFragment = currentText.splittFragment( Math.abs( diffWidth ) );
                  textFragmentInformations.addAll( i2, splittedFragment );
                  textFragmentInformations.remove( currentText );
                  i2 -= 2;
                  continue LINEBASE;
                } else if( (aligmnent.intValue() == STTabJc.INT_LEFT && peek.getWidth() < textWidth) || ((aligmnent.intValue() == STTabJc.INT_CENTER || aligmnent.intValue() == STTabJc.INT_RIGHT) && diffWidth < textWidth) ) {
                  //not enough space after the tab stop: the line ends before the tab
                  endIndex = i2 - 2;
                  // endIndex two before i2 ends the line at the fragment before the tab. For
                  // example, with the tab at 7 and the text at 8 the line ends at 6, so the tab
                  // and its text move to the next line.
                  break LINEBASE;
                }

                //////////////
                //tab stop rules
                //////////////
                if( aligmnent.intValue() == STTabJc.INT_CENTER || aligmnent.intValue() == STTabJc.INT_RIGHT ) {
                  // Collects the fragments after a centre or right tab up to the next tab,
                  // page-break or line-break text, stopping before their summed width reaches the
                  // room.
                  ArrayList<FragmentInformation> tabsTextFragments = new ArrayList<>();
                  double textWidthForTab = 0;
                  for( int i3 = i2; i3 < textFragmentInformations.size(); i3++ ) {
                    FragmentInformation textFragmentInformation = textFragmentInformations.get( i3 );
                    if( textFragmentInformation.getText().equals( Character.toString( TAB ) ) || textFragmentInformation.getText().equals( Character.toString( PAGEBREAK ) ) || textFragmentInformation.getText().equals( Character.toString( LINEBREAK ) ) ) {
                      break;
                    }
                    //text to end of the paragraph is smaller as availableTabWidth
                    textWidthForTab += textFragmentInformation.getWidth();
                    if( !( diffWidth > textWidthForTab ) ) {
                      textWidthForTab -= textFragmentInformation.getWidth();
                      break;
                    }
                    tabsTextFragments.add( textFragmentInformation );
                    textFragmentInformation.setLine( line );
                  }
                  // Right stop with text narrower than the room before the stop: the text is
                  // right-aligned in a box from the segment's start to the stop. For example, a
                  // segment starting at 100, a stop at 300 and 80 wide text put the text at
                  // 220..300. Placement then continues after the last aligned fragment.
                  if( aligmnent.intValue() == STTabJc.INT_RIGHT && textWidthForTab < availableTabWidth ) {
                    doAlignment( tabsTextFragments, STJc.RIGHT, false, new Area( new Rectangle2D.Double( peekCopy.getX(), peekCopy.getY(), availableTabWidth, peekCopy.getHeight() ) ) );
                    if( !tabsTextFragments.isEmpty() ) {
                      i2 = textFragmentInformations.indexOf( tabsTextFragments.get( tabsTextFragments.size() - 1 ) );
                    }
                    endIndex = i2;
                    continue LINEBASE;
                  } else if( ( aligmnent.intValue() == STTabJc.INT_RIGHT && textWidthForTab > availableTabWidth ) || ( aligmnent.intValue() == STTabJc.INT_CENTER && availableTabWidth <= availableAfterTabWidth && textWidthForTab / 2 > availableTabWidth ) ) {
                    //none background text can't move to left
                    peek.setFrame( peekCopy );
                    // The segment is back where the tab began, and decrementing i2 makes the loop
                    // lay out the fragment after the tab again as ordinary text from there.
                    i2--;
                    continue LINEBASE;
                  } else if( aligmnent.intValue() == STTabJc.INT_CENTER && availableTabWidth >= availableAfterTabWidth && textWidthForTab / 2 > availableAfterTabWidth ) {
                    doAlignment( tabsTextFragments, STJc.RIGHT, false, new Area( peekCopy ) );
                    if( !tabsTextFragments.isEmpty() ) {
                      i2 = textFragmentInformations.indexOf( tabsTextFragments.get( tabsTextFragments.size() - 1 ) );
                    }
                    endIndex = i2;
                    continue LINEBASE;
                  } else if( aligmnent.intValue() == STTabJc.INT_CENTER ) {
                    // Centre stop: the text is centred in a box reaching equally far on both sides
                    // of the stop. For example, a stop at 400 with 150 free on the left and 300 on
                    // the right gives the box 250..550. The segment then continues after the last
                    // centred fragment.
                    double widthLeftOrRight = Math.min( availableTabWidth, availableAfterTabWidth );
                    Area centerLine = new Area( new Rectangle2D.Double( nextTabStopPosition - widthLeftOrRight, line.getBounds2D().getY(), widthLeftOrRight * 2, line.getBounds2D().getHeight() ) );
                    doAlignment( tabsTextFragments, STJc.CENTER, false, centerLine );
                    if( !tabsTextFragments.isEmpty() ) {
                      FragmentInformation lastFragment = tabsTextFragments.get( tabsTextFragments.size() - 1 );
                      i2 = textFragmentInformations.indexOf( lastFragment );
                      double x = ( lastFragment.getTextField() != null ? lastFragment.getTextField().getX() : peek.getX() ) + lastFragment.getWidth();
                      double width = peek.getX() + peek.getWidth() - x;
                      peek.setFrame( x, peek.getY(), width, peek.getHeight() );
                    }
                    endIndex = i2;
                    continue LINEBASE;
                  }
                }
              }
              // A fragment wider than the whole line cannot fit any segment, so it is split into
              // pieces narrower than the area. Decrementing i2 makes the loop retry the same
              // index, now holding the first piece.
              if( textWidth > textArea.getWidth() - lineIndent && !currentText.isSingleCharacter() ) {
                List<FragmentInformation> splittedFragment = currentText.splittFragment( textArea.getWidth() );
                textFragmentInformations.addAll( i2, splittedFragment );
                textFragmentInformations.remove( currentText );
                i2--;
                continue LINEBASE;
              } else if( textArea.getWidth() == peek.getWidth() && textWidth > textArea.getWidth() && currentText.isSingleCharacter() ) {
                //text comme multiple areas, but the text fits to last window
                currentText.setLine( line );
                // A single character wider than a segment that spans the whole area is placed
                // anyway. Any spaces and line breaks that follow are put right after it, and the
                // line ends.
                currentText.setTextField( peek.getBounds2D() );
                endIndex = i2;
                for( int j = i2 + 1; j < textFragmentInformations.size(); j++ ) {
                  FragmentInformation nextElement = textFragmentInformations.get( j );
                  if( !nextElement.canOverlappedBorder() ) {
                    break;
                  }
                  nextElement.setLine( line );
                  nextElement.setTextField( new Rectangle2D.Double( line.getBounds2D().getX() + currentText.getWidth(), line.getBounds2D().getY(), nextElement.getWidth(), line.getBounds2D().getHeight() ) );
                  endIndex = j;
                }
                break LINEBASE;
              } else {
                // A fragment that fits, or a lone space even when it does not, goes at the
                // segment's left edge, and the segment shrinks by the fragment's width.
                if( peek.getWidth() >= textWidth || ( currentText.isSingleCharacter() && currentText.getText().equals( Character.toString( WHITESPACE ) ) ) ) {
                  currentText.setLine( line );
                  currentText.setTextField( peek.getBounds2D() );
                  endIndex = i2;
                  if( !currentText.isAnchor() && ( newHeight == -1 || currentText.getLineHeight() > newHeight ) ) {
                    newHeight = currentText.getLineHeight();
                  }
                  peek.setFrame( peek.getX() + textWidth, peek.getY(), peek.getWidth() - textWidth, peek.getHeight() );
                  continue LINEBASE;
                }
              }

              //continue to use whole line
              textAreas.poll();
              // No segment is left. When nothing was placed, endIndex drops below i, so the line
              // stays empty, offsetY still advances and the same fragment is tried on the next
              // line.
              if( textAreas.peek() == null ) {
                if( endIndex == i2 ) {
                  endIndex--;
                }
                // A footnote reference that does not fit pulls one more fragment with it to the
                // next line.
                if( currentText.getParent().getElementType() == ParagraphElement.ParagraphElementType.FootnoteReference ) {
                  endIndex--;
                }
                break LINEBASE;
              }
            } while( textAreas.peek() != null );
          }

          //////////////////////////////////////////////////////////
          //end calculation text on a line: setX/setY on text
          //////////////////////////////////////////////////////////
          if( newHeight != -1 && newHeight != textHeight ) {
            // The line's placements are cleared and the same line is laid out again with the new
            // height, which is why i is decremented. After 1000 such repeats placement stops.
            for( int i2 = i; i2 <= endIndex; i2++ ) {
              FragmentInformation clearFragmentInfo = textFragmentInformations.get( i2 );
              clearFragmentInfo.setLine( null );
              clearFragmentInfo.setTextField( null );
            }
            textHeight = newHeight;
            i--;
            countLineRecalculate++;
            LOGGER.debug( "Line must recalculate!" );
            if( countLineRecalculate > 1_000 ) {
              LOGGER.warn( "To much Line must recalculate!" );
              break;
            }
            continue;
          }
          // The line advances by the tallest fragment from i up to, but not including, endIndex.
          // Anchors count as 0, and a result of 0 falls back to textHeight.
          double tmpHeight = ( endIndex > i ? textFragmentInformations.subList( i, endIndex ).stream().mapToDouble( ti -> ti.isAnchor() ? 0 : ti.getLineHeight() ).max().getAsDouble() : 0 );
          double lineHeight = tmpHeight == 0 ? textHeight : tmpHeight;
          offsetY += lineHeight;

          // Anchored drawings placed on this line are shifted vertically relative to the line. The
          // shift depends on the line height, spacing, whether the line is first or last, and the
          // drawing's height on odd or even pages.
          for( int elemIndex = lineStartIndex; elemIndex <= endIndex; elemIndex++ ) {
            FragmentInformation element = textFragmentInformations.get( elemIndex );
            if( element.isAnchor() ) {
              Drawing drawingElement = (Drawing)element.getParent();
              DrawingElement content = drawingElement.getContent();
              double borderLineWidth = content instanceof SimpleShape ? ( (SimpleShape)content ).getBasicStrokeData().getBorderLineWidth() : 0;
              boolean oddPage = context.getInSectionPageNumber() % 2 != 0;
              double drawingElementHeight = drawingElement.getHeightValue().calculateValue( context.getPageLayout(), oddPage );
              boolean lastLine = endIndex == textFragmentInformations.size() - 1;
              Anchor.LinePosition linePosition = Anchor.LinePosition.getLinePosition( firstLine, lastLine );
              double drawingElementOffsetY = drawingElement.getAnchorVertical().calculateVerticalOffsetForElementAnchoredToLine( lineHeight, spacing, linePosition, drawingElementHeight, borderLineWidth, oddPage );
              if( drawingElementOffsetY != 0 ) {
                drawingElement.move( 0, drawingElementOffsetY );
              }

            }
          }
          // The next line starts after endIndex; clearing firstLine switches lineIndent to the
          // rule for later lines.
          firstLine = false;
          i = endIndex;
          lineStartIndex = endIndex + 1;
        } else {
          //Drawings are not able to calculate text
          if( !fragmentInformation.isAnchor() ) {
            // A text fragment whose clipped band reaches the free area's bottom gets a soft break
            // here.
            if( line.getBounds().getMaxY() >= baseArea.getBounds2D().getMaxY() ) {
              hasSoftPageBreak = createSoftBreak( fragmentInformation, line, spacing, textFragmentInformations.indexOf( fragmentInformation ) );
              break TEXTFRAGMENTBASE;
            }
          } else {
            // For an anchor the band is rebuilt with the current free area, so the zero-width
            // check below sees drawings placed so far.
            line = calcLine( baseArea, textArea, offsetY, textHeight, lineIndent );
          }
          // The line is skipped by one line height, and then the same fragment is tried again.
          offsetY += textHeight;
          // The band has no free width, for example beside a top-and-bottom drawing. Layout jumps
          // to the top of the free space remaining below, or makes a soft break when there is
          // none.
          if( line.getBounds2D().getWidth() == 0 ) {
            //end of the line is not a part at the baseArea, offsetY is updated.
            Area availableArea = calcLine( baseArea, textArea, line.getBounds2D().getY() - textArea.getY(), ( textArea.getY() + textArea.getHeight() ) - line.getBounds2D().getY(), lineIndent );
            Area tmpBase = new Area( baseArea );
            tmpBase.subtract( new Area( new Rectangle2D.Double( textArea.getX(), textArea.getY() - availableArea.getBounds2D().getY(), textArea.getWidth(), textArea.getHeight() ) ) );

            if( availableArea.getBounds2D().getWidth() == 0 ) {
              hasSoftPageBreak = createSoftBreak( fragmentInformation, line, spacing, textFragmentInformations.indexOf( fragmentInformation ) );
              break TEXTFRAGMENTBASE;
            } else if( offsetY > availableArea.getBounds2D().getY() - textArea.getY() ) {
              LOGGER.debug( "Wrong offset calculation" );
            } else {
              offsetY = availableArea.getBounds2D().getY() - textArea.getY();
            }
          }

          // Retries the same fragment on the next band.
          i--;
        }
      }
    }

    // Groups the placed fragments by the line Area object they were given, so each group can be
    // aligned on its own.
    HashMap<Area, List<FragmentInformation>> lineToTextFragments = new HashMap<>();
    Area lastParagraphLine = null;
    List<FragmentInformation> firstParagraphLine = null;
    // Grouping stops at the first unplaced fragment. Stopping at one that is not a page-break
    // marker clears lastParagraphLine, so a paragraph that continues elsewhere has no last line,
    // and a justified line is not left-aligned.
    for( FragmentInformation textFragmentInformation : textFragmentInformations ) {
      List<FragmentInformation> lineTexts = lineToTextFragments.computeIfAbsent( textFragmentInformation.getLine(), k -> new ArrayList<>() );
      // The list created for the first map entry is the paragraph's first line.
      if( lineToTextFragments.size() == 1 ) {
        firstParagraphLine = lineTexts;
      }
      if( textFragmentInformation.getTextField() != null ) {
        // The last line is the lowest one seen; page-break markers never become it.
        if( lastParagraphLine == null || ( lastParagraphLine.getBounds2D().getY() <= textFragmentInformation.getLine().getBounds2D().getY() && !textFragmentInformation.getText().equals( Character.toString( PAGEBREAK ) ) ) ) {
          // the current line lies below the stored one
          lastParagraphLine = textFragmentInformation.getLine();
        }
        lineTexts.add( textFragmentInformation );
      } else {
        if( !textFragmentInformation.getText().equals( Character.toString( PAGEBREAK ) ) ) {
          lastParagraphLine = null;
        }
        break;
      }
    }
    for( List<FragmentInformation> value : lineToTextFragments.values() ) {
      // First-line handling applies only when the paragraph starts here and has numbering, so the
      // number and its tab stay where they are.
      doAlignment( value, pa.getHorizontalAlign(), value == firstParagraphLine && paragraphHasFirstLine && pa.hasNumbering(), lineToTextFragments.get( lastParagraphLine ) == value );
    }

    //////////////////////////////////////////
    // handling tabs
    //////////////////////////////////////////
    if( !isDebugMode ) {
      // Tab texts are replaced by fill text; in debug mode the tab markers are left as they are.
      fillTabs( textFragmentInformations, tabStop, textArea.getX() + textArea.getWidth() );
    }

    //////////////////////////////////////////////////////////
    // end calculation text in lines
    //////////////////////////////////////////////////////////

    boolean hasLastElement = false;
    // The largest descent per line, keyed by the line's y value, computed once per line.
    HashMap<Double, Double> linePositionYToMaxDescend = new HashMap<>();
    Area lastLine = null;
    int countLine = 1;
    List<FragmentInformation> avaiableTextElements = new ArrayList<>();
    // Creates the positioned elements and the line count from the final text fields.
    for( int i = 0; i < textFragmentInformations.size(); i++ ) {
      FragmentInformation textFragmentInformation = textFragmentInformations.get( i );
      Rectangle2D textField = textFragmentInformation.getTextField();
      //////////////////////////////////////////////////////////
      // svg element or text is not on page :(
      //////////////////////////////////////////////////////////
      if( textField == null ) {
        // Unplaced text fragments are kept, so the widow check can measure how many lines remain.
        if( textFragmentInformation.getLayouter() != null ) {
          avaiableTextElements.add( textFragmentInformation );
        }
        continue;
      }

      //////////////////////////////////////////////////////////
      // the first character of a line returns the line calculate
      //////////////////////////////////////////////////////////
      Area currentLine = textFragmentInformation.getLine();
      // A new line starts where the line Area changes and its bottom differs. A LINEBREAK is
      // emitted before the line's first fragment, and countLine counts lines.
      if( lastLine != null && lastLine != currentLine && lastLine.getBounds2D().getMaxY() != currentLine.getBounds2D().getMaxY() ) {
        PositionedParagraphElement breakElement = new PositionedParagraphElementImpl( PositionedParagraphElement.Type.LINEBREAK, textFragmentInformation.getParent(), null, 0 );
        result.add( breakElement );
        countLine++;
      }
      lastLine = textFragmentInformation.getLine();

      // Text pieces store their x relative to the text area's left edge.
      PositionedParagraphElement rowTextPiece = textFragmentInformation.createPositionedElement( textArea.getX(), spacing );
      if( !textFragmentInformation.isAnchor() ) {
        double lineYPosition = textField.getY();
        if( textFragmentInformation.getLayouter() != null) {
          // Each text fragment sits on a shared baseline: y plus height divided by the spacing
          // factor, minus its baseline height, minus the line's largest descent. For example, y
          // 100, height 24 with factor 1.5, baseline 12 and descent 3 give 101.
          Double maxDescendForLine = linePositionYToMaxDescend.get(textField.getY());
          if (maxDescendForLine == null) {
            maxDescendForLine = 0.0;
            for (int i2 = i; i2 < textFragmentInformations.size(); i2++) {
              FragmentInformation tmpFragmentInformation = textFragmentInformations.get( i2 );
              if( tmpFragmentInformation.getTextField() == null || textField.getY() != tmpFragmentInformation.getTextField().getY() ) {
                break;
              }
              if (tmpFragmentInformation.getLayouter() != null) {
                maxDescendForLine = Math.max(maxDescendForLine, tmpFragmentInformation.getLayouter().getFontDimensions().getDescent());
              }
            }
            linePositionYToMaxDescend.put(textField.getY(), maxDescendForLine);
          }
          //let us place the text on the base line, but use maxDescend as extra
          lineYPosition = textField.getY() + textField.getHeight() / spacing.getSpacingFactor() - textFragmentInformation.getLayouter().getFontDimensions().getBaselineHeight() - maxDescendForLine ;
        }
        Positionable rowElement = rowTextPiece.getElement();
        // Some pieces refuse setPageX or setPageY and throw IllegalStateException. Those are moved
        // back to 0 and then by the target offsets instead.
        try {
          rowElement.setPageX( textField.getX() );
          rowElement.setPageY( lineYPosition );
        } catch( IllegalStateException e ) {
          rowElement.move( -rowElement.getPageX(), -rowElement.getPageY() );
          rowElement.move( textField.getX(), lineYPosition );
        }
      }
      result.add( rowTextPiece );
      // True only when the fragment list's last entry is placed, meaning the paragraph ends here.
      hasLastElement = i + 1 == textFragmentInformations.size();
    }

    // The hard break goes after the placed pieces, so doParagraphLayout adds them before it stops.
    if( hasHardPageBreak != null ) {
      result.add( hasHardPageBreak );
    }

    //////////////////////////////////////////////////////////
    // force page which contains small regions with text only
    //////////////////////////////////////////////////////////
    if( result.isEmpty() && pa.isFirstContent() ) {
      //we must set the element on the page, because the first region is to small
      FragmentInformation fragmentInformation = textFragmentInformations.get( 0 );
      // Nothing fit, but this is the first content on the page. The first fragment is forced to
      // the area's top-left so layout always moves forward, and the rest is cut off with a soft
      // break.
      double lineIndent = (firstLine && indent > 0) ? indent : ((!firstLine && indent < 0) ? -1 * indent : 0);
      Area line = calcLine( new Area( textArea ), textArea, 0, fragmentInformation.getLineHeight(), lineIndent );
      fragmentInformation.setLine( line );
      fragmentInformation.setTextField( line.getBounds2D().getBounds2D() );
      PositionedParagraphElement rowTextPiece = fragmentInformation.createPositionedElement( textArea.getX(), spacing );
      rowTextPiece.getElement().setPageX( textArea.getX() );
      rowTextPiece.getElement().setPageY( textArea.getY() );
      result.add( rowTextPiece );
      // Only when more fragments exist is a soft break added after the forced one.
      if( textFragmentInformations.size() != 1 ) {
        // the break names the next fragment's element, so a forced drawing is not laid out again
        result.add( new PositionedParagraphElementImpl( PositionedParagraphElement.Type.SOFTBREAK, textFragmentInformations.get( 1 ).getParent(), null, 0 ) );
      }
      hasLastElement = true;
    } else if( hasSoftPageBreak != null ) {
      result.add( hasSoftPageBreak );
    }

    // Widow and orphan control for a text paragraph that does not end here, is not first on the
    // page and may break pages.
    if( pa.isParagraphControl() && isTextParagraph( pa ) && !pa.isStartOnNewPage() && !pa.isFirstContent() && context.getContextType().canBreakPage() && !hasLastElement ) {
      // Only one line fits, so the whole paragraph is moved: the result is a single soft break at
      // the first fragment.
      if( countLine == 1 ) {
        result = new ArrayList<>();
        FragmentInformation first = textFragmentInformations.get( 0 );
        result.add( createSoftBreak( first, new Area(), spacing, 0 ) );
      } else {
        // Lays out the remaining fragments again on a fresh area without anchors, and counts their
        // distinct page y values to see how many lines would follow.
        List<PositionedParagraphElement> tmpElements = calcTextLayout( avaiableTextElements, context, textArea, null, tabStop, indent, true, pa );
        int countTmpLine = 0;
        double tmpY = 0;
        for( PositionedParagraphElement tmpElement : tmpElements ) {
          if( tmpElement.getElement() != null && tmpElement.getElement().getPageY() != tmpY ) {
            tmpY = tmpElement.getElement().getPageY();
            countTmpLine++;
          }
        }
        // At most one line would follow and at most two fit here, so the whole paragraph moves
        // instead.
        if( countTmpLine <= 1 && countLine <= 2 ) {
          result = new ArrayList<>();
          FragmentInformation first = textFragmentInformations.get( 0 );
          result.add( createSoftBreak( first, new Area(), spacing, 0 ) );
        } else if( countTmpLine <= 1 ) {
          // At most one line would follow: everything from the last LINEBREAK on is dropped and
          // replaced by a soft break, so the last line here moves on with the remainder.
          LinkedList<PositionedParagraphElement> resultRemoveElements = new LinkedList<>( result );
          while( resultRemoveElements.peekLast() != null ) {
            PositionedParagraphElement positionedParagraphElement = resultRemoveElements.pollLast();
            if( positionedParagraphElement.getType() == PositionedParagraphElement.Type.LINEBREAK ) {
              resultRemoveElements.add( new PositionedParagraphElementImpl( PositionedParagraphElement.Type.SOFTBREAK, positionedParagraphElement.getParent(), positionedParagraphElement.getElement(), positionedParagraphElement.getIndexInTextFragmentInformation() ) );
              break;
            }
          }
          result = resultRemoveElements;
        }
      }
    }

    // Keep-together without a hard break, or a single-line text paragraph under paragraph control:
    // a paragraph that does not end here moves whole to the next page. This happens only in page
    // context when the paragraph is not first on the page.
    if( ( ( pa.isKeepParagraphOnTheSamePage() && hasHardPageBreak == null )
            || ( pa.isParagraphControl() && countLine == 1 && isTextParagraph( pa ) && !pa.isStartOnNewPage() ) )
            && !hasLastElement ) {
      if( context.getContextType() == RenderContext.CONTEXT_TYPE.page && !pa.isFirstContent() ) {
        result = new ArrayList<>();
        FragmentInformation first = textFragmentInformations.get( 0 );
        result.add( createSoftBreak( first, new Area(), spacing, 0 ) );
      }
    }

    return result;
  }

  /**
   * True when the paragraph has at least one text element and no page or column break. For
   * example, [Text, Break(page)] gives false and [Break(textWrapping)] gives false.
   */
  private static boolean isTextParagraph( ParagraphData paragraphData ) {
    boolean result = false;
    for( ParagraphElement element : paragraphData.getElements() ) {
      if( element.getElementType() == ParagraphElement.ParagraphElementType.Text ) {
        result = true;
      } else if( element.getElementType() == ParagraphElement.ParagraphElementType.Break ) {
        Break.BreakType type = ( (Break)element ).getType();
        if( type == Break.BreakType.page || type == Break.BreakType.column ) {
          return false;
        }
      }
    }
    return result;
  }

  /**
   * Places the anchored drawing fragment at index and returns false only when it must wait for the
   * next line. After earlier fragments, it looks ahead to the next fragment that is not an anchor
   * and not blank.
   */
  private static boolean anchorHandling( List<FragmentInformation> fragments, int index, Area currentLine, Rectangle2D fallback, AnchorManager anchorManager ) {
    FragmentInformation currentElement = fragments.get( index );
    double widthNextElement = 0;
    if( index > 0 ) {
      FragmentInformation previousElement = fragments.get( index - 1 );
      while( index + 1 < fragments.size() ) {
        index++;
        FragmentInformation nextElement = fragments.get( index );
        if( !nextElement.isAnchor() && !nextElement.getText().trim().isEmpty() ) {
          widthNextElement = nextElement.getWidth();
          break;
        }
      }
      // If the previous fragment is on this fallback's row and the free space is narrower than the
      // next word, the line ends.
      if( fallback != null && fallback.getWidth() < widthNextElement && previousElement.getTextField() != null && previousElement.getTextField().getY() == fallback.getY() ) {
        return false;
      }
      // When the previous fragment is unplaced or on a different row, the drawing takes the
      // current line and the fallback rectangle.
      if( fallback != null && ( previousElement.getTextField() == null || previousElement.getTextField().getY() != currentLine.getBounds2D().getY() ) ) {
        currentElement.setLine( currentLine );
        currentElement.setTextField( fallback );
      } else if( previousElement.getTextField() != null ) {
        // Otherwise the drawing is attached to the previous fragment's last character: x is that
        // fragment's x plus its width minus the last character's width.
        currentElement.setLine( previousElement.getLine() );
        Rectangle2D bounds2D = previousElement.getTextField().getBounds2D();
        double width = previousElement.getWidth();
        double lastSignWidth = previousElement.getLastSignWidth();
        currentElement.setTextField( new Rectangle2D.Double( bounds2D.getX() + width - lastSignWidth, bounds2D.getY(), lastSignWidth, bounds2D.getHeight() ) );
      }

    } else {
      // For the first fragment in the list, the fallback rectangle is used when given, otherwise
      // the line's bounds.
      currentElement.setLine( currentLine );
      if( fallback == null ) {
        currentElement.setTextField( currentLine.getBounds2D() );
      } else {
        currentElement.setTextField( fallback.getBounds2D() );
      }
    }
    // Without a manager the drawing is always positioned. With one, it is positioned only when
    // addAnchoredElement returns true.
    boolean shouldPos = true;
    Drawing drawingElement = (Drawing)currentElement.getParent();
    if( anchorManager != null ) {
      shouldPos = anchorManager.addAnchoredElement( drawingElement );
    }
    if( shouldPos ) {
      Rectangle2D tf = currentElement.getTextField();
      drawingElement.setPageX( tf.getX() );
      drawingElement.setPageY( tf.getY() );
    }
    return true;
  }

  /**
   * Each placed tab fragment gets fill text reaching to the x of the next placed fragment, or to
   * defaultEndPos when none follows. The fill is the tab stop's placeholder, or spaces when there
   * is none and the font can show a space, otherwise empty text.
   */
  public static void fillTabs( List<FragmentInformation> textFragmentInformations, TabStop tabStop, double defaultEndPos ) {
    for( int i = 0; i < textFragmentInformations.size(); i++ ) {
      FragmentInformation fragmentInformation = textFragmentInformations.get( i );
      Rectangle2D textField = fragmentInformation.getTextField();
      if( textField == null || !( fragmentInformation instanceof TextFragmentInformation ) ) {
        continue;
      }
      TextFragmentInformation textFragmentInformation = (TextFragmentInformation)textFragmentInformations.get( i );

      if( textFragmentInformation.getText().equals( Character.toString( TAB ) ) ) {
        int index = textFragmentInformations.indexOf( textFragmentInformation );
        double endXPos = defaultEndPos;
        // Only a placed next fragment marks where the tab ends.
        if( index + 1 < textFragmentInformations.size() && textFragmentInformations.get( index + 1 ).getTextField() != null ) {
          endXPos = textFragmentInformations.get( index + 1 ).getTextField().getX();
        }
        // The placeholder depends on the tab's x position and on the element's font and colours.
        String placeHolder = tabStop.getPlaceholder( textFragmentInformation.getTextField().getX(), textFragmentInformation.getParent().getRenderFont(), textFragmentInformation.getParent().getColor(), textFragmentInformation.getParent().getBackgroundColor() );

        if( placeHolder == null && textFragmentInformation.getLayouter().getFont().canDisplay( WHITESPACE ) ) {
          placeHolder = " ";
        }
        if( placeHolder != null ) {
          textFragmentInformation.setPlaceHolder( getPlaceHolderTextForTab( placeHolder, endXPos - textFragmentInformation.getTextField().getX(), textFragmentInformation.getLayouter() ) );
        } else {
          textFragmentInformation.setPlaceHolder( "" );
        }
      }
    }
  }

  /**
   * Grows the fill until its measured width reaches width. First a space, then a second space,
   * then placeholder characters inserted before the last space and taken in turn. For example, "."
   * gives " ", "  ", " . ", " .. ". The loop stops once the fill is at least width, so it may end
   * slightly wider. A width of 0 or less gives an empty string.
   */
  public static String getPlaceHolderTextForTab( String placeHolder, double width, StringLayouter layouter ) {
    StringBuilder builder = new StringBuilder();
    boolean hasFirst = false;
    boolean hasLast = false;
    int placeHolderIndex = 0;
    boolean hasSpaceChar = layouter.getFont().canDisplay( WHITESPACE );
    // Without a space glyph, only placeholder characters are appended.
    while( layouter.getTextLength( builder.toString() ) < width ) {
      if( !hasFirst ) {
        if( hasSpaceChar ) {
          builder.append( " " );
        }
        hasFirst = true;
      } else if( !hasLast ) {
        if( hasSpaceChar ) {
          builder.append( " " );
        }
        hasLast = true;
      } else {
        if( hasSpaceChar ) {
          builder.insert( builder.length() - 1, placeHolder.charAt( placeHolderIndex ) );
        } else {
          builder.append( placeHolder.charAt( placeHolderIndex ) );
        }
        placeHolderIndex = ( placeHolderIndex + 1 ) % placeHolder.length();
      }
    }
    return builder.toString();
  }

  /**
   * Aligns one line. Left alignment returns at once, and alignment names are compared
   * case-insensitively as strings.
   */
  private static void doAlignment( List<FragmentInformation> fullLineElements, STJc.Enum alignment, boolean isFirstLine, boolean isLastLine ) {
    if( fullLineElements.isEmpty() || "left".equalsIgnoreCase( alignment.toString() ) ) {
      return;
    }
    List<FragmentInformation> lineElements = new ArrayList<>( fullLineElements );
    // On a numbered first line, the number and its tab are left out of alignment.
    if( isFirstLine ) {
      lineElements.remove( 0 );
      if( !lineElements.isEmpty() ) {
        lineElements.remove( 0 );
      }
    }

    // Sorted by x, so the trailing pieces are the rightmost ones and the last element is the right
    // end.
    lineElements.sort( Comparator.comparingDouble( o -> o.getTextField().getBounds2D().getX() ) );

    //remove the trailing elements which may overlap the border
    for( int i = lineElements.size() - 1; i >= 0; i-- ) {
      // Trailing spaces and line breaks are dropped, so they do not take part in centring or right
      // alignment.
      if( lineElements.get( i ).canOverlappedBorder() ) {
        lineElements.remove( lineElements.get( i ) );
      } else {
        break;
      }
    }
    // The line's extent is the union of the remaining fragments' line bands.
    Area area = null;
    for( FragmentInformation lineElement : lineElements ) {
      if( area == null ) {
        area = lineElement.getLine();
        continue;
      }
      area.add( lineElement.getLine() );
    }
    // On a numbered first line, the extent is cut to the field of the third fragment, the first
    // after the number and tab.
    if( isFirstLine && area != null ) {
      area.intersect( new Area( fullLineElements.get( 2 ).getTextField() ) );
    }
    doAlignment( lineElements, alignment, isLastLine, area );
  }

  /**
   * Moves the fragments within area. Trailing spaces and line breaks are set aside and later put
   * after the last fragment.
   */
  private static void doAlignment( List<FragmentInformation> fullLineElements, STJc.Enum alignment, boolean isLastLine, Area area ) {
    if( "left".equalsIgnoreCase( alignment.toString() ) || area == null ) {
      return;
    }
    List<FragmentInformation> lineElements = new ArrayList<>( fullLineElements );
    List<FragmentInformation> fragmentAtEnd = new ArrayList<>();
    //calculate last sign for equals all line elements
    for( int i = lineElements.size() - 1; i >= 0; i-- ) {
      if( lineElements.get( i ).canOverlappedBorder() ) {
        fragmentAtEnd.add( lineElements.get( i ) );
        lineElements.remove( lineElements.get( i ) );
      } else {
        break;
      }
    }
    if( lineElements.isEmpty() ) {
      return;
    }

    // Total width of the fragments that take part.
    double wordWidth = lineElements.stream().mapToDouble( FragmentInformation::getWidth ).sum();
    // Centre: the free width is split equally. For example, an area 500 wide holding 300 of text
    // starts the text at x plus 100, and the fragments follow each other.
    if( "center".equalsIgnoreCase( alignment.toString() ) ) {
      double spaceLeftAndRight = area.getBounds2D().getWidth() - wordWidth;
      double spaceLeft = spaceLeftAndRight / 2;
      for( FragmentInformation lineElement : lineElements ) {
        lineElement.setTextField( new Rectangle2D.Double( area.getBounds2D().getX() + spaceLeft, area.getBounds2D().getY(), lineElement.getWidth(), area.getBounds2D().getHeight() ) );
        spaceLeft += lineElement.getWidth();
      }
    } else if( "right".equalsIgnoreCase( alignment.toString() ) ) {
      // Right: fragments are placed from the right edge leftward in reverse order.
      Collections.reverse( lineElements );
      double startPos = area.getBounds2D().getMaxX();
      double positionRight = startPos;
      for( FragmentInformation lineElement : lineElements ) {
        if( lineElement.canOverlappedBorder() && positionRight == startPos ) {
          continue;
        }
        lineElement.setTextField( new Rectangle2D.Double( positionRight - lineElement.getWidth(), area.getBounds2D().getY(), lineElement.getWidth(), area.getBounds2D().getHeight() ) );
        positionRight -= lineElement.getWidth();
      }
      // back in reading order, so the trailing pieces follow the last fragment at the line end
      Collections.reverse( lineElements );
    } else if( "both".equalsIgnoreCase( alignment.toString() ) || "lowKashida".equalsIgnoreCase( alignment.toString() ) || "mediumKashida".equalsIgnoreCase( alignment.toString() ) || "highKashida".equalsIgnoreCase( alignment.toString() ) ) {
      // Justified alignments leave the last line left-aligned, which places only the set-aside
      // pieces.
      if( isLastLine ) {
        doAlignment( lineElements, STJc.Enum.forString( "left" ), true, area );
        return;
      } else {
        double spaceLeftAndRight = area.getBounds2D().getWidth() - wordWidth;
        // The free width is shared equally between neighbouring fragments, spaces included. For
        // example, an area 400 wide with four fragments totalling 340 gives gaps of 20.
        double whiteSpaceWidth = spaceLeftAndRight / ( lineElements.size() - 1 );
        double positionX = 0;
        for( FragmentInformation lineElement : lineElements ) {
          lineElement.setTextField( new Rectangle2D.Double( area.getBounds2D().getX() + positionX, area.getBounds2D().getY(), lineElement.getWidth(), area.getBounds2D().getHeight() ) );
          positionX += lineElement.getWidth() + whiteSpaceWidth;
        }
      }
    }

    //adjust after or before sign positions
    FragmentInformation lastElement = lineElements.get( lineElements.size() - 1 );
    // The set-aside pieces all start at the right edge of the last fragment and take its line.
    double x = lastElement.getTextField().getX() + lastElement.getTextField().getWidth();
    double y = lastElement.getTextField().getY();
    double height = lastElement.getTextField().getHeight();
    for( FragmentInformation fragmentInformation : fragmentAtEnd ) {
      double width = fragmentInformation.getWidth();

      fragmentInformation.setLine( lastElement.getLine() );
      fragmentInformation.setTextField( new Rectangle2D.Double( x, y, width, height ) );
    }
  }

  /**
   * Reserves space for each anchored drawing that wraps text, then subtracts all reserved areas
   * from the text area.
   */
  private static Area getFreeTextArea( Rectangle2D textArea, AnchorManager anchors, RenderContext context ) {
    AreaObjects objects = new AreaObjects();
    if( anchors != null ) {
      anchors.getElements( objects );
    }
    List<Drawing> interuptedText = objects.getDrawingElements();
    List<Area> reservedAreas = new ArrayList<>();
    // Drawings with no wrapping, or lying on top, reserve nothing.
    for( Drawing drawing : interuptedText ) {
      if( drawing.getTextWrapping() != TextWrapping.NONE && drawing.getTextWrapping() != TextWrapping.NONEONTOP ) {
        // For a wrapping side without a case below, the reserved form stays an empty rectangle.
        Shape addForm = new Rectangle2D.Double( 0, 0, 0, 0 );
        Shape shapeBounds = drawing.getCalcBoundsShape( context );
        // The wrapping type picks the form. Polygon, through and tight use the shape itself on
        // both sides, square uses its bounds, and top-and-bottom reserves the full area width over
        // the shape's height.
        switch( drawing.getTextWrapping() ) {
          case POLYGON:
          case THROUGH:
          case TIGHT:
            switch( drawing.getTextWrappingSide() ) {
              case BOTHSIDE:
                addForm = shapeBounds;
                break;
              case LEFT:
                LOGGER.warn( "TextWrapping not implemented yet.\tWrapping " + drawing.getTextWrapping() + "\tSide " + drawing.getTextWrappingSide() );
                addForm = new Rectangle2D.Double( shapeBounds.getBounds2D().getX(), shapeBounds.getBounds2D().getY(), textArea.getMaxX() - shapeBounds.getBounds2D().getX(), shapeBounds.getBounds2D().getHeight() );
                break;
              case RIGHT:
                LOGGER.warn( "TextWrapping not implemented yet.\tWrapping " + drawing.getTextWrapping() + "\tSide " + drawing.getTextWrappingSide() );
                addForm = new Rectangle2D.Double( shapeBounds.getBounds2D().getX(), shapeBounds.getBounds2D().getY(), shapeBounds.getBounds2D().getWidth(), shapeBounds.getBounds2D().getHeight() );
                break;
            }
            break;
          // Square with a left wrapping side reserves from the shape to the area's right edge; a
          // right side reserves from the area's left edge to the shape's right.
          case SQUARE:
            switch( drawing.getTextWrappingSide() ) {
              case BOTHSIDE:
                addForm = new Rectangle2D.Double( shapeBounds.getBounds2D().getX(), shapeBounds.getBounds2D().getY(), shapeBounds.getBounds2D().getWidth(), shapeBounds.getBounds2D().getHeight() );
                break;
              case LEFT:
                addForm = new Rectangle2D.Double( shapeBounds.getBounds2D().getX(), shapeBounds.getBounds2D().getY(), textArea.getMaxX() - shapeBounds.getBounds2D().getX(), shapeBounds.getBounds2D().getHeight() );
                break;
              case RIGHT:
                addForm = new Rectangle2D.Double( textArea.getX(), shapeBounds.getBounds2D().getY(), shapeBounds.getBounds2D().getMaxX() - textArea.getX(), shapeBounds.getBounds2D().getHeight() );
                break;
            }
            break;
          case TOPANDBOTTOM:
            addForm = new Rectangle2D.Double( textArea.getX(), shapeBounds.getBounds2D().getY(), textArea.getWidth(), shapeBounds.getBounds2D().getHeight() );
            break;
        }
        // The drawing's top and bottom wrap insets are raised to at least 20 in place, so each
        // later call sees the raised values.
        drawing.getWrappingInsets().top = Math.max( 20, drawing.getWrappingInsets().top );
        drawing.getWrappingInsets().bottom = Math.max( 20, drawing.getWrappingInsets().bottom );
        reservedAreas.add( createShapeWithInsets( addForm, drawing.getWrappingInsets() ) );
      }
    }
    // Free text area: the text area with every reserved area removed.
    Area baseArea = new Area( textArea );
    for( Area area : reservedAreas ) {
      LOGGER.debug( "reservedArea = " + area.getBounds2D() );
      baseArea.subtract( area );
    }
    return baseArea;

  }

  /**
   * Grows the shape by joining four copies shifted diagonally by the insets. For a rectangle at x
   * 100..200, y 50..80 with all insets 20, this gives x 80..220, y 30..100.
   */
  private static Area createShapeWithInsets( Shape shape, Insets insets ) {
    Area resultForm = new Area( shape );
    if( insets.top != 0 || insets.left != 0 ) {
      Shape transformedShape = AffineTransform.getTranslateInstance( -insets.left, -insets.top ).createTransformedShape( shape );
      resultForm.add( new Area( transformedShape ) );
    }
    if( insets.top != 0 || insets.right != 0 ) {
      Shape transformedShape = AffineTransform.getTranslateInstance( insets.right, -insets.top ).createTransformedShape( shape );
      resultForm.add( new Area( transformedShape ) );
    }
    if( insets.bottom != 0 || insets.left != 0 ) {
      Shape transformedShape = AffineTransform.getTranslateInstance( -insets.left, insets.bottom ).createTransformedShape( shape );
      resultForm.add( new Area( transformedShape ) );
    }
    if( insets.bottom != 0 || insets.right != 0 ) {
      Shape transformedShape = AffineTransform.getTranslateInstance( insets.right, insets.bottom ).createTransformedShape( shape );
      resultForm.add( new Area( transformedShape ) );
    }
    return resultForm;
  }

  /**
   * Splits a line band into its free segments from left to right. XOR with the band's bounding box
   * gives the gaps, and when there are none the whole bounds are the only segment, provided they
   * have width.
   */
  public static List<Rectangle2D> getTextAreas( Area textLine ) {
    List<Rectangle2D> result = new ArrayList<>();
    Area tmpAreaNoneText = new Area( textLine.getBounds2D() );
    tmpAreaNoneText.exclusiveOr( textLine );
    if( tmpAreaNoneText.getBounds2D().getWidth() == 0 ) {
      if( textLine.getBounds2D().getWidth() > 0 ) {
        result.add( textLine.getBounds2D() );
      }
    } else {
      // The area between the first and last gap that is still free; it is split again recursively.
      Area tmpAreaText = new Area( tmpAreaNoneText.getBounds2D() );
      tmpAreaText.exclusiveOr( tmpAreaNoneText );

      // Left segment up to the first gap, and right segment after the last gap. For example, a
      // band 0..600 with a drawing at 200..300 gives 0..200 and 300..600.
      Rectangle2D left = new Rectangle2D.Double( textLine.getBounds2D().getX(), textLine.getBounds2D().getY(), tmpAreaNoneText.getBounds2D().getX() - textLine.getBounds2D().getX(), textLine.getBounds2D().getHeight() );
      Rectangle2D right = new Rectangle2D.Double( tmpAreaNoneText.getBounds2D().getX() + tmpAreaNoneText.getBounds2D().getWidth(), textLine.getBounds2D().getY(), textLine.getBounds2D().getX() + textLine.getBounds2D().getWidth() - tmpAreaNoneText.getBounds2D().getX() - tmpAreaNoneText.getBounds2D().getWidth(), textLine.getBounds2D().getHeight() );
      if( left.getBounds2D().getWidth() > 0 ) {
        result.add( left );
      }
      // The middle part is split again only when it spans the full line height and is not the
      // whole line. For example, gaps at 100..150 and 400..450 add the middle segment 150..400.
      if( tmpAreaText.getBounds2D().getWidth() != 0 && tmpAreaText.getBounds2D().getWidth() != textLine.getBounds2D().getWidth() && tmpAreaText.getBounds2D().getHeight() == textLine.getBounds2D().getHeight() ) {
        result.addAll( getTextAreas( tmpAreaText ) );
      }
      if( right.getBounds2D().getWidth() > 0 ) {
        result.add( right );
      }
    }
    return result;
  }

  /**
   * Collects positioned pieces into rows of the view and keeps the running vertical offset from
   * the area's top.
   */
  private static class LayoutState implements Iterator<ParagraphElement> {

    private double xStart;

    /**
     * Sum of the heights of closed rows, plus their bottom spacing.
     */
    private double yOffset = 0;

    private double yStart;

    private double maxWidth;

    private double maxHeight;

    private ParagraphRow row;

    private int elementIndex = 0;

    private ParagraphView parent;

    /**
     * A missing start break becomes (0,0), so the first row always records where it begins.
     */
    public LayoutState( ParagraphView parent, LayoutArea bounds, ParagraphPageBreakPosition startBreak ) {
      this.parent = parent;
      xStart = bounds.getX();
      maxWidth = bounds.getWidth();
      yStart = bounds.getY();
      maxHeight = bounds.getHeight();
      if( startBreak == null ) {
        startBreak = new ParagraphPageBreakPosition( 0, 0 );
      }
      row = new ParagraphRow( parent, startBreak );
      row.setPageX( xStart );
      row.setPageY( yStart );
    }

    /**
     * Closes the row and opens the next one below it. The next row starts at the row's height plus
     * bottom spacing, and the given position becomes its start break.
     */
    public ParagraphPageBreakPosition insertLineBreak( ParagraphPageBreakPosition paragraphPageBreakPosition ) {
      yOffset += ( row.getHeight() + row.getSpacingBottom() );
      parent.addRow( row );
      row = new ParagraphRow( parent, paragraphPageBreakPosition );
      row.setPageX( xStart );
      row.setPageY( yStart + yOffset );
      return paragraphPageBreakPosition;
    }

    /**
     * Adds the last row unless the rows exceed the area height. In that case the row's start is
     * returned, unless this is the first content on the page, which always keeps its row.
     */
    private ParagraphPageBreakPosition doFinalPositioning( boolean isFirstContentOnPage ) {
      yOffset += row.getHeight();

      boolean tooLarge = yOffset > maxHeight;

      if( tooLarge && !isFirstContentOnPage ) {
        return row.getStartBreak();
      }
      parent.addRow( row );
      row = null;
      return null;
    }

    /**
     * Always returns null; a row never reports a break.
     */
    public ParagraphPageBreakPosition add( Positionable element ) {
      row.addElement( element );
      return null;
    }

    @Override
    public boolean hasNext() {
      return elementIndex < parent.getSource().getElementCount();
    }

    @Override
    public ParagraphElement next() {
      return parent.getSource().getElement( elementIndex++ );
    }

  }

  /**
   * Result of one paragraph layout; a null break position means the paragraph ended inside the
   * area.
   */
  public static class ParagraphLayoutResult implements LayouterResult<ParagraphView> {

    private ParagraphView view;

    private ParagraphPageBreakPosition pBreak;

    private Break.BreakType breakType;

    private boolean needRelayout;

    public ParagraphLayoutResult( ParagraphView view, ParagraphPageBreakPosition pBreak, Break.BreakType breakType, boolean needRelayout ) {
      this.view = view;
      this.pBreak = pBreak;
      this.breakType = breakType;
      this.needRelayout = needRelayout;
    }

    public ParagraphView getView() {
      return view;
    }

    @Override
    public Break.BreakType getBreakType() {
      return breakType;
    }

    @Override
    public CellPageBreakPosition getBreakPosition() {
      // Wraps the paragraph position with the paragraph source into the cell-level position that
      // callers expect.
      if( pBreak == null ) {
        return null;
      } else {
        return new CellPageBreakPosition( view.getSource(), pBreak, true );
      }
    }

    @Override
    public ParagraphView getPageView() {
      return view;
    }

    @Override
    public boolean needPageRelayout() {
      return needRelayout;
    }
  }

  /**
   * One output item of calcTextLayout: a piece to draw, a break or a relayout request, read in
   * order by doParagraphLayout.
   */
  private interface PositionedParagraphElement {
    /**
     * Entweder <code>null</code> oder der ggf. textuelle Block aus dem PositionedElement.
     */
    ParagraphElement getParent();

    /**
     * Ein positioniertes Element aus dem ParagraphElement.
     */
    Positionable getElement();

    /**
     * Position of the fragment in the fragment list when the item was made; hard break handling
     * compares it with the list size to see whether anything follows.
     */
    int getIndexInTextFragmentInformation();

    Type getType();

    /**
     * TEXT and OTHER add pieces, LINEBREAK starts a row, SOFTBREAK and the hard breaks end layout
     * with a resume position, and RELAYOUT only sets a flag.
     */
    enum Type {
      TEXT,
      SOFTBREAK,
      RELAYOUT,
      HARDCOLUMNBREAK,
      HARDPAGEBREAK,
      LINEBREAK,
      OTHER
    }
  }

  private static class PositionedParagraphElementImpl implements PositionedParagraphElement {

    private final Type type;

    private final ParagraphElement parent;

    private final Positionable element;

    private int indexInFragmentInformation;

    public PositionedParagraphElementImpl( Type type, ParagraphElement parent, Positionable element, int indexInFragmentInformation ) {
      this.type = type;
      this.parent = parent;
      this.element = element;
      this.indexInFragmentInformation = indexInFragmentInformation;
    }

    @Override
    public ParagraphElement getParent() {
      return parent;
    }

    @Override
    public Positionable getElement() {
      return element;
    }

    @Override
    public int getIndexInTextFragmentInformation() {
      return indexInFragmentInformation;
    }

    @Override
    public Type getType() {
      return type;
    }
  }

  /**
   * The unit calcTextLayout places. A fragment holds the band it lies on and its text field, and a
   * null text field marks it as unplaced in every later pass.
   */
  private interface FragmentInformation {

    ParagraphElement getParent();

    /**
     * Gets die Breite of the fragment.
     *
     * @return the width
     */
    double getWidth();

    double getLineHeight();

    /**
     * Only if the shape set, the svg is set on an area
     *
     * @return the area of draw
     */
    Rectangle2D getTextField();

    void setTextField( Rectangle2D textField );

    Area getLine();

    void setLine( Area line );

    /**
     * To overlap the area bounds, null the width of the text but move the following String
     */
    boolean canOverlappedBorder();

    /**
     * Single-character fragments are never split; the line breaks or overhangs instead.
     */
    boolean isSingleCharacter();

    String getText();

    PositionedParagraphElement createPositionedElement( double startX, Spacing spacing );

    /**
     * Returns pieces that each fit within maxWidth; the caller puts them into the list in place of
     * this fragment.
     */
    List<FragmentInformation> splittFragment( double maxWidth );

    boolean isAnchor();

    /**
     * Width used to attach a following anchored drawing after this fragment's last character.
     */
    double getLastSignWidth();

    StringLayouter getLayouter();
  }

  /**
   * Defaults shared by both fragment kinds: no overhang, single character, not an anchor and no
   * layouter.
   */
  private static abstract class AbstractFragmentInformation implements FragmentInformation {

    private final ParagraphElement parent;

    private Area line;

    private Rectangle2D textField;

    public AbstractFragmentInformation( ParagraphElement paragraphElement ) {
      parent = paragraphElement;
    }

    @Override
    public ParagraphElement getParent() {
      return parent;
    }

    @Override
    public boolean canOverlappedBorder() {
      return false;
    }

    @Override
    public boolean isSingleCharacter() {
      return true;
    }

    @Override
    public Area getLine() {
      return line;
    }

    @Override
    public Rectangle2D getTextField() {
      return textField;
    }

    @Override
    public void setLine( Area line ) {
      this.line = line;
    }

    @Override
    public void setTextField( Rectangle2D textField ) {
      this.textField = textField;
    }

    @Override
    public boolean isAnchor() {
      return false;
    }

    @Override
    public double getLastSignWidth() {
      return 0;
    }

    @Override
    public StringLayouter getLayouter() {
      return null;
    }
  }

  /**
   * A drawing as one unsplittable fragment. Its size comes from the drawing, and its text is the
   * drawing marker.
   */
  private static class DrawingFragmentInformation extends AbstractFragmentInformation {

    private final Positionable element;

    private final int indexInTextFragment;

    private final boolean isAnchor;

    public DrawingFragmentInformation( ParagraphElement paragraphElement, int indexInTextFragment, boolean isAnchor ) {
      super( paragraphElement );
      this.indexInTextFragment = indexInTextFragment;
      this.isAnchor = isAnchor;
      // The element is the paragraph element itself, which must also be Positionable.
      element = (Positionable)getParent();
    }

    @Override
    public double getWidth() {
      return element.getWidth();
    }

    @Override
    public double getLineHeight() {
      return element.getHeight();
    }

    @Override
    public String getText() {
      return Character.toString( DRAWINGOBJECT );
    }

    @Override
    public PositionedParagraphElement createPositionedElement( double startX, Spacing spacing ) {
      return new PositionedParagraphElementImpl( PositionedParagraphElement.Type.OTHER, getParent(), element, indexInTextFragment );
    }

    @Override
    public List<FragmentInformation> splittFragment( double maxWidth ) {
      // isSingleCharacter is true here, and each split path in calcTextLayout checks it first.
      throw new IllegalStateException( "Graphic cann't be splitted" );
    }

    @Override
    public boolean isAnchor() {
      return isAnchor;
    }

    /**
     * A drawing counts as one character, so its last sign is its whole width.
     */
    @Override
    public double getLastSignWidth() {
      return getWidth();
    }
  }

  /**
   * One part of a split text. All parts of one element range share one array, and textIndex picks
   * this part.
   */
  private static class TextFragmentInformation extends AbstractFragmentInformation {

    private final TextRowElement parent;

    private final String[] textFragments;

    private final int textIndex;

    private final StringLayouter layouter;

    /**
     * Measured at construction and measured again only by setPlaceHolder.
     */
    private double width;

    /**
     * Character offset of the shared array's text within the element's full text.
     */
    private int offsetText;

    /**
     * Position in the fragment list when created; pieces split from this fragment keep it.
     */
    private int indexInTextFragment;

    private boolean isSingleCharacter;

    private double lineFactor;

    /**
     * Set on every split piece but the last, which then draws with a trailing hyphen.
     */
    private boolean isSplitted = false;

    public TextFragmentInformation( TextRowElement parent, StringLayouter layouter, String[] textFragments, int textIndex, int offsetText, int indexInTextFragment, double lineFactor ) {
      super( parent );
      this.parent = parent;
      this.layouter = layouter;
      this.textFragments = textFragments;
      this.textIndex = textIndex;
      width = layouter.getTextLength( this.textFragments[this.textIndex] );
      this.offsetText = offsetText;
      this.indexInTextFragment = indexInTextFragment;
      // Decided once at construction, so fill text set later does not change it.
      isSingleCharacter = getText().length() == 1;
      this.lineFactor = lineFactor;
    }

    @Override
    public TextRowElement getParent() {
      return parent;
    }

    @Override
    public String getText() {
      return textFragments[textIndex];
    }

    @Override
    public PositionedParagraphElement createPositionedElement( double startX, Spacing spacing ) {
      // Split pieces except the last get a hyphen appended and are marked bounded; x is stored
      // relative to startX.
      String addElement = isSplitted ? "-" : "";
      RowTextPiece rowTextPiece = new RowTextPiece( getText() + addElement, getWidth(), getTextField().getX() - startX, getParent(), getIndex(), spacing.getSpacingFactor() );
      rowTextPiece.setBounded( isSplitted );
      return new PositionedParagraphElementImpl( PositionedParagraphElement.Type.TEXT, getParent(), rowTextPiece, indexInTextFragment );
    }

    /**
     * Character offset of this part in the element's text: the base offset plus the lengths of the
     * earlier parts. For example, parts ["ab", " ", "cd"] with offset 4 give 7 for "cd".
     */
    private int getIndex() {
      int count = offsetText;
      for( int i = 0; i < textIndex; i++ ) {
        count += textFragments[i].length();
      }
      return count;
    }

    @Override
    public StringLayouter getLayouter() {
      return layouter;
    }

    @Override
    public double getWidth() {
      return width;
    }

    @Override
    public boolean canOverlappedBorder() {
      // Spaces and line breaks may run past the right border without pushing the line to break.
      return getText().equals( Character.toString( WHITESPACE ) ) || getText().equals( Character.toString( LINEBREAK ) );
    }

    @Override
    public boolean isSingleCharacter() {
      return isSingleCharacter;
    }

    @Override
    public List<FragmentInformation> splittFragment( double maxWidth ) {
      // The text is trimmed, then cut greedily into prefixes narrower than maxWidth, each at least
      // one character. The pieces share a new array and keep this fragment's index.
      List<FragmentInformation> result = new ArrayList<>();
      List<String> splittedText = new ArrayList<>();
      // The pieces are built from the trimmed text.
      String text = getText().trim();
      while( !text.isEmpty() ) {
        String foundWord = "";
        for( int i = 1; i <= text.length(); i++ ) {
          String tmpWord = text.substring( 0, i );
          // The prefix must stay strictly narrower than maxWidth.
          if( layouter.getTextLength( tmpWord ) < maxWidth ) {
            foundWord = tmpWord;
          } else {
            break;
          }
        }
        // At least one character is taken, so the loop always shrinks the text and ends.
        if( foundWord.isEmpty() ) {
          foundWord = text.substring( 0, 1 );
        }
        splittedText.add( foundWord );
        text = text.substring( foundWord.length() );
      }
      String[] splittedTextArea = splittedText.toArray( new String[0] );
      // The new array starts at this fragment's offset, so getIndex on each piece continues from
      // here.
      int offsetText = getIndex();
      for( int i = 0; i < splittedTextArea.length; i++ ) {
        TextFragmentInformation textFragmentInformation = new TextFragmentInformation( parent, layouter, splittedTextArea, i, offsetText, indexInTextFragment, lineFactor );
        if( i + 1 < splittedTextArea.length ) {
          textFragmentInformation.isSplitted = true;
        }
        result.add( textFragmentInformation );
      }
      return result;
    }

    @Override
    public double getLineHeight() {
      // Font row height scaled by the paragraph's line spacing factor.
      return layouter.getFontDimensions().getRowHeight() * lineFactor;
    }

    /**
     * Writes into the shared array, so getText returns the fill text from now on, and the width is
     * measured again.
     */
    public void setPlaceHolder( String text ) {
      textFragments[textIndex] = text;
      width = layouter.getTextLength( textFragments[textIndex] );
    }

    @Override
    public double getLastSignWidth() {
      // Measures only the final character, which is where a following anchored drawing is
      // attached.
      if( isSingleCharacter() ) {
        return getWidth();
      }
      String splittText = getText().substring( getText().length() - 1 );
      return getLayouter().getTextLength( splittText );
    }

    @Override
    public String toString() {
      String text = textFragments[textIndex];
      // A one-character text also shows its character code, so control and marker characters can
      // be told apart in logs.
      if( text.length() == 1 ) {
        text = text + " (" + (int)text.charAt(0) + " )";
      }
      return "TextFragmentInformation{" + "text=" + text + ", textIndex=" + textIndex + ", width=" + width + ", line=" + getLine() + ", textField=" + getTextField() + ", textFragments=" + Arrays.toString( textFragments ) + '}';
    }
  }
}
