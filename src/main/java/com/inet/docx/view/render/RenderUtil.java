/*
 * Turns one laid-out page into a tree of render objects: nested RenderContainers holding
 * RenderShape, RenderText and RenderImage entries. convertToDrawobject fills a root list with an
 * optional background, then the header and footer containers, then the body, with the page border
 * drawing first among the body elements. collectRenderObjects dispatches on the kind of
 * Positionable and collectElements on the kind of DrawingElement; the two recurse into each other,
 * and each call appends into the list it is given. An AffineTransform travels down the calls, and
 * nested shapes, groups and drawings pre-concatenate their own placement onto it. Model sizes are
 * in twips and are converted to points along the way.
 */
package com.inet.docx.view.render;

import com.inet.cache.image.SerializableImage;
import com.inet.docx.document.elements.style.LineProperties;
import com.inet.docx.document.elements.style.LineStyle;
import com.inet.docx.document.elements.style.RenderFont;
import com.inet.docx.document.elements.subelements.BorderLines;
import com.inet.docx.document.elements.subelements.Drawing;
import com.inet.docx.document.elements.subelements.Positionable;
import com.inet.docx.document.elements.subelements.TablePanel;
import com.inet.docx.document.elements.subelements.TextRowElement;
import com.inet.docx.document.elements.subelements.drawing.Anchor;
import com.inet.docx.document.elements.subelements.drawing.SimpleLine;
import com.inet.docx.document.elements.subelements.drawing.TextBoxShape;
import com.inet.docx.document.paragraph.StringLayouter;
import com.inet.docx.document.utilities.Util;
import com.inet.docx.view.PageProperties;
import com.inet.docx.view.RenderPage;
import com.inet.docx.view.drawing.BasicStrokeData;
import com.inet.docx.view.drawing.BorderLineExternalWidths;
import com.inet.docx.view.drawing.DrawingElement;
import com.inet.docx.view.drawing.DrawingFactory;
import com.inet.docx.view.drawing.ImagePaint;
import com.inet.docx.view.drawing.PictureElement;
import com.inet.docx.view.drawing.PictureFillData;
import com.inet.docx.view.drawing.ShapeGroup;
import com.inet.docx.view.drawing.SimpleShape;
import com.inet.docx.view.paragraph.ParagraphRow;
import com.inet.docx.view.paragraph.ParagraphView;
import com.inet.docx.view.paragraph.RowTextPiece;
import com.inet.docx.view.table.TableCellView;
import com.inet.docx.view.table.TableView;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Contains methods for creating rendering objects. Only methods and algorithms.
 * Contains no internal states.
 */
public class RenderUtil {

    /**
     * Convert a page to render objects
     *
     * @param page
     *            page to convert
     * @return a {@link RenderContainer} for all painted elements of the page
     */
    public static RenderContainer convertToDrawobject( RenderPage page ) {
        // The root list is owned by the returned "page" container; every later step appends to it,
        // so list order is the order in which the objects were produced.
        ArrayList<RenderBaseObject> elementList = new ArrayList<>();
        RenderContainer container = new RenderContainer( elementList, "page" );
        final PageProperties properties = page.getPageLayout();

        // Only a non-white background gets a rectangle; Color.equals compares the full RGB value
        // including alpha, so a white with a different alpha still counts as non-white.
        if( !Color.WHITE.equals( page.getDocumentProperties().getPageBackground().getBackGroundColor() ) ) {
            // The rectangle covers the whole page from the origin, with the background colour as
            // fill, no border colour and a zero-width stroke.
            elementList.add( new RenderShape( new Rectangle2D.Double( 0, 0, Util.convertTwipsToPoint( properties.getPageWidth() ),
                    Util.convertTwipsToPoint( properties.getPageHeight() ) ), null, page.getDocumentProperties().getPageBackground().getBackGroundColor(),
                    new BasicStroke( 0 ) ) );
        }

        List<Positionable> positionables = new ArrayList<>();
        BorderLines borders = properties.getBorders();
        if( borders != null ) {
            // Page borders sit inside the page, inset by each line's space value; a missing line
            // gives no inset on that side.
            double y = Util.convertTwipsToPoint( properties.getBorders().getTopLine() != null ? properties.getBorders().getTopLine().getSpace() : 0 );
            double x = Util.convertTwipsToPoint( properties.getBorders().getLeftLine() != null ? properties.getBorders().getLeftLine().getSpace() : 0 );
            // Height and width run from the inset origin to the far inset edges. For example, a
            // 12240 twip wide page with left and right spaces of 480 gets its right edge at 11760
            // twips, and the width is that edge minus x, both converted to points.
            double height = Util.convertTwipsToPoint( properties.getPageHeight() - ( borders.getBottomLine() != null ? borders.getBottomLine().getSpace() : 0 ) ) - y;
            double width = Util.convertTwipsToPoint( properties.getPageWidth() - ( borders.getRightLine() != null ? borders.getRightLine().getSpace() : 0 ) ) - x;
            Rectangle2D bounds = new Rectangle2D.Double( x, y, width, height );
            // The border drawing goes in first, so it precedes all column content in the body
            // list.
            positionables.add( DrawingFactory.createBorderLinesDrawing( borders, bounds ) );
        }

        // Each line of each column of each column group adds its own positionables to the same
        // list, in that nesting order.
        page.getColumns().forEach( list -> list.forEach( col -> col.getLines().forEach( e -> e.collectElements( positionables ) ) ) );

        // Header and footer each become one named container, added to the root list ahead of every
        // body element; an empty or absent one adds nothing.
        if( page.getHeader() != null && !page.getHeader().isEmpty() ) {
            List<Positionable> headers = new ArrayList<>();
            page.getHeader().collectElements( headers );
            collectAndCreateStructure( page, elementList, headers, "header", new AffineTransform() );
        }

        if( page.getFooter() != null && !page.getFooter().isEmpty() ) {
            List<Positionable> footers = new ArrayList<>();
            page.getFooter().collectElements( footers );
            collectAndCreateStructure( page, elementList, footers, "footer", new AffineTransform() );
        }

        // Body elements are collected last, each starting from an identity transform because the
        // page itself has no enclosing placement.
        for( Positionable positionable : positionables ) {
            collectRenderObjects( page, positionable, elementList, new AffineTransform() );
        }

        return container;
    }

    /**
     * Routes a positionable to its collector by runtime type, passing the transformation through
     * unchanged. A paragraph view expands into its rows, and any type not listed here is skipped
     * without a message.
     */
    private static void collectRenderObjects( RenderPage page, Positionable positionable, ArrayList<RenderBaseObject> elementList, AffineTransform transformation ) {
        if( positionable instanceof Drawing ) {
            collectPositionableDrawing( page, (Drawing)positionable, elementList, transformation );
        } else if( positionable instanceof ParagraphView ) {
            ParagraphView view = (ParagraphView)positionable;
            for( int i = 0; i < view.getRowCount(); i++ ) {
                collectParagraphRow( page, view.getRow( i ), elementList, transformation );
            }
        } else if( positionable instanceof TableView ) {
            collectTableView( page, (TableView)positionable, elementList, transformation );
        } else if( positionable instanceof ParagraphRow ) {
            collectParagraphRow( page, (ParagraphRow)positionable, elementList, transformation );
        } else if( positionable instanceof RowTextPiece ) {
            collectRowTextPiece( page, (RowTextPiece)positionable, elementList, transformation );
        }
    }

    /**
     * A floating drawing gets its own "drawing" container whose z-order starts as the drawing's
     * own; the wrap mode can then override it.
     */
    private static void collectPositionableDrawing( RenderPage page, Drawing drawing, ArrayList<RenderBaseObject> elementList, AffineTransform transformation ) {
        RenderContainer container = collectAndCreateDrawingStructure( page, elementList, Collections.singletonList( drawing ), "drawing", transformation );
        container.setzOrder( drawing.getzOrder() );

        // Drawings without wrapping that are marked as background drop to z-order 0, and drawings
        // without wrapping placed on top go to Long.MAX_VALUE. All other wrap modes keep the
        // drawing's own z-order.
        switch( drawing.getTextWrapping() ) {
        case NONE:
            if( drawing.isBackground() ) {
                container.setzOrder( 0 );
            }
            break;
        case NONEONTOP:
            container.setzOrder( Long.MAX_VALUE );
            break;
        default:
            break;
        }
    }

    /**
     * Renders each element of the row, then builds underlines for the whole row. Consecutive
     * elements with equal underline properties share one segment, and each segment is drawn as one
     * or two lines below the row's deepest baseline.
     */
    private static void collectParagraphRow( RenderPage page, ParagraphRow row, ArrayList<RenderBaseObject> elementList, AffineTransform transformation ) {
        HashMap<Positionable, RenderFont> objectToFont = new HashMap<>();
        HashMap<Positionable, LineProperties> objectToLineStyle = new HashMap<>();
        HashMap<Positionable, Color> fallbackColor = new HashMap<>();
        // Each entry holds the first and last element of a run with the same underline; both may
        // be the same element.
        LinkedList<Positionable[]> underlineSegments = new LinkedList<>();
        LineProperties currentUnderline = null;
        Positionable startForUnderline = null;
        Positionable endForUnderline = null;
        // These three values are maxima over all underlined elements of the row and are shared by
        // every segment, so all underlines of a row sit at one height with one thickness.
        double yPositionUnderline = 0;
        double baselineHeight = 0;
        double lineThick = 0;
        for( int i = 0; i < row.getElementCount(); i++ ) {
            Positionable rowElement = row.getElement( i );
            // The element is rendered before any underline logic runs, so text and drawings appear
            // in the list ahead of the underlines of their row.
            collectRenderObjects( page, rowElement, elementList, transformation );
            RenderFont renderFont = null;
            if( rowElement instanceof RowTextPiece ) {
                TextRowElement parent = ( (RowTextPiece)rowElement ).getParent();
                renderFont = parent.getRenderFont();
                // save a fallbackcolor for underline. We ignore changed colors on one line by this method.
                fallbackColor.put( rowElement, parent.getColor() );
            } else if( rowElement instanceof Drawing ) {
                renderFont = ( (Drawing)rowElement ).getRenderFont();
            } else {
                // Elements of other kinds have no font, so they neither extend nor end an
                // underline run; a run can continue across them.
                Util.LOGGER.warn( "Instance of " + rowElement.getClass() + " is not implemented for underline" );
            }
            if( renderFont != null ) {
                objectToFont.put( rowElement, renderFont );
                LineProperties line = renderFont.getUnderline();
                if( line != null ) {
                    // Only a visible style with known render dimensions affects placement. A NIL
                    // or NONE underline still opens or extends a run further down, which splits
                    // neighbouring runs, but it draws nothing.
                    if( line.getStyle() != LineStyle.NIL && line.getStyle() != LineStyle.NONE ) {
                        if( renderFont.getRenderDimensions() != null ) {
                            baselineHeight = Math.max( baselineHeight, renderFont.getRenderDimensions().getBaselineHeight() );
                            yPositionUnderline = Math.max( yPositionUnderline, rowElement.getPageY() );
                            // Thickness follows the largest underlined font, e.g. an 11.5 font
                            // size gives 11.5 × 1.2 = 13.8.
                            lineThick = Math.max( renderFont.getFontSize() * 1.2, lineThick );
                        }
                    }
                    // An underline without a colour takes the text colour of its piece, or black
                    // for a drawing; this coloured copy is what the later equality checks compare.
                    if( line.getColor() == null ) {
                        Color fallbackColorLine = fallbackColor.get( rowElement );
                        if( fallbackColorLine == null ) {
                            fallbackColorLine = Color.BLACK;
                        }
                        line = new LineProperties( fallbackColorLine, line.getStyle(), line.isHeavy(), line.getWidth(), line.getSpace() );
                    }
                    objectToLineStyle.put( rowElement, line );
                    // A run opens on the first underline and extends while the properties stay
                    // equal. On a change, the old run is closed and a new one opens at this
                    // element.
                    if( currentUnderline == null ) {
                        currentUnderline = line;
                        startForUnderline = rowElement;
                        endForUnderline = rowElement;
                    } else if( currentUnderline.equals( line ) ) {
                        endForUnderline = rowElement;
                    } else {
                        underlineSegments.add( new Positionable[] { startForUnderline, endForUnderline } );
                        currentUnderline = line;
                        startForUnderline = rowElement;
                        endForUnderline = rowElement;
                    }
                } else if( currentUnderline != null ) {
                    // A font without an underline closes any open run.
                    underlineSegments.add( new Positionable[] { startForUnderline, endForUnderline } );
                    currentUnderline = null;
                    startForUnderline = null;
                    endForUnderline = null;
                }
            }
        }
        // A run still open at the end of the row is closed here.
        if( currentUnderline != null ) {
            underlineSegments.add( new Positionable[] { startForUnderline, endForUnderline } );
        }
        for( int i = 0; i < underlineSegments.size(); i++ ) {
            Positionable[] positionablePair = underlineSegments.get( i );
            startForUnderline = positionablePair[0];
            endForUnderline = positionablePair[1];

            // The matrix flips the y axis and moves the origin to the segment's left edge on the
            // deepest baseline, so a line drawn at a negative local y lands below the baseline on
            // the page. The outer transformation is applied after it.
            AffineTransform affineTransform = new AffineTransform( 1, 0, 0, -1, Util.convertTwipsToPoint( startForUnderline.getPageX() ),
                    Util.convertTwipsToPoint( yPositionUnderline + baselineHeight ) );
            affineTransform.preConcatenate( transformation );

            LineProperties line = objectToLineStyle.get( startForUnderline );
            // The segment spans from the left edge of its first element to the right edge of its
            // last.
            double linwWidth = endForUnderline.getPageX() + endForUnderline.getWidth() - startForUnderline.getPageX();

            if( line.getStyle() != LineStyle.NIL && line.getStyle() != LineStyle.NONE ) {
                Color lineColor = line.getColor() != null ? line.getColor() : Color.BLACK;
                double width = lineThick;
                // Double underlines, whether explicit or from a two-line style, become two lines
                // of full thickness at one and three thicknesses below the baseline, e.g. offsets
                // of 13.8 and 41.4 for a thickness of 13.8.
                if( line.isLineStyle( LineStyle.DOUBLE ) || line.getStyle().getLineCount() == 2 ) {
                    collectLineElement( page, elementList, line, lineColor, affineTransform, linwWidth, width, width );
                    collectLineElement( page, elementList, line, lineColor, affineTransform, linwWidth, width, width * 3 );
                } else {
                    // A single line doubles its thickness when heavy and sits 2.5 thicknesses
                    // down; e.g. 13.8 gives an offset of 34.5, or 69 when heavy, since the
                    // thickness becomes 27.6.
                    if( line.isHeavy() ) {
                        width *= 2;
                    }
                    collectLineElement( page, elementList, line, lineColor, affineTransform, linwWidth, width, width * 2.5 );
                }
            }
        }
    }

    /**
     * Text pieces render through the layouter the document keeps for the piece's font, and the
     * page background colour is handed to the RenderText as well.
     */
    private static void collectRowTextPiece( RenderPage page, RowTextPiece row, ArrayList<RenderBaseObject> elementList, AffineTransform transformation ) {
        TextRowElement tre = row.getParent();

        RenderFont renderFont = tre.getRenderFont();
        StringLayouter stringLayouter = page.getDocumentProperties().getLayouter( renderFont );
        elementList.add( new RenderText( row, stringLayouter, transformation, page.getDocumentProperties().getPageBackground().getBackGroundColor() ) );
    }

    /**
     * Collects the cells' content and derives the grid boundaries the border lines are drawn on,
     * then puts content and grid into one "table" container.
     */
    private static void collectTableView( RenderPage page, TableView table, ArrayList<RenderBaseObject> elementList, AffineTransform transformation ) {
        List<Positionable> elements = new ArrayList<>();

        int colCount = table.getSource().getColumnCount();
        int rowCount = table.getRows().size();
        // Each boundary array has one more slot than there are columns or rows; the outer slots
        // start at the table's own edges.
        double[] xPositions = new double[colCount + 1];
        double[] yPositions = new double[rowCount + 1];

        xPositions[0] = table.getPageX();
        yPositions[0] = table.getPageY();
        xPositions[colCount] = table.getPageX() + table.getWidth();
        yPositions[rowCount] = table.getPageY() + table.getHeight();

        int rowPos = 0;
        int colPos = 0;
        for( List<TableCellView> row : table.getRows() ) {
            for( TableCellView tc : row ) {
                // A null entry still occupies a column slot, so only the counter moves.
                if( tc == null ) {
                    colPos++;
                    continue;
                }
                // Each cell writes its left and top edges and the edge after its span. Columns
                // rely on colPos plus the span staying within the column count, while a row span
                // past the last row is clamped to the bottom slot.
                xPositions[colPos] = tc.getPositionX();
                yPositions[rowPos] = tc.getPositionY();
                xPositions[colPos + tc.getColSpan()] = tc.getPositionX() + tc.getWidth();
                int end = Math.min( rowPos + tc.getRowSpan(), rowCount );
                yPositions[end] = tc.getPositionY() + tc.getHeight();
                tc.collectElements( elements );
                colPos++;
            }
            rowPos++;
            colPos = 0;
        }
        // Slots that no cell wrote stay 0. This pass raises every boundary to at least the one
        // before it, so x slots {100, 0, 500} become {100, 100, 500} and the grid never runs
        // backwards.
        for( int i = 1; i < xPositions.length; i++ ) {
            xPositions[i] = Math.max( xPositions[i - 1], xPositions[i] );
        }
        for( int i = 1; i < yPositions.length; i++ ) {
            yPositions[i] = Math.max( yPositions[i - 1], yPositions[i] );
        }

        ArrayList<SimpleLine> lines = new ArrayList<>();
        // The table's borders turn the boundaries into lines, which become one extra drawing when
        // the factory returns one.
        table.getBorders().createGridLines( lines, xPositions, yPositions );

        Drawing drawing = DrawingFactory.createLines( lines );
        if( drawing != null ) {
            elements.add( drawing );
        }

        // A table with neither content nor lines adds no container.
        if( elements.isEmpty() ) {
            return;
        }

        collectAndCreateStructure( page, elementList, elements, "table", transformation );
    }

    /**
     * Draws one horizontal line from x 0 to width at local y −offSetY; with the flipped underline
     * transform, this lands offSetY below the baseline.
     */
    private static void collectLineElement( RenderPage context, ArrayList<RenderBaseObject> elementList, LineProperties line, Color lineColor, AffineTransform affineTransform, double width,
            double lineThick, double offSetY ) {
        Point2D p1 = new Point2D.Double( 0, -offSetY );
        Point2D p2 = new Point2D.Double( width, -offSetY );
        // The thickness is truncated to an int, so 13.8 becomes 13. The two lines of a double
        // underline come here one by one, so each is a single line.
        SimpleShape simS = DrawingFactory.createLine( new LineProperties( lineColor, line.getStyle().getLineCount() == 2 ? LineStyle.SINGLE : line.getStyle(), line.isHeavy(),
                (int)lineThick, 0 ), p1, p2 );
        // The line goes through the drawing dispatcher like any other simple shape, so the given
        // transform places it.
        collectElements( context, simS, elementList, affineTransform );
    }

    /**
     * Dispatches a drawing element by runtime type. The first matching check wins, so the order
     * matters when a type matches more than one, and unmatched types add nothing.
     */
    private static void collectElements( RenderPage page, DrawingElement de, ArrayList<RenderBaseObject> elementList, AffineTransform transform ) {
        if( de instanceof ShapeGroup ) {
            collectShapeGroup( page, (ShapeGroup)de, elementList, transform );
        } else if( de instanceof TextBoxShape ) {
            collectTextBox( page, (TextBoxShape)de, elementList, transform );
        } else if( de instanceof SimpleShape ) {
            collectSimpleShape( page, (SimpleShape)de, elementList, transform );
        } else if( de instanceof PictureElement ) {
            collectPictureElement( page, (PictureElement)de, elementList, transform );
        } else if( de instanceof TablePanel ) {
            collectTablePanel( page, (TablePanel)de, elementList, transform );
        } else if( de instanceof Drawing ) {
            collectDrawing( page, (Drawing)de, elementList, transform );
        }
    }

    /**
     * The group's own placement, built from its position and size in points, is applied to the
     * children first and the parent transform after it; the children go into a "shapegroup"
     * container.
     */
    private static void collectShapeGroup( RenderPage page, ShapeGroup shapeGroup, ArrayList<RenderBaseObject> elementList, AffineTransform transform ) {
        AffineTransform transformation = shapeGroup.getTransformation( Util.convertTwipsToPoint( shapeGroup.getPosition().getX() ),
                Util.convertTwipsToPoint( shapeGroup.getPosition().getY() ), Util.convertTwipsToPoint( shapeGroup.getWidth() ),
                Util.convertTwipsToPoint( shapeGroup.getHeight() ) );
        transformation.preConcatenate( transform );
        collectAndCreateDrawingStructure( page, elementList, shapeGroup.getElements(), "shapegroup", transformation );
    }

    /**
     * The text box frame is drawn with the parent transform, while the content is fetched and
     * collected with the box's own transform, rotation included.
     */
    private static void collectTextBox( RenderPage page, TextBoxShape textBoxShape, ArrayList<RenderBaseObject> elementList, AffineTransform transform ) {
        AffineTransform transformation = textBoxShape.getTransformation( Util.convertTwipsToPoint( textBoxShape.getPosition().getX() ),
                Util.convertTwipsToPoint( textBoxShape.getPosition().getY() ), Util.convertTwipsToPoint( textBoxShape.getWidth() ),
                Util.convertTwipsToPoint( textBoxShape.getHeight() ), textBoxShape.getRotation() );
        transformation.preConcatenate( transform );

        List<Positionable> elements = textBoxShape.getElements( page, transformation );
        // The frame is appended before the content container, so the content follows it in the
        // list.
        collectElements( page, textBoxShape.getSimShape(), elementList, transform );
        RenderContainer textboxconent = collectAndCreateStructure( page, elementList, elements, "textboxconent", transformation );
        SimpleShape simpleShape = textBoxShape.getSimShape();
        // TextBoxes can clip their content
        textboxconent.setClip( transformation.createTransformedShape( simpleShape.getShape() ) );
    }

    /**
     * Builds the shape's transform, maps its outline to page space and works out the fill, then
     * adds one RenderShape, or one per sub-shape for a multi-shape.
     */
    private static void collectSimpleShape( RenderPage page, SimpleShape simpleShape, ArrayList<RenderBaseObject> elementList, AffineTransform transform ) {
        AffineTransform transformation = simpleShape.getTransformation( Util.convertTwipsToPoint( simpleShape.getPosition().getX() ),
                Util.convertTwipsToPoint( simpleShape.getPosition().getY() ), Util.convertTwipsToPoint( simpleShape.getWidth() ),
                Util.convertTwipsToPoint( simpleShape.getHeight() ) );

        transformation.preConcatenate( transform );

        Shape previousShape = simpleShape.getShape();
        // The outline is transformed here, before the texture branch below alters the transform,
        // so later changes do not move the shape.
        Shape transformed = transformation.createTransformedShape( previousShape );

        Paint backgroundPaint = simpleShape.getBackgroundColor();

        PictureFillData pictureFillData = simpleShape.getPictureFillData();
        if( pictureFillData != null ) {
            String refID = pictureFillData.getReferenceID();
            SerializableImage imageData = page.getDocumentProperties().getImageData( refID );
            // When the image is missing, the error is logged and the shape keeps its ordinary
            // background paint; so it does when the image could not be decoded.
            if( imageData == null ) {
                Util.LOGGER.error( "Image for ID = " + refID + " not found!\tProperties => " + page.getDocumentProperties() );
            } else if( imageData.getBufferedImage() != null ) {
                BufferedImage bufferedImage = imageData.getBufferedImage();
                PictureFillData.TileData tileData = pictureFillData.getTileData();
                if( tileData == null ) {
                    // The anchor is in twips relative to the shape, as the tile's below.
                    backgroundPaint = new ImagePaint( bufferedImage, new Rectangle2D.Double( 0, 0, simpleShape.getWidth(), simpleShape.getHeight() ) );
                } else {
                    // The tile size is 15 × scale × image size / 100; e.g. a scale of 100 on a 64
                    // pixel wide image gives 15 × 100 × 64 / 100 = 960 in width.
                    double sx = 15.0 * tileData.getSx() * bufferedImage.getWidth() / 100.0;
                    double sy = 15.0 * tileData.getSy() * bufferedImage.getHeight() / 100.0;
                    Rectangle2D rect = new Rectangle2D.Double( tileData.getTx(), tileData.getTy(), sx, sy );
                    backgroundPaint = new TexturePaint( bufferedImage, rect );
                }
            }
        }
        // A gradient's end points are mapped through the shape transform, and a new paint is built
        // from them with the same fractions and colours.
        if( backgroundPaint instanceof LinearGradientPaint ) {
            LinearGradientPaint gradientPaint = (LinearGradientPaint)backgroundPaint;
            Point2D start = gradientPaint.getStartPoint();
            Point2D end = gradientPaint.getEndPoint();
            Point2D newStart = new Point2D.Double();
            Point2D newEnd = new Point2D.Double();
            transformation.transform( start, newStart );
            transformation.transform( end, newEnd );

            gradientPaint.getStartPoint().setLocation( newStart );
            gradientPaint.getEndPoint().setLocation( newEnd );
            backgroundPaint = new LinearGradientPaint( newStart, newEnd, gradientPaint.getFractions(), gradientPaint.getColors() );
        } else if( backgroundPaint instanceof TexturePaint ) {
            // Appending a twip-to-point scale lets the anchor corners, given in twips and offset
            // by the shape's position, be mapped straight to page points.
            AffineTransform twipsToPoints = new AffineTransform( Util.convertTwipsToPoint( 1.0 ), 0, 0, Util.convertTwipsToPoint( 1.0 ), 0, 0 );
            transformation.concatenate( twipsToPoints );
            TexturePaint texturePaint = (TexturePaint)backgroundPaint;
            Rectangle2D rect = texturePaint.getAnchorRect();
            Point2D start = new Point2D.Double( rect.getMinX() + simpleShape.getPosition().getX(), rect.getMinY() + simpleShape.getPosition().getY() );
            Point2D end = new Point2D.Double( rect.getMaxX() + simpleShape.getPosition().getX(), rect.getMaxY() + simpleShape.getPosition().getY() );
            transformation.transform( start, start );
            transformation.transform( end, end );
            Rectangle2D newBounds = new Rectangle2D.Double( start.getX(), start.getY(), end.getX() - start.getX(), end.getY() - start.getY() );
            // The paint keeps its kind: an ImagePaint is rebuilt as an ImagePaint, and any other
            // texture as a plain TexturePaint.
            if( backgroundPaint instanceof ImagePaint ) {
                backgroundPaint = new ImagePaint( texturePaint.getImage(), newBounds );
            } else {
                backgroundPaint = new TexturePaint( texturePaint.getImage(), newBounds );
            }
        }

        // Each sub-shape adds its own RenderShape with its own stroke and border colour, over the
        // outline and fill worked out above.
        if( simpleShape.isMultiShape() ) {
            SimpleShape[] subShapes = simpleShape.getShapes();
            for( SimpleShape subShape : subShapes ) {
                BasicStrokeData basicStrokeData = subShape.getBasicStrokeData();

                elementList.add( new RenderShape( transformed, basicStrokeData.getBorderColor(), backgroundPaint, basicStrokeData.getBasicStroke() ) );
            }
        } else {
            BasicStrokeData basicStrokeData = simpleShape.getBasicStrokeData();
            elementList.add( new RenderShape( transformed, basicStrokeData.getBorderColor(), backgroundPaint, basicStrokeData.getBasicStroke() ) );
        }
    }

    /**
     * A missing image is logged and draws nothing. Otherwise, the picture's placement, rotation
     * included, is combined with the parent transform.
     */
    private static void collectPictureElement( RenderPage page, PictureElement pictureElement, ArrayList<RenderBaseObject> elementList, AffineTransform transform ) {
        SerializableImage imageData = page.getDocumentProperties().getImageData( pictureElement.getReferenceId() );
        if( imageData == null ) {
            Util.LOGGER.error( "Image for ID = " + pictureElement.getReferenceId() + " not found!\tProperties => " + page.getDocumentProperties() );
        } else {
            AffineTransform transformation = pictureElement.getTransformation( Util.convertTwipsToPoint( pictureElement.getPosition().getX() ),
                    Util.convertTwipsToPoint( pictureElement.getPosition().getY() ), Util.convertTwipsToPoint( pictureElement.getWidth() ),
                    Util.convertTwipsToPoint( pictureElement.getHeight() ), pictureElement.getRotation() );
            transformation.preConcatenate( transform );
            // The final scale by the picture's width and height in points acts first on drawn
            // coordinates, so a unit square becomes the picture's box.
            transformation.scale( Util.convertTwipsToPoint( pictureElement.getWidth() ), Util.convertTwipsToPoint( pictureElement.getHeight() ) );
            BasicStrokeData strokeData = pictureElement.getBasicStrokeData();
            elementList.add( new RenderImage( transformation, imageData, strokeData.getBorderColor(), strokeData.getBasicStroke() ) );
        }
    }

    /**
     * The panel first lays out its table view for this page, then renders like any other table.
     */
    private static void collectTablePanel( RenderPage page, TablePanel tablePanel, ArrayList<RenderBaseObject> elementList, AffineTransform transform ) {
        TableView view = tablePanel.getView( page );
        collectTableView( page, view, elementList, transform );
    }

    private static void collectDrawing( RenderPage page, Drawing drawing, ArrayList<RenderBaseObject> elementList, AffineTransform transform ) {
        PageProperties pageProps = page.getPageLayout();
        Anchor anchorHorizontal = drawing.getAnchorHorizontal();
        Anchor anchorVertical = drawing.getAnchorVertical();
        // Page parity comes from the page number within the section: an odd number means an odd
        // page, which the anchors and size values receive.
        boolean oddPage = page.getInSectionPageNumber() % 2 != 0;
        BorderLineExternalWidths borderLineWidths = drawing.getBorderLineExternalWidths();
        // With an anchor, the position is worked out from the page layout, the drawing's resolved
        // size, its own position, parity and border widths. Without one, the drawing's page
        // position is used as is.
        double pageX = ( anchorHorizontal == null ) ? drawing.getPageX()
                : anchorHorizontal.getPositionValue( pageProps, drawing.getWidthValue().calculateValue( pageProps, oddPage ), drawing.getPageX(), oddPage, borderLineWidths );
        double pageY = ( anchorVertical == null ) ? drawing.getPageY()
                : anchorVertical.getPositionValue( pageProps, drawing.getHeightValue().calculateValue( pageProps, oddPage ), drawing.getPageY(), oddPage, borderLineWidths );
        // A drawing without content adds no container, even when it has anchors.
        if( drawing.getContent() != null ) {
            ArrayList<RenderBaseObject> renderList = new ArrayList<>();
            RenderContainer container = new RenderContainer( renderList, "drawing" );
            container.setzOrder( drawing.getzOrder() );
            elementList.add( container );
            AffineTransform contentTransform = new AffineTransform( transform );
            // Positions are in twips, so dividing by 20 gives points. The translation is
            // concatenated, so it acts on the content before the parent transform.
            contentTransform.concatenate( new AffineTransform( 1, 0, 0, 1, ( pageX / 20 ), ( pageY / 20 ) ) );
            DrawingElement content = drawing.getContent();
            // The content element's size is overwritten with the resolved values before it is
            // collected, so its own transform uses them.
            content.setHeight( drawing.getHeightValue().calculateValue( pageProps, oddPage ) );
            content.setWidth( drawing.getWidthValue().calculateValue( pageProps, oddPage ) );
            collectElements( page, content, renderList, contentTransform );
        }
    }

    /**
     * The container is appended to the parent list before it is filled, which fixes its place
     * among its siblings. It is returned so that callers can set a clip or a z-order.
     */
    private static RenderContainer collectAndCreateStructure( RenderPage page, ArrayList<RenderBaseObject> elementList, List<Positionable> elements, String structureName,
            AffineTransform transformation ) {
        ArrayList<RenderBaseObject> renderList = new ArrayList<>();
        RenderContainer container = new RenderContainer( renderList, structureName );
        elementList.add( container );
        for( Positionable positionable : elements ) {
            collectRenderObjects( page, positionable, renderList, transformation );
        }
        return container;
    }

    /**
     * Same as the method above, but for drawing elements, which go through the drawing dispatcher
     * instead.
     */
    private static RenderContainer collectAndCreateDrawingStructure( RenderPage page, ArrayList<RenderBaseObject> elementList, List<DrawingElement> elements, String structureName,
            AffineTransform transformation ) {
        ArrayList<RenderBaseObject> renderList = new ArrayList<>();
        RenderContainer container = new RenderContainer( renderList, structureName );
        elementList.add( container );
        for( DrawingElement element : elements ) {
            collectElements( page, element, renderList, transformation );
        }
        return container;
    }
}
