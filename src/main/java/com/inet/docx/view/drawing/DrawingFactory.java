/*
 * Builds the renderer's drawing model from Word drawing markup: DrawingML inline and anchored
 * graphics, VML objects and pictures, text frames and plain border lines. The CTDrawing entry
 * point reads size, anchors, wrapping and wrap distances from the anchor, then sends the first
 * graphic-data child to picture, diagram-relation, shape, group or canvas parsing.
 * parseShapeElement and createShapeFromProperties turn DrawingML shape properties into SimpleShape
 * objects, wrapped in a TextBoxShape when the shape carries text. The VML entry points fill a
 * DrawingContent through handleDrawing and VmlObject, with package-visible helpers for VML style
 * strings, colours, image data and anchors. Static geometry helpers such as createStar, triangle,
 * rightArrow and getShapeWithEdge build java.awt shapes for preset geometries.
 */
package com.inet.docx.view.drawing;

import com.inet.docx.document.DocumentProperties;
import com.inet.docx.document.RelationObject;
import com.inet.docx.document.elements.DocumentElement;
import com.inet.docx.document.elements.style.LineProperties;
import com.inet.docx.document.elements.style.LineStyle;
import com.inet.docx.document.elements.style.RenderFont;
import com.inet.docx.document.elements.style.RunRenderInformations;
import com.inet.docx.document.elements.style.ShapeBodyProperties;
import com.inet.docx.document.elements.style.Spacing;
import com.inet.docx.document.elements.style.TextFrame;
import com.inet.docx.document.elements.subelements.BorderLines;
import com.inet.docx.document.elements.subelements.Drawing;
import com.inet.docx.document.elements.subelements.ParagraphElement;
import com.inet.docx.document.elements.subelements.TablePanel;
import com.inet.docx.document.elements.subelements.TextRowElement;
import com.inet.docx.document.elements.subelements.drawing.Anchor;
import com.inet.docx.document.elements.subelements.drawing.DimensionDefinition;
import com.inet.docx.document.elements.subelements.drawing.DrawingContent;
import com.inet.docx.document.elements.subelements.drawing.SimpleLine;
import com.inet.docx.document.elements.subelements.drawing.TextBoxShape;
import com.inet.docx.document.elements.subelements.drawing.TextWrapping;
import com.inet.docx.document.excel.WorkbookAnalyzer;
import com.inet.docx.document.paragraph.ParagraphData;
import com.inet.docx.document.paragraph.ParagraphFactory;
import com.inet.docx.document.paragraph.StringLayouter;
import com.inet.docx.document.table.TableData;
import com.inet.docx.document.table.TableFactory;
import com.inet.docx.document.utilities.NameSpaceHandler;
import com.inet.docx.document.utilities.ParseOperations;
import com.inet.docx.document.utilities.UnitNumber;
import com.inet.docx.document.utilities.Util;
import com.inet.docx.view.AreaObjects;
import com.inet.docx.view.ObjectSizeAndPosition;
import com.inet.docx.xwpf.usermodel.XWPFSDTimpl;
import com.microsoft.schemas.office.office.impl.CTOLEObjectImpl;
import com.microsoft.schemas.vml.CTArc;
import com.microsoft.schemas.vml.CTCurve;
import com.microsoft.schemas.vml.CTFill;
import com.microsoft.schemas.vml.CTGroup;
import com.microsoft.schemas.vml.CTImage;
import com.microsoft.schemas.vml.CTImageData;
import com.microsoft.schemas.vml.CTLine;
import com.microsoft.schemas.vml.CTOval;
import com.microsoft.schemas.vml.CTPolyLine;
import com.microsoft.schemas.vml.CTRect;
import com.microsoft.schemas.vml.CTRoundRect;
import com.microsoft.schemas.vml.CTShape;
import com.microsoft.schemas.vml.CTShapetype;
import com.microsoft.schemas.vml.CTStroke;
import com.microsoft.schemas.vml.CTTextbox;
import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.xml.namespace.QName;

import org.apache.poi.ooxml.POIXMLTypeLoader;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.IBody;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.impl.values.XmlAnyTypeImpl;
import org.apache.xmlbeans.impl.values.XmlObjectBase;
import org.openxmlformats.schemas.drawingml.x2006.chart.impl.CTRelIdImpl;
import org.openxmlformats.schemas.drawingml.x2006.diagram.impl.CTRelIdsImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.CTAdjPoint2D;
import org.openxmlformats.schemas.drawingml.x2006.main.CTBlipFillProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTCustomGeometry2D;
import org.openxmlformats.schemas.drawingml.x2006.main.CTFontReference;
import org.openxmlformats.schemas.drawingml.x2006.main.CTGeomGuide;
import org.openxmlformats.schemas.drawingml.x2006.main.CTGradientFillProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTGradientStop;
import org.openxmlformats.schemas.drawingml.x2006.main.CTGraphicalObjectData;
import org.openxmlformats.schemas.drawingml.x2006.main.CTGroupShapeProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTLineEndProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTLineProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTLinearShadeProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTPath2D;
import org.openxmlformats.schemas.drawingml.x2006.main.CTPath2DArcTo;
import org.openxmlformats.schemas.drawingml.x2006.main.CTPath2DCubicBezierTo;
import org.openxmlformats.schemas.drawingml.x2006.main.CTPath2DList;
import org.openxmlformats.schemas.drawingml.x2006.main.CTPath2DMoveTo;
import org.openxmlformats.schemas.drawingml.x2006.main.CTPoint2D;
import org.openxmlformats.schemas.drawingml.x2006.main.CTPositiveSize2D;
import org.openxmlformats.schemas.drawingml.x2006.main.CTPresetGeometry2D;
import org.openxmlformats.schemas.drawingml.x2006.main.CTPresetLineDashProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTRegularTextRun;
import org.openxmlformats.schemas.drawingml.x2006.main.CTShapeProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTShapeStyle;
import org.openxmlformats.schemas.drawingml.x2006.main.CTStyleMatrixReference;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextBody;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextBodyProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextParagraph;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextParagraphProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTileInfoProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTransform2D;
import org.openxmlformats.schemas.drawingml.x2006.main.STLineCap;
import org.openxmlformats.schemas.drawingml.x2006.main.STLineEndLength;
import org.openxmlformats.schemas.drawingml.x2006.main.STLineEndType;
import org.openxmlformats.schemas.drawingml.x2006.main.STLineEndWidth;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTPath2DCloseImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTPath2DLineToImpl;
import org.openxmlformats.schemas.drawingml.x2006.picture.CTPicture;
import org.openxmlformats.schemas.drawingml.x2006.wordprocessingDrawing.CTAnchor;
import org.openxmlformats.schemas.drawingml.x2006.wordprocessingDrawing.CTInline;
import org.openxmlformats.schemas.drawingml.x2006.wordprocessingDrawing.CTPosH;
import org.openxmlformats.schemas.drawingml.x2006.wordprocessingDrawing.CTPosV;
import org.openxmlformats.schemas.drawingml.x2006.wordprocessingDrawing.CTWrapPath;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTControl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDrawing;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTObject;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSdtBlock;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTbl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTxbxContent;

/**
 * Holds no instance state; every member is static, so the factory methods can be called from any
 * thread without shared mutable data.
 */
public class DrawingFactory {

	/**
	 * Attribute without a namespace, read from a sizeRelH or sizeRelV element to tell what a
	 * percentage size refers to.
	 */
	private static final QName RELATIVEFROM = new QName("", "relativeFrom");
	private static final QName PIC = new QName(NameSpaceHandler.getNamespaceURI("wp14"), "pic");

	/**
	 * Attributes in the wp14 namespace that give a relative width or height in thousandths of a
	 * percent, so 40000 means 40 %.
	 */
	private static final QName PCTWIDTH = new QName(NameSpaceHandler.getNamespaceURI("wp14"), "pctWidth");
	private static final QName PCTHEIGHT = new QName(NameSpaceHandler.getNamespaceURI("wp14"), "pctHeight");

	/**
	 * Percentage offsets that handleHorizontalSettings and handleVerticalSettings read only when
	 * the position element has no absolute posOffset.
	 */
	private static final QName PCTPOSVOFFSET = new QName(NameSpaceHandler.getNamespaceURI("wp14"), "pctPosVOffset");
	private static final QName PCTPOSHOFFSET = new QName(NameSpaceHandler.getNamespaceURI("wp14"), "pctPosHOffset");
	private static final String defaultListSeparator = ";";

	/**
	 * Create drawing from a OOXML container
	 *
	 * @param drawing         OOXML drawing
	 * @param documentProperties  DocumentProperties
	 * @param part            source body
	 * @param renderFont       RenderFont
	 * @return the drawing
	 */
	public static Drawing createDrawing( CTDrawing drawing, DocumentProperties documentProperties, IBody part,
			RenderFont renderFont ) {
		// An inline takes precedence: the anchor list is consulted only when there is no inline.
		// The drawing must contain at least one inline or anchor, because get(0) is called on
		// whichever list is used.
		List<CTInline> inl = drawing.getInlineList();
		CTAnchor anchor = inl.size() == 0 ? drawing.getAnchorList().get( 0 ) : null;

		// The extent gives the absolute size in EMU; it stays the default size unless a relative
		// size on the anchor replaces it further down.
		CTPositiveSize2D ext = anchor != null ? anchor.getExtent() : inl.get( 0 ).getExtent();
		DimensionDefinition widthValue = new DimensionDefinition( new UnitNumber( ext.getCx(), UnitNumber.Unit.EMU ) );
		DimensionDefinition heightValue = new DimensionDefinition( new UnitNumber( ext.getCy(), UnitNumber.Unit.EMU ) );
		Anchor verticalAnchor = null;
		Anchor horizontalAnchor = null;
		if( anchor != null ) {
			// simplePos is the first position source; positionH and positionV override it below
			// when they are present.
			CTPoint2D point = anchor.getSimplePos();

			// The position elements come from the typed getters or, failing that, from raw wp
			// elements parsed again; either can be null.
			CTPosH ctPosH = readCTPosH( anchor );
			CTPosV ctPosV = readCTPosV( anchor );

			// Alternate content inside the anchor can hold replacement positionH or positionV
			// elements. Each Choice whose first child is one of them overrides the value read so
			// far, so the last matching choice wins. A parse failure is logged and keeps the
			// earlier position.
			XmlObject[] alternates = NameSpaceHandler.examineNamespace( "mc", "AlternateContent", anchor );
			for( XmlObject alternate : alternates ) {
				XmlObject[] choices = NameSpaceHandler.examineNamespace( "mc", "Choice", alternate );
				for( XmlObject choice : choices ) {
					String contentName = choice.getDomNode().getFirstChild().getNodeName();
					try {
						if( "wp:positionH".equals( contentName ) ) {
							XmlObject[] horizontal = NameSpaceHandler.examineNamespace( "wp", "positionH", choice );
							ctPosH = CTPosH.Factory.parse( horizontal[0].toString(),
									new XmlOptions( POIXMLTypeLoader.DEFAULT_XML_OPTIONS ) );
						} else if( "wp:positionV".equals( contentName ) ) {
							XmlObject[] vertical = NameSpaceHandler.examineNamespace( "wp", "positionV", choice );
							ctPosV = CTPosV.Factory.parse( vertical[0].toString(),
									new XmlOptions( POIXMLTypeLoader.DEFAULT_XML_OPTIONS ) );
						} else {
							Util.LOGGER.error( "Unhandled alternate choice: " + contentName );
						}
					} catch( Exception ex ) {
						Util.LOGGER.error( ex );
					}
				}
			}

			// simplePos gives a page-relative anchor at the top-left alignment; its EMU
			// coordinates are converted with convertEmuToTwips and truncated to int. Both anchors
			// are replaced when the matching position element exists, so simplePos only counts
			// without them.
			if( point != null ) {
				int x = (int)Util.convertEmuToTwips( Util.getLong( point.xgetX() ) );
				int y = (int)Util.convertEmuToTwips( Util.getLong( point.xgetY() ) );

				verticalAnchor = new Anchor( Anchor.Reference.page, Anchor.Align.top, y, false, true );
				horizontalAnchor = new Anchor( Anchor.Reference.page, Anchor.Align.left, x, false, false );
			}
			if( ctPosV != null ) {
				verticalAnchor = handleVerticalSettings( ctPosV );
			}
			if( ctPosH != null ) {
				horizontalAnchor = handleHorizontalSettings( ctPosH );
			}

			// A positive percentage from sizeRelH or sizeRelV replaces the absolute extent;
			// otherwise the EMU value stays.
			heightValue = checkForRelativeDimensions( anchor, false, heightValue );
			widthValue = checkForRelativeDimensions( anchor, true, widthValue );
		}

		Drawing drawingModel = new Drawing( widthValue, heightValue, renderFont, verticalAnchor, horizontalAnchor );
		if( anchor != null ) {
			// relativeHeight orders overlapping drawings, and behindDoc marks the drawing as lying
			// behind the text.
			drawingModel.setzOrder( anchor.getRelativeHeight() );
			drawingModel.setBackground( anchor.getBehindDoc() );

			CTWrapPath wrapPath = null;
			// Only the first wrap element found, in the order square, top-and-bottom, through,
			// tight, is applied. Without any of them the Drawing keeps the wrapping it was
			// constructed with. Only through and tight wrapping carry a wrap polygon.
			if( anchor.getWrapSquare() != null ) {
				drawingModel.setTextWrapping( TextWrapping.SQUARE );
				drawingModel.setTextWrappingSide( Util.getWrappingSide( anchor.getWrapSquare().getWrapText() ) );
			} else if( anchor.getWrapTopAndBottom() != null ) {
				drawingModel.setTextWrapping( TextWrapping.TOPANDBOTTOM );
			} else if( anchor.getWrapThrough() != null ) {
				drawingModel.setTextWrapping( TextWrapping.THROUGH );
				drawingModel.setTextWrappingSide( Util.getWrappingSide( anchor.getWrapThrough().getWrapText() ) );
				wrapPath = anchor.getWrapThrough().getWrapPolygon();
			} else if( anchor.getWrapTight() != null ) {
				drawingModel.setTextWrapping( TextWrapping.TIGHT );
				drawingModel.setTextWrappingSide( Util.getWrappingSide( anchor.getWrapTight().getWrapText() ) );
				wrapPath = anchor.getWrapTight().getWrapPolygon();
			}

			// createPolygon returns null for fewer than three points, and then no wrapping polygon
			// is set.
			if( wrapPath != null ) {
				Polygon polygon = createPolygon( wrapPath );
				if( polygon != null ) {
					drawingModel.setWrappingPolygon( polygon );
				}
			}
			// Wrap distances that are not set stay 0. The Insets constructor takes top, left,
			// bottom, right, so the arguments are passed in a different order than they are read.
			int wrappingTop = 0;
			int wrappingRight = 0;
			int wrappingBottom = 0;
			int wrappingLeft = 0;

			if( anchor.isSetDistT() ) {
				wrappingTop = (int)Util.convertEmuToTwips( anchor.getDistT() );
			}
			if( anchor.isSetDistR() ) {
				wrappingRight = (int)Util.convertEmuToTwips( anchor.getDistR() );
			}

			if( anchor.isSetDistB() ) {
				wrappingBottom = (int)Util.convertEmuToTwips( anchor.getDistB() );
			}
			if( anchor.isSetDistL() ) {
				wrappingLeft = (int)Util.convertEmuToTwips( anchor.getDistL() );
			}
			drawingModel.setTextWrappingInsets( new Insets( wrappingTop, wrappingLeft, wrappingBottom, wrappingRight ) );
		} else {
			// Inline drawings take this branch: they get no anchors, z-order, wrapping or wrap
			// distances.
			Util.LOGGER.warn( "Anchor is not available." );
		}

		ArrayList<DrawingElement> content = new ArrayList<>();
		// The graphic data comes from the anchor, or from the first inline when there is no
		// anchor.
		CTGraphicalObjectData gra = anchor != null ? anchor.getGraphic().getGraphicData()
				: inl.get( 0 ).getGraphic().getGraphicData();

		XmlCursor cursor = gra.newCursor();
		ObjectSizeAndPosition geometricDataGroup = null;
		// Only the first child element of graphicData is examined, because toNextSelection is
		// called once with if, not in a loop.
		cursor.selectPath( "./*" );
		if( cursor.toNextSelection() ) {
			XmlObject o = cursor.getObject();
			// A chart reference adds nothing here, so content stays empty and the placeholder
			// cross further down is used.
			if( o instanceof CTRelIdImpl ) {
				// chart references are not rendered here
			} else if( o instanceof CTPicture ) {
				content.add( createPicture( (CTPicture)o, documentProperties ) );
			} else if( o instanceof CTRelIdsImpl ) {
				CTRelIdsImpl relationIds = (CTRelIdsImpl)o;
				// A diagram relation is resolved by its data-model id, with the drawing's own size
				// as the target bounds; the relation's display elements are added as they are.
				RelationObject relObj = documentProperties.getRelation( relationIds.getDm(),
						new Rectangle2D.Double( 0, 0, drawingModel.getWidth(), drawingModel.getHeight() ) );
				if( relObj == null ) {
					Util.LOGGER.error( "Unhandled relation data: " + relationIds.getDm() + " layout: " + relationIds.getLo() + " ...." );
				} else {
					content.addAll( relObj.getDisplayElements() );
				}
			} else if( "wps:wsp".equals( o.getDomNode().getNodeName() ) ) {
				// A single wps:wsp shape; no group colour exists, so grpFill on it has no effect.
				SimpleShape sims = parseShapeElement( o, documentProperties, part, drawingModel, null );
				content.add( sims );
			} else if( "wpg:wgp".equals( o.getDomNode().getNodeName() ) ) {
				// get the group shape properties
				XmlCursor oCursor = o.newCursor();
				oCursor.selectPath( "./*" );
				Color groupFillColor = null;
				while( oCursor.toNextSelection() ) {
					XmlObject oS = oCursor.getObject();
					if( "wpg:grpSpPr".equals( oS.getDomNode().getNodeName() ) ) {
						try {
							CTGroupShapeProperties gsp = CTGroupShapeProperties.Factory.parse( oS.toString(),
									new XmlOptions( POIXMLTypeLoader.DEFAULT_XML_OPTIONS ) );
							// The group's solid fill becomes the colour that member shapes with
							// grpFill take over in parseShapeElement.
							groupFillColor = Util.getColorFromSolidFill( gsp.getSolidFill(), documentProperties, null );
							geometricDataGroup = new ObjectSizeAndPosition( gsp.getXfrm() );
						} catch( Throwable ex ) {
							Util.LOGGER.error( ex );
						}
					} else if( "wps:wsp".equals( oS.getDomNode().getNodeName() ) ) {
						SimpleShape sims = parseShapeElement( oS, documentProperties, part, drawingModel, groupFillColor );
						content.add( sims );
					} else if( "wpg:grpSp".equals( oS.getDomNode().getNodeName() ) ) {
						// A nested group is parsed on its own; parseShapeGroup gives null when
						// parsing fails.
						content.add( parseShapeGroup( oS, documentProperties, part, drawingModel ) );
					} else if( "pic:pic".equals( oS.getDomNode().getNodeName() ) ) {
						try {
							// Pictures inside a group are parsed again from their XML text into
							// the typed CTPicture before the common picture path is used.
							CTPicture pic = CTPicture.Factory.parse( oS.toString(), POIXMLTypeLoader.DEFAULT_XML_OPTIONS );
							content.add( createPicture( pic, documentProperties ) );
						} catch( Exception ex ) {
							Util.LOGGER.error( ex );
						}
					} else if( oS.getDomNode().getNodeName().endsWith( ":cNvGrpSpPr" ) ) {
						// no content
					} else {
						oS.selectPath( "./*" );
						oS.selectChildren( PIC );
						Util.LOGGER.error( "Unknown inner content \tclass => " + oS.getClass() +
								"\tclass2 => " + o.getClass() + "\tnodename => " + oS.getDomNode().getNodeName() );
					}
				}
				oCursor.dispose();
			} else if( "wpc:wpc".equals( o.getDomNode().getNodeName() ) ) {
				// A drawing canvas contributes each wps:wsp shape that examineNamespace finds in
				// it, each without a group colour.
				XmlObject[] subObj = NameSpaceHandler.examineNamespace( "wps", "wsp", o );
				for( int i = 0; i < subObj.length; i++ ) {
					SimpleShape sims = parseShapeElement( subObj[i], documentProperties, part, drawingModel, null );
					content.add( sims );
				}
			} else {
				Util.LOGGER.error( "Unknown content \tclass => " + o.getClass() + "\tclass2 => " + o.getClass() +
						"\tnodename => " + o.getDomNode().getNodeName() );
			}
		}

		// The cursor is released here, after every branch, including the one that found no child.
		cursor.dispose();

		// A single element with no group transform becomes the content directly. Otherwise the
		// elements are wrapped in a ShapeGroup whose bounds are the union of the members. Without
		// group data, rotation and both scaling values default to 0 and reflection to NONE.
		if( content.size() == 1 && geometricDataGroup == null ) {
			drawingModel.setContent( content.get( 0 ) );
		} else if( !content.isEmpty() ) {
			double rotation = geometricDataGroup == null ? 0 : geometricDataGroup.getRotation();
			double scaleX = geometricDataGroup == null ? 0 : geometricDataGroup.getScalingX();
			double scaleY = geometricDataGroup == null ? 0 : geometricDataGroup.getScalingY();
			DrawingReflection reflection = geometricDataGroup == null ? DrawingReflection.NONE : geometricDataGroup.getReflection();
			drawingModel.setContent( new ShapeGroup( content, calculateBounds( content ), rotation, scaleX, scaleY, reflection ) );
		} else {
			// No content at all: a red-bordered rectangle of the drawing's size is shown instead.
			// The multi-line path runs in unit coordinates from 0 to 1 and draws both diagonals
			// and the left, top and right edges as a marker for content that could not be
			// rendered.
			SimpleShape sims = new SimpleShape( SimpleShape.ShapeType.rect.name(),
					new Rectangle2D.Double( 0, 0, drawingModel.getWidth(), drawingModel.getHeight() ), 0, 1, 1, DrawingReflection.NONE );

			Path2D.Double shape = new Path2D.Double();
			shape.moveTo( 0, 0 );
			shape.lineTo( 1, 1 );
			shape.lineTo( 1, 0 );
			shape.lineTo( 0, 1 );
			shape.lineTo( 1, 1 );
			shape.moveTo( 1, 0 );
			shape.lineTo( 0, 0 );
			shape.lineTo( 0, 1 );
			sims.addMultiLine( shape );

			sims.getBasicStrokeData().setBorderColor( Color.RED );
			drawingModel.setContent( sims );
		}
		return drawingModel;
	}

	/**
	 * Looks for sizeRelH or sizeRelV, first in the wp namespace and then in wp14; the first
	 * element found is used. A missing pct attribute yields Integer.MIN_VALUE, so it and any value
	 * of 0 or below fall back to the absolute size. For example pctWidth 25000 gives 25.0 percent,
	 * relative to the element's relativeFrom value.
	 */
	private static DimensionDefinition checkForRelativeDimensions( CTAnchor anchor, boolean horizontal, DimensionDefinition absoluteValue ) {
		XmlObject[] relartive = NameSpaceHandler.examineNamespace( "wp", horizontal ? "sizeRelH" : "sizeRelV", anchor );
		// The assignment inside the condition runs the wp14 lookup only when the wp lookup found
		// nothing, and keeps its result for the code below.
		if( relartive.length > 0 || ( relartive = NameSpaceHandler.examineNamespace( "wp14", horizontal ? "sizeRelH" : "sizeRelV", anchor ) ).length > 0 ) {
			int value = Util.getIntValue( (XmlObjectBase)relartive[0], horizontal ? PCTWIDTH : PCTHEIGHT, Integer.MIN_VALUE );
			if( value > 0 ) {
				return new DimensionDefinition( new UnitNumber( value / 1000., UnitNumber.Unit.PERCENTAGE ),
						((XmlAnyTypeImpl)relartive[0].selectAttribute( RELATIVEFROM )).getStringValue(),
						horizontal );
			}
		}
		return absoluteValue;
	}

	/**
	 * Convert ParagraphData with TextFrame into an Drawing.
	 *
	 * @param content   source src
	 * @param textFrame TextFrame
	 * @return drawing
	 */
	public static Drawing convertToDrawing( ParagraphData content, TextFrame textFrame ) {
		// The paragraph that carries frame properties becomes the only content of a text box.
		// Missing position or size values of the frame count as 0, and the anchors take the
		// frame's anchor references and alignments directly, marked as not percentage based.
		List<DocumentElement> sourceModel = new ArrayList<>();
		sourceModel.add( content );
		double x = textFrame.getX() != null ? textFrame.getX().doubleValue() : 0;
		double y = textFrame.getY() != null ? textFrame.getY().doubleValue() : 0;
		Anchor vertAnch = new Anchor( textFrame.getVerticalAnchor(), textFrame.getVerticalAlign(), y, false, true );
		Anchor horzAnch = new Anchor( textFrame.getHorizontalAnchor(), textFrame.getHorizontalAlign(), x, false, false );
		double width = textFrame.getWidth() != null ? textFrame.getWidth().doubleValue() : 0.0;
		double height = textFrame.getHeight() != null ? textFrame.getHeight().doubleValue() : 0.0;
		Drawing draw = new Drawing( new DimensionDefinition( width ), new DimensionDefinition( height ),
				content.getMarkerRenderFont(), vertAnch, horzAnch );
		draw.setTextWrapping( textFrame.getTextWrap() );
		SimpleShape simShape = new SimpleShape( SimpleShape.ShapeType.rect.name(), new Rectangle2D.Double( 0, 0, width, height ) );
		// Auto-fit is enabled on the rectangle so it can be sized from the text, since a frame
		// without a height has 0 here.
		simShape.setAutoFit( true );
		draw.setContent( new TextBoxShape( simShape, sourceModel ) );
		return draw;
	}

	private static Polygon createPolygon( CTWrapPath ctWrapPath ) {
		// Each wrap point is converted with convertEmuToTwips, multiplied by 20.0 and truncated to
		// int; the start point comes first, followed by every lineTo point in order.
		Polygon polygon = new Polygon();
		polygon.addPoint( (int)( Util.convertEmuToTwips( Util.getLong( ctWrapPath.getStart().getX() ) ) * 20.0 ),
				(int)( Util.convertEmuToTwips( Util.getLong( ctWrapPath.getStart().getY() ) ) * 20.0 ) );
		for( CTPoint2D ctPoint2D : ctWrapPath.getLineToList() ) {
			polygon.addPoint( (int)( Util.convertEmuToTwips( Util.getLong( ctPoint2D.getX() ) ) * 20.0 ),
					(int)( Util.convertEmuToTwips( Util.getLong( ctPoint2D.getY() ) ) * 20.0 ) );
		}
		// Fewer than three points cannot enclose an area, so null is returned and the caller sets
		// no polygon.
		return polygon.npoints >= 3 ? polygon : null;
	}

	private static PictureElement createPicture( CTPicture pic, DocumentProperties documentProperties ) {
		// The image key joins the embed relationship id and the current part name with "_", which
		// keeps equal relationship ids from different document parts apart. The same key form is
		// used for blip fills and VML images further down.
		String referenceId = pic.getBlipFill().getBlip().getEmbed() + "_" + documentProperties.getCurrentPartName();
		CTShapeProperties sp = pic.getSpPr();
		CTTransform2D bounds = sp.getXfrm();
		// Bounds, rotation, scaling and reflection all come from the picture's xfrm.
		ObjectSizeAndPosition objectSizeAndPosition = new ObjectSizeAndPosition( bounds );
		CTBlipFillProperties blip = pic.getBlipFill();
		PictureElement picture = new PictureElement( objectSizeAndPosition.getBounds(),
				objectSizeAndPosition.getRotation(), objectSizeAndPosition.getScalingX(), objectSizeAndPosition.getScalingY(),
				referenceId, blip, objectSizeAndPosition.getReflection() );
		// A picture outline is applied only when the shape properties contain an ln element.
		if( sp.isSetLn() ) {
			updateBasicStrokeDataWithInfoFromProperties( picture.getBasicStrokeData(), sp.getLn(), documentProperties );
		}
		return picture;
	}

	/**
	 * Read border information from CTLineProperties
	 *
	 * @param data        BasicStrokeData
	 * @param lnProp      CTLineProperties
	 * @param documentProperties DocumentProperties
	 */
	private static void updateBasicStrokeDataWithInfoFromProperties( BasicStrokeData data, CTLineProperties lnProp,
	                                                                 DocumentProperties documentProperties ) {
		// Only the three known cap values change the stroke; a missing cap leaves the
		// BasicStrokeData default.
		STLineCap.Enum cap = lnProp.getCap();
		if( STLineCap.SQ.equals( cap ) ) {
			data.setLineCap( BasicStroke.CAP_SQUARE );
		} else if( STLineCap.RND.equals( cap ) ) {
			data.setLineCap( BasicStroke.CAP_ROUND );
		} else if( STLineCap.FLAT.equals( cap ) ) {
			data.setLineCap( BasicStroke.CAP_BUTT );
		}
		// A round join takes precedence over bevel; with neither set, the existing join setting
		// stays.
		if( lnProp.getRound() != null ) {
			data.setLineJoin( BasicStroke.JOIN_ROUND );
		} else if( lnProp.getBevel() != null ) {
			data.setLineJoin( BasicStroke.JOIN_BEVEL );
		}

		// The width set here is the raw EMU value. Unless the line has noFill it is replaced below
		// by the value divided by EMU_PER_DXA.
		if( lnProp.isSetW() ) {
			data.setBorderLineWidth( lnProp.getW() );
		}
		if( lnProp.isSetNoFill() ) {
			// A noFill outline disables border painting, and colour, compound style and dash are
			// then not read.
			data.setPaintBorders( false );
		} else {
			// The border colour comes from the solid fill of the line; without solidFill, null is
			// handed to getColorFromSolidFill.
			data.setBorderColor( Util.getColorFromSolidFill( lnProp.getSolidFill(), documentProperties, null ) );
			double emuWidth = lnProp.getW();
			if( emuWidth == 0 ) {
				//default is 0.5pt -> 6350 EMU
				emuWidth = 6350;
			}
			// The compound type, for example a double line, is passed on as its schema string.
			if( lnProp.isSetCmpd() ) {
				data.setMultiLineStyle( lnProp.getCmpd().toString() );
			}
			// EMU_PER_DXA is 635, so the 6350 EMU default gives 10 and a 1 pt line of 12700 EMU
			// gives 20.
			data.setBorderLineWidth( emuWidth / Units.EMU_PER_DXA );
			CTPresetLineDashProperties pldp = lnProp.getPrstDash();
			// The preset dash name, such as dash or sysDot, selects the LineStyle; without
			// prstDash the lookup is made with an empty name.
			String style = pldp != null ? pldp.getVal().toString() : "";
			data.setLineStyle( LineStyle.getStyle( style ) );
		}
	}

	/**
	 * Returns the typed positionV or, when the typed getter finds none, the first raw wp:positionV
	 * parsed again. It is null when there is neither or when parsing fails, and the failure is
	 * logged.
	 */
	private static CTPosV readCTPosV( CTAnchor anchor ) {
		CTPosV verticalPos = anchor.getPositionV();
		if( verticalPos == null ) {
			XmlObject[] posV = NameSpaceHandler.examineNamespace( "wp", "positionV", anchor );
			if( posV.length > 0 ) {
				try {
					verticalPos = CTPosV.Factory.parse( posV[0].toString(),
							new XmlOptions( POIXMLTypeLoader.DEFAULT_XML_OPTIONS ) );
				} catch( XmlException xe ) {
					Util.LOGGER.error( xe );
				}
			}
		}
		return verticalPos;
	}

	/**
	 * The horizontal counterpart of readCTPosV: typed positionH first, then a raw wp:positionH
	 * parsed again, and null when absent or unparsable.
	 */
	private static CTPosH readCTPosH( CTAnchor anchor ) {
		CTPosH horizontalPos = anchor.getPositionH();
		if( horizontalPos == null ) {
			XmlObject[] posH = NameSpaceHandler.examineNamespace( "wp", "positionH", anchor );

			if( posH.length > 0 ) {
				try {
					return CTPosH.Factory.parse( posH[0].toString(),
							new XmlOptions( POIXMLTypeLoader.DEFAULT_XML_OPTIONS ) );
				} catch( XmlException xe ) {
					Util.LOGGER.error( xe );
					return null;
				}
			}
			return null;
		} else {
			return horizontalPos;
		}
	}

	/**
	 * An absolute posOffset wins: it is converted with convertEmuToTwips and the alignment is
	 * forced to absolute. Otherwise a wp14 pctPosHOffset, if present, is taken unchanged as a
	 * percentage offset. Without either, x stays 0 and a missing align falls back to left.
	 */
	private static Anchor handleHorizontalSettings( CTPosH horizontalPos ) {
		boolean percebtage = false;

		int x = 0;
		Object allignH = horizontalPos.getAlign();
		if( horizontalPos.isSetPosOffset() ) {
			x = (int)Util.convertEmuToTwips( horizontalPos.getPosOffset() );
			allignH = Anchor.Align.absolute.toString();
		} else {
			int value = Util.getIntValue( (XmlObjectBase)horizontalPos, PCTPOSHOFFSET, Integer.MIN_VALUE );
			if( value > Integer.MIN_VALUE ) {
				percebtage = true;
				x = value;
			}
		}

		// relativeFrom must be present, since toString is called on it without a null check. The
		// last argument false marks the anchor as horizontal.
		return new Anchor( horizontalPos.getRelativeFrom().toString(), allignH == null ? Anchor.Align.left.toString() : allignH.toString(),
				x, percebtage, false );
	}

	/**
	 * The vertical counterpart of handleHorizontalSettings. posOffset wins and forces absolute
	 * alignment, pctPosVOffset gives a percentage offset, and a missing align falls back to top;
	 * the last argument true marks the anchor as vertical.
	 */
	private static Anchor handleVerticalSettings( CTPosV verticalPos ) {
		boolean percebtage = false;
		Object allignV = verticalPos.getAlign();
		int y = 0;
		if( verticalPos.isSetPosOffset() ) {
			y = (int)Util.convertEmuToTwips( verticalPos.getPosOffset() );
			allignV = Anchor.Align.absolute.toString();
		} else {
			int value = Util.getIntValue( (XmlObjectBase)verticalPos, PCTPOSVOFFSET, Integer.MIN_VALUE );
			if( value > Integer.MIN_VALUE ) {
				percebtage = true;
				y = value;
			}
		}

		return new Anchor( verticalPos.getRelativeFrom().toString(), allignV == null ? Anchor.Align.top.toString() : allignV.toString(),
				y, percebtage, true );
	}

	/**
	 * Create a ShapeGroup
	 *
	 * @param shapeGroupContent WPG
	 * @param docProps           DocumentProperties
	 * @param part              Body
	 * @param parent            Drawing
	 * @return ShapeGroup
	 */
	private static ShapeGroup parseShapeGroup( XmlObject shapeGroupContent, DocumentProperties docProps, IBody part,
	                                           Drawing parent ) {
		try {
			// Reads the first wpg:grpSpPr for the group transform and collects every wps:wsp found
			// as a SimpleShape while tracking the extent of their positions and bounds. A missing
			// grpSpPr or any other failure is caught, logged and returns null.
			ArrayList<DrawingElement> elements = new ArrayList<>();
			XmlObject[] internalShapeProperties = NameSpaceHandler.examineNamespace( "wpg", "grpSpPr", shapeGroupContent );
			CTGroupShapeProperties spInner = CTGroupShapeProperties.Factory.parse( internalShapeProperties[0].toString(),
					new XmlOptions( POIXMLTypeLoader.DEFAULT_XML_OPTIONS ) );
			ObjectSizeAndPosition geometricData = new ObjectSizeAndPosition( spInner.getXfrm() );
			// The child offset chOff; a negative x widens the stored group size by its magnitude
			// and resets the child x to 0. For example chOff x -500 adds 500 to the width.
			Point2D relativePunkt = geometricData.getChPosition();
			double off = relativePunkt != null ? relativePunkt.getX() : 0.;
			XmlObject[] internalShapeObj = NameSpaceHandler.examineNamespace( "wps", "wsp", shapeGroupContent );
			// Minima start at Double.MAX_VALUE and maxima at 0, and both the near and far edge of
			// each shape are compared, so the rectangle is built from the smallest and largest
			// coordinates seen.
			double minX = Double.MAX_VALUE;
			double maxX = 0;
			double minY = Double.MAX_VALUE;
			double maxY = 0;
			for( int i = 0; i < internalShapeObj.length; i++ ) {
				SimpleShape shape = parseShapeElement( internalShapeObj[i], docProps, part, parent, null );

				minX = Math.min( minX, shape.getPosition().getX() );
				minX = Math.min( minX, shape.getPosition().getX() + shape.getBoundsShape().getBounds2D().getWidth() );

				maxX = Math.max( maxX, shape.getPosition().getX() );
				maxX = Math.max( maxX, shape.getPosition().getX() + shape.getBoundsShape().getBounds2D().getWidth() );

				minY = Math.min( minY, shape.getPosition().getY() );
				minY = Math.min( minY, shape.getPosition().getY() + shape.getBoundsShape().getBounds2D().getHeight() );

				maxY = Math.max( maxY, shape.getPosition().getY() );
				maxY = Math.max( maxY, shape.getPosition().getY() + shape.getBoundsShape().getBounds2D().getHeight() );
				elements.add( shape );
			}

			if( off < 0 ) {
				geometricData.getSize().width -= (int)off;
				relativePunkt.setLocation( 0, relativePunkt.getY() );
			}
			return new ShapeGroup( elements, new Rectangle2D.Double( minX, minY, maxX - minX, maxY - minY ), geometricData.getRotation(),
					geometricData.getScalingX(), geometricData.getScalingY(), geometricData.getReflection() );
		} catch( Throwable th ) {
			Util.LOGGER.error( th );
			return null;
		}
	}

	/**
	 * Create a Simple Sape from a CTShapeProperties
	 *
	 * @param shapeProps        CTShapeProperties
	 * @param documentProperties DocumentProperties
	 * @return SimpleShape
	 */
	private static SimpleShape createShapeFromProperties( CTShapeProperties shapeProps, DocumentProperties documentProperties ) {
		// The shape type is the preset name with its adjust guides stored as name to formula, for
		// example "adj" to "val 50000". A custom geometry becomes type multiline, with each path
		// normalised to the range 0 to 1. The shape properties must contain xfrm, because the
		// SimpleShape below is built from its bounds.
		CTTransform2D transform = shapeProps.getXfrm();
		ObjectSizeAndPosition geometricData = null;
		String type = "";
		HashMap<String, String> params = new HashMap<>();
		List<Path2D.Double> shapes = new ArrayList<>();
		if( transform != null ) {
			geometricData = new ObjectSizeAndPosition( transform );
		}

		if( shapeProps.isSetPrstGeom() ) {
			CTPresetGeometry2D geoStyle = shapeProps.getPrstGeom();
			type = geoStyle.xgetPrst().getStringValue();
			List<CTGeomGuide> geomList = geoStyle.getAvLst().getGdList();
			if( geomList.size() > 0 ) {
				for( CTGeomGuide gg : geomList ) {
					params.put( gg.getName(), gg.getFmla() );
				}
			}
		} else if( shapeProps.isSetCustGeom() ) {
			type = SimpleShape.ShapeType.multiline.name();
			CTCustomGeometry2D customGeo = shapeProps.getCustGeom();
			CTPath2DList pathLists = customGeo.getPathLst();
			List<CTPath2D> paths = pathLists.getPathList();
			for( CTPath2D path : paths ) {
				// Path coordinates are relative to the path's w and h, or to the xfrm extent when
				// those are not set. For example w 21600 and a moveTo x of 10800 give 0.5.
				long x = path.isSetW() ? path.getW() : transform.getExt().getCx();
				long y = path.isSetH() ? path.getH() : transform.getExt().getCy();
				Path2D.Double shape = new Path2D.Double();
				XmlCursor cursor = path.newCursor();
				cursor.selectPath( "./*" );
				while( cursor.toNextSelection() ) {
					XmlObject o = cursor.getObject();
					if( o instanceof CTPath2DMoveTo ) {
						Point2D movePt = convertPoint( ( (CTPath2DMoveTo)o ).getPt(), x, y );
						shape.moveTo( movePt.getX(), movePt.getY() );
					} else if( o instanceof CTPath2DCubicBezierTo ) {
						List<CTAdjPoint2D> pointList = ( (CTPath2DCubicBezierTo)o ).getPtList();
						// A cubic Bézier needs exactly three points, two control points and the
						// end point; any other count is logged and the segment is skipped.
						if( pointList.size() == 3 ) {
							Point2D[] points = new Point2D[3];
							for( int i = 0; i < points.length; i++ ) {
								points[i] = convertPoint( pointList.get( i ), x, y );
							}
							shape.curveTo( points[0].getX(), points[0].getY(), points[1].getX(), points[1].getY(), points[2].getX(),
									points[2].getY() );
						} else {
							Util.LOGGER.error(
									"To few or much points for a CubicCurve2D. It was " + pointList.size() + " points available" );
						}
					} else if( o instanceof CTPath2DCloseImpl ) {
						shape.closePath();
					} else if( o instanceof CTPath2DLineToImpl ) {
						CTAdjPoint2D pointRaw = ( (CTPath2DLineToImpl)o ).getPt();
						Point2D point = convertPoint( pointRaw, x, y );
						shape.lineTo( point.getX(), point.getY() );
					} else if( o instanceof CTPath2DArcTo ) {
						CTPath2DArcTo arcTo = (CTPath2DArcTo)o;
						// DrawingML angles are in 60000ths of a degree and run clockwise, while
						// Arc2D runs counterclockwise, so the sweep is negated and the start is
						// subtracted from 360. For example stAng 5400000 gives a start of 270 and
						// swAng 5400000 an extent of -90.
						float oeffnungsWinkel = -( (Number)arcTo.getSwAng() ).floatValue() / 60000;
						float startWinkel = 360f - ( (Number)arcTo.getStAng() ).floatValue() / 60000;

						// The radii are doubled to get the ellipse frame and divided by the path
						// size, so they match the normalised path coordinates.
						double rectwidth = ( (Number)arcTo.getWR() ).doubleValue() * 2. / x;
						double rectheight = ( (Number)arcTo.getHR() ).doubleValue() * 2. / y;
						Arc2D.Double arc = new Arc2D.Double( 0, 0, rectwidth, rectheight, startWinkel, oeffnungsWinkel, Arc2D.OPEN );
						// the arc goes on from the current point
						Point2D current = shape.getCurrentPoint();
						// The arc is shifted so that its start point lies on the path's current
						// point, and append with connect true then joins it to the path. Without a
						// current point the arc stays in its frame at the origin.
						if( current != null ) {
							arc.x += current.getX() - arc.getStartPoint().getX();
							arc.y += current.getY() - arc.getStartPoint().getY();
						}
						shape.append( arc, true );
					} else {
						Util.LOGGER.error( "Unknown path object: " + o.getClass().getName() );
					}
				}
				cursor.dispose();
				shapes.add( shape );
			}
		}

		// Bounds, rotation, scaling and reflection come from the xfrm; every custom path is added
		// as a multi-line of the shape.
		SimpleShape simShape = new SimpleShape( type, geometricData.getBounds(), geometricData.getRotation(),
				geometricData.getScalingX(), geometricData.getScalingY(), geometricData.getReflection() );
		for( Path2D.Double shape : shapes ) {
			simShape.addMultiLine( shape );
		}

		// noFill is recorded first. The background colour is read from solidFill only while the
		// shape still reports that it needs a background, and a missing solidFill passes null on.
		simShape.setNoFill( shapeProps.isSetNoFill() );
		if( simShape.needsBackground() ) {
			simShape.setBgColor( Util.getColorFromSolidFill( shapeProps.getSolidFill(), documentProperties, null ) );
		}

		if( shapeProps.isSetLn() ) {
			CTLineProperties lnProp = shapeProps.getLn();
			updateBasicStrokeDataWithInfoFromProperties( simShape.getBasicStrokeData(), lnProp, documentProperties );
			// line ends are only evaluated for straight connectors
			if( "straightConnector1".equals( type ) ) {
				handleLineEnds( lnProp.getHeadEnd(), params, "head_" );
				handleLineEnds( lnProp.getTailEnd(), params, "tail_" );
			}
		}

		if( shapeProps.isSetGradFill() ) {
			CTGradientFillProperties gradFill = shapeProps.getGradFill();
			CTLinearShadeProperties lsp = gradFill.getLin();
			// Only linear gradients are converted; other gradient kinds leave the shape without a
			// gradient. The angle is turned into degrees by dividing by 60000.
			if( lsp != null ) {
				GradientData grDa = new GradientData( lsp.getAng() / 60000f, lsp.getScaled() );
				List<CTGradientStop> gratientParts = gradFill.getGsLst().getGsList();
				for( CTGradientStop gratientStop : gratientParts ) {
					// Stop positions are in thousandths of a percent, so dividing by 100000 gives
					// 0 to 1; pos 50000 becomes 0.5.
					grDa.addGradientStop(
							Util.getColorFrom( gratientStop.getSchemeClr(), gratientStop.getSrgbClr(), gratientStop.getPrstClr(),
									documentProperties, null ), Util.getFloat( gratientStop.getPos() ) / 100000 );
				}
				simShape.setGradient( grDa );
			}
		}

		if( shapeProps.isSetBlipFill() ) {
			CTBlipFillProperties blipFill = shapeProps.getBlipFill();
			// A picture fill uses the same relationship-id and part-name key as createPicture.
			String refID = blipFill.getBlip().getEmbed() + "_" + documentProperties.getCurrentPartName();
			PictureFillData.TileData tileData = null;
			if( blipFill.isSetTile() ) {
				CTTileInfoProperties tile = blipFill.getTile();
				// values may carry a trailing percent sign
				Function<Object, Double> parseValue = value -> {
					String val = String.valueOf( value );
					if( val.endsWith( "%" ) ) {
						return Double.valueOf( val.substring( 0, val.length() - 1 ) );
					}
					return Double.valueOf( val );
				};
				try {
					// The tile offsets are EMU divided by EMU_PER_DXA, and the scale values are
					// thousandths of a percent divided by 1000, so sx 100000 becomes 100. A value
					// that cannot be parsed is logged, tileData stays null and the picture fill is
					// still set without tiling.
					double tx = parseValue.apply( tile.getTx() ) / Units.EMU_PER_DXA;
					double ty = parseValue.apply( tile.getTy() ) / Units.EMU_PER_DXA;
					double sx = parseValue.apply( tile.getSx() ) / 1000;
					double sy = parseValue.apply( tile.getSy() ) / 1000;
					tileData = new PictureFillData.TileData( tx, ty, sx, sy );
				} catch( Exception ex ) {
					Util.LOGGER.error( ex );
				}
			}
			PictureFillData pictureFillData = new PictureFillData( refID, tileData );
			simShape.setPictureFillData( pictureFillData );
		}

		// The parameters are attached last, so the line-end keys added above are included.
		simShape.setGeometricParameters( params );

		return simShape;
	}

	/**
	 * Writes type, w and len entries with the given prefix, for example head_type, head_w and
	 * head_len. A null element adds nothing; a missing type gives "none" without width or length
	 * entries, and a missing width or length gives "med".
	 */
	private static void handleLineEnds( CTLineEndProperties lep, HashMap<String, String> params, String type ) {
		if( lep != null ) {
			STLineEndType.Enum let = lep.getType();
			if( let == null ) {
				params.put( type + "type", "none" );
			} else {
				params.put( type + "type", let.toString() );
				STLineEndWidth.Enum w = lep.getW();
				params.put( type + "w", w != null ? w.toString() : "med" );
				STLineEndLength.Enum len = lep.getLen();
				params.put( type + "len", len != null ? len.toString() : "med" );
			}
		}
	}

	/**
	 * Applies the theme style references. fillRef colours the background only while the shape
	 * still needs one, and lnRef colours the border only when none was set and the stroke asks for
	 * a colour. The fontRef colour is returned as the default text colour, or null without a
	 * fontRef.
	 */
	private static Color handleShapeStyle( SimpleShape simShape, CTShapeStyle style, DocumentProperties documentProperties ) {
		if( simShape.needsBackground() ) {
			CTStyleMatrixReference fillRef = style.getFillRef();
			if( fillRef != null ) {
				Color col = Util.getColorFrom( fillRef.getSchemeClr(), fillRef.getSrgbClr(), fillRef.getPrstClr(), documentProperties, null );
				simShape.setBgColor( col );
			}
		}
		BasicStrokeData basicStrokeData = simShape.getBasicStrokeData();
		if( basicStrokeData.getBorderColor() == null && basicStrokeData.needsBorderColor() ) {
			CTStyleMatrixReference colorRef = style.getLnRef();
			if( colorRef != null ) {
				Color col = Util.getColorFrom( colorRef.getSchemeClr(), colorRef.getSrgbClr(), colorRef.getPrstClr(), documentProperties,
						null );
				basicStrokeData.setBorderColor( col );
			}
		}

		CTFontReference fontRef = style.getFontRef();
		if( fontRef != null ) {
			return Util.getColorFrom( fontRef.getSchemeClr(), fontRef.getSrgbClr(), fontRef.getPrstClr(), documentProperties, null );
		}
		return null;
	}

	//Helper method to parse and create a ShapeElement from XMLObjects
	private static SimpleShape parseShapeElement( XmlObject wsp, DocumentProperties documentProperties, IBody part, DrawingElement parent,
	                                              Color groupColor ) {
		// Returns null when the shape has no wps:spPr. Otherwise the properties, the group colour,
		// the body properties, the style references and the text box are applied in that order.
		// The style is read before the text box, because its font colour becomes the default
		// colour for runs without one.
		SimpleShape simShape = null;
		XmlObject[] shapePropertiesObj = NameSpaceHandler.examineNamespace( "wps", "spPr", wsp );
		try {
			if( shapePropertiesObj.length > 0 ) {
				CTShapeProperties sp = CTShapeProperties.Factory.parse( shapePropertiesObj[0].toString(),
						new XmlOptions( POIXMLTypeLoader.DEFAULT_XML_OPTIONS ) );
				simShape = createShapeFromProperties( sp, documentProperties );
				// grpFill takes the group's solid fill colour over, and only when the group
				// provided one.
				if( sp.isSetGrpFill() && groupColor != null ) {
					simShape.setBgColor( groupColor );
				}
				XmlObject[] bodyprObj = NameSpaceHandler.examineNamespace( "wps", "bodyPr", wsp );
				if( bodyprObj.length > 0 ) {
					CTTextBodyProperties bodypr = CTTextBodyProperties.Factory.parse( bodyprObj[0].toString(),
							new XmlOptions( POIXMLTypeLoader.DEFAULT_XML_OPTIONS ) );
					simShape.setContentProperties( new ShapeBodyProperties( bodypr ) );
					// spAutoFit in the body properties turns on auto-fit for the shape.
					simShape.setAutoFit( bodypr.isSetSpAutoFit() );
				}
				Color defaultFontColor = null;
				XmlObject[] styleObj = NameSpaceHandler.examineNamespace( "wps", "style", wsp );
				if( styleObj.length > 0 ) {
					defaultFontColor = handleShapeStyle( simShape,
							CTShapeStyle.Factory.parse( styleObj[0].toString(),
									new XmlOptions( POIXMLTypeLoader.DEFAULT_XML_OPTIONS ) ),
							documentProperties );
				}
				XmlObject[] txbxObj = NameSpaceHandler.examineNamespace( "wps", "txbx", wsp );
				if( txbxObj.length > 0 ) {
					CTTextbox tbp = CTTextbox.Factory.parse( txbxObj[0].toString(),
							new XmlOptions( POIXMLTypeLoader.DEFAULT_XML_OPTIONS ) );
					// With text, the shape is replaced by a TextBoxShape wrapping it, so the
					// wrapping and background settings below go onto the wrapper.
					simShape = handleTextboxData( tbp, simShape, documentProperties, defaultFontColor, part );
				}
				// Wrapping mode, wrapping side and the behind-text flag are copied from the
				// enclosing drawing.
				simShape.setTextWrapping( parent.getTextWrapping() );
				simShape.setTextWrappingSide( parent.getTextWrappingSide() );
				simShape.setBackground( parent.isBackground() );
			}
		} catch( XmlException ex ) {
			// A parse failure is logged; the shape built up to that point, or null if it was never
			// created, is returned.
			Util.LOGGER.error( ex );
		}
		return simShape;
	}

	/**
	 * Create a SimpleShape from a CTShapeProperties, CTShapeStyle and CTTextbody
	 *
	 * @param shapeProps CTShapeProperties
	 * @param style      CTShapeStyle
	 * @param txtbody    CTTextbody
	 * @param docProps    DocumentProperties
	 * @return SimpleShape
	 */
	public static SimpleShape createSimpleShape( CTShapeProperties shapeProps, CTShapeStyle style, CTTextBody txtbody,
	                                             DocumentProperties docProps ) {
		// Each DrawingML paragraph with at least one run becomes a ParagraphData; paragraphs
		// without runs are dropped. Run properties are resolved against the standard style font,
		// and a run without its own colour takes the fontRef colour.
		SimpleShape simShape = createShapeFromProperties( shapeProps, docProps );
		Color defaultFontColor = handleShapeStyle( simShape, style, docProps );
		if( txtbody != null ) {
			List<CTTextParagraph> paragraphList = txtbody.getPList();
			ArrayList<DocumentElement> textContent = new ArrayList<>();
			for( CTTextParagraph paragraph : paragraphList ) {
				if( paragraph.getRList().size() > 0 ) {
					ParagraphData pa = new ParagraphData();
					XmlCursor cursor = paragraph.newCursor();
					cursor.selectPath( "./*" );
					CTTextParagraphProperties tpp = null;
					double maxHeight = 0d;
					while( cursor.toNextSelection() ) {
						XmlObject o = cursor.getObject();
						if( o instanceof CTTextParagraphProperties ) {
							tpp = (CTTextParagraphProperties)o;
						} else if( o instanceof CTRegularTextRun ) {
							// This will get the document style properties
							CTRegularTextRun rtr = (CTRegularTextRun)o;
							String text = rtr.getT();
							RunRenderInformations rri = RunRenderInformations.getRenderInformations( rtr.getRPr(), null, docProps,
									docProps.getStandardStyleFont().getTextRenderInformations() );
							Color fontColor = rri.getFontColor() != null ? rri.getFontColor() : defaultFontColor;
							RenderFont renderFont = rri.createFont( docProps );
							pa.addElement( new TextRowElement( text, renderFont, fontColor,
									rri.getFontBackgroundColor() ) );
							// The tallest row height of the paragraph's fonts is used as the base
							// for its spacing.
							maxHeight = Math.max( maxHeight, docProps.getLayouter( renderFont ).getFontDimensions().getRowHeight() );
						}
					}
					cursor.dispose();
					// Paragraph properties and a positive row height together build the spacing;
					// otherwise the document default spacing is used.
					Spacing spacing = tpp != null && maxHeight > 0 ? new Spacing( tpp, maxHeight ) : docProps.getDefaultSpacing();
					pa.setSpacing( spacing );
					// Alignment defaults to center both without paragraph properties and without
					// an algn value.
					Object align = tpp != null ? tpp.getAlgn() : "center";
					pa.setHorizontalAlign( align != null ? align.toString() : "center" );
					textContent.add( pa );
				}
			}
			// Only when some paragraph was kept is the shape wrapped in a TextBoxShape with the
			// text body's properties; otherwise the plain shape is returned.
			if( textContent.size() > 0 ) {
				simShape = new TextBoxShape( simShape, textContent );
				simShape.setContentProperties( new ShapeBodyProperties( txtbody.getBodyPr() ) );
			}
		}
		return simShape;
	}

	/**
	 * Divides the raw path coordinates by the path size to get fractions; x 5400 in a 21600-wide
	 * path gives 0.25.
	 */
	private static Point2D convertPoint( CTAdjPoint2D point, long width, long height ) {
		Object xEmu = point.getX();
		Object yEmu = point.getY();
		float xPos = calcPercentage( xEmu, width );
		float yPos = calcPercentage( yEmu, height );
		return new Point2D.Double( xPos, yPos );
	}

	private static float calcPercentage( Object value, float base ) {
		// A coordinate that is not a Number, such as a guide name, counts as 0. The value is
		// truncated to long and divided as a float.
		float calc = value instanceof Number ? ( (Number)value ).longValue() : 0;
		return calc / base;
	}

	/**
	 * create a star shape with an x-edge.
	 *
	 * @param edgePoint the number of the edges
	 * @param x         the horizontal location of the image to transform
	 * @param y         the vertical location of the image to transform
	 * @param width     the width of the image to return
	 * @param height    the height of the image to return
	 * @param geometricParameters HashMap
	 * @return Shape
	 */
	public static Shape createStar( int edgePoint, double x, double y, double width, double height,
			HashMap<String, String> geometricParameters ) {
		// tipFactor is the ratio of the inner points' distance from the centre to that of the
		// outer points. The table gives it per point count, with 0.75 for every other count. An
		// adj parameter overrides it as the value divided by 50000, and a value that is not an
		// integer makes parseInt throw.
		double tipFactor = 0.75;
		//look up the factor between top edge (1&3) and lower edge point(2)
		switch( edgePoint ) {
			case 4:
				tipFactor = 0.252;
				break;
			case 5:
				tipFactor = 0.386;
				break;
			case 6:
				tipFactor = 0.572;
				break;
			case 7:
				tipFactor = 0.692;
				break;
			case 8:
				tipFactor = 0.746;
				break;
			case 10:
				tipFactor = 0.852;
				break;
		}
		if( geometricParameters != null && geometricParameters.get( "adj" ) != null ) {
			String val = geometricParameters.get( "adj" );
			if( val.startsWith( "val " ) ) {
				val = val.substring( 4 );
			}
			int value = Integer.parseInt( val );
			tipFactor = (double)value / 50000.;
		}
		// Twice as many points as star tips are placed on a circle around the origin; every odd
		// index is an inner point.
		List<Point2D.Double> points = getEdgePointsForNEdge( edgePoint * 2, width, height, 0, false );
		// Scaling about the origin, which is the circle's centre, pulls the inner points inward. A
		// factor of 1 or more leaves them on the circle.
		if( tipFactor < 1 ) {
			//move the lower edge points to the center.
			for( int i = 1; i < points.size(); i += 2 ) {
				Point2D.Double point = points.get( i );
				AffineTransform affineTransform = new AffineTransform( tipFactor, 0, 0, tipFactor, 0, 0 );
				Point2D.Double scaledPoint = (Point2D.Double)affineTransform.transform( point, null );
				points.set( i, scaledPoint );
			}
		}
		// The points are then stretched to the target width and height, centred in it, and moved
		// by x and y.
		points = toFitShapeToBounds( points, width, height );

		points = movePoints( points, x, y );
		return createShape( points );
	}

	private static Point2D.Double getPoint( HashMap<String, String> geometricParameters, double shapeWidth, double shapeHeight,
			String name ) {
		// The values are fractions of the shape size stored under name plus "x" and name plus "y".
		// With startPx 0.5 and a width of 200 the x coordinate is 100. null is returned only when
		// the x key is missing; a present x without a y makes parseDouble fail.
		String xVal = geometricParameters.get( name + "x" );
		if( xVal != null ) {
			double x = Double.parseDouble( xVal ) * shapeWidth;
			double y = Double.parseDouble( geometricParameters.get( name + "y" ) ) * shapeHeight;
			return new Point2D.Double( x, y );
		}
		return null;
	}

	/**
	 * Connector between two Shapes
	 *
	 * @param x                   the horizontal location of the shape to transform
	 * @param y                   the vertical location of the shape to transform
	 * @param shapeWidth          the width of the shape canvas
	 * @param shapeHeight         the height of the shape canvas
	 * @param geometricParameters HashMap
	 * @return Shape
	 */
	public static Shape straightConnector( double x, double y, double shapeWidth, double shapeHeight,
			HashMap<String, String> geometricParameters ) {
		//points in % of the shape bounds
		Point2D.Double startP = getPoint( geometricParameters, shapeWidth, shapeHeight, "startP" );
		// startP and endP must both be present in the parameters, since their coordinates are used
		// without a null check.
		Point2D.Double endP = getPoint( geometricParameters, shapeWidth, shapeHeight, "endP" );
		Path2D path = new Path2D.Double();

		path.moveTo( x + startP.getX(), y + startP.getY() );

		// Arrow head
		Point2D.Double headP = getPoint( geometricParameters, shapeWidth, shapeHeight, "headAP" );
		// An arrow head is drawn as a line out to headAP, across to headBP and back to the start,
		// before the shaft runs to the end point. headBP must exist whenever headAP does.
		if( headP != null ) {
			path.lineTo( x + headP.getX(), y + headP.getY() );
			headP = getPoint( geometricParameters, shapeWidth, shapeHeight, "headBP" );
			path.lineTo( x + headP.getX(), y + headP.getY() );

			path.lineTo( x + startP.getX(), y + startP.getY() );
		}
		path.lineTo( x + endP.getX(), y + endP.getY() );
		// Arrow tail
		Point2D.Double tailP = getPoint( geometricParameters, shapeWidth, shapeHeight, "tailAP" );
		// The tail arrow repeats this at the end point with tailAP and tailBP; tailBP must exist
		// whenever tailAP does.
		if( tailP != null ) {
			path.lineTo( x + tailP.getX(), y + tailP.getY() );
			tailP = getPoint( geometricParameters, shapeWidth, shapeHeight, "tailBP" );
			path.lineTo( x + tailP.getX(), y + tailP.getY() );

			path.lineTo( x + endP.getX(), y + endP.getY() );
		}

		//move the pointer to the end for a possibly additional arrow
		path.moveTo( shapeWidth, shapeHeight );
		return path;
	}

	/**
	 * create a triangle
	 *
	 * @param x           the horizontal location of the shape to transform
	 * @param y           the vertical location of the shape to transform
	 * @param shapeWidth  the width of the shape canvas
	 * @param shapeHeight the height of the shape canvas
	 * @param geometricParameters HashMap
	 * @return Shape
	 */
	public static Shape triangle( double x, double y, double shapeWidth, double shapeHeight,
			HashMap<String, String> geometricParameters ) {
		//0-1 = 0-100%
		float tipFactor = getPercentage( geometricParameters == null ? "50000" : geometricParameters.getOrDefault( "adj", "50000" ) );
		// Without an adj value the factor is 0.5 and the apex is centred, as with "val 50000".
		double xTop = tipFactor * shapeWidth;

		Path2D path = new Path2D.Double();
		path.moveTo( x + xTop, y );
		path.lineTo( x + shapeWidth, y + shapeHeight );
		path.lineTo( x, y + shapeHeight );
		path.lineTo( x + xTop, y );
		path.closePath();
		return path;
	}

	/**
	 * create a right triangle
	 *
	 * @param x           the horizontal location of the shape to transform
	 * @param y           the vertical location of the shape to transform
	 * @param shapeWidth  the width of the shape canvas
	 * @param shapeHeight the height of the shape canvas
	 * @return Shape
	 */
	public static Shape rightTriangle( double x, double y, double shapeWidth, double shapeHeight ) {
		// The right angle is at the bottom-left corner, and the hypotenuse runs from the top-left
		// to the bottom-right.
		Path2D path = new Path2D.Double();
		path.moveTo( x, y );
		path.lineTo( x + shapeWidth, y + shapeHeight );
		path.lineTo( x, y + shapeHeight );
		path.lineTo( x, y );
		path.closePath();
		return path;
	}

	/**
	 * create a right arrow
	 *
	 * @param x                   the horizontal location of the shape to transform
	 * @param y                   the vertical location of the shape to transform
	 * @param shapeWidth          the width of the shape canvas
	 * @param shapeHeight         the height of the shape canvas
	 * @param geometricParameters HashMap
	 * @return Shape
	 */
	public static Shape rightArrow( double x, double y, double shapeWidth, double shapeHeight,
			HashMap<String, String> geometricParameters ) {
		Path2D path = new Path2D.Double();
		//0-1 = 0-100%
		if( geometricParameters == null ) {
			geometricParameters = new HashMap<>();
			geometricParameters.put( "adj1", "50000" );
			geometricParameters.put( "adj2", "50000" );
		}
		// The defaults also apply to a map without adj1 or adj2.
		float shaftFactor = getPercentage( geometricParameters.getOrDefault( "adj1", "50000" ) );
		float headFactor = getPercentage( geometricParameters.getOrDefault( "adj2", "50000" ) );
		double yDist = ( 1 - shaftFactor ) / 2 * shapeHeight;
		double xDist = shapeWidth - shapeHeight * headFactor;

		// The outline runs clockwise on screen from the shaft's top-left corner, around the head,
		// and back.
		path.moveTo( x, y + yDist );
		path.lineTo( x, y + shapeHeight - yDist );
		path.lineTo( x + xDist, y + shapeHeight - yDist );
		path.lineTo( x + xDist, y + shapeHeight );
		path.lineTo( x + shapeWidth, y + shapeHeight / 2 );
		path.lineTo( x + xDist, y );
		path.lineTo( x + xDist, y + yDist );
		path.lineTo( x, y + yDist );
		path.closePath();
		return path;
	}

	/**
	 * A null value counts as 100 %. A "val " prefix is removed, and the integer is divided by
	 * 100000, so "val 75000" gives 0.75; anything that is not an integer makes parseInt throw.
	 */
	private static float getPercentage( String val ) {
		if( val == null ) {
			return 1;
		}
		if( val.startsWith( "val " ) ) {
			val = val.substring( 4 );
		}
		int value = Integer.parseInt( val );
		return (float)value / 100000f;
	}

	/**
	 * Create a drawing with up to four lines
	 *
	 * @param borders Borderlines
	 * @param bounds  Bounds
	 * @param elements AreaObjects
	 */
	public static void createBorderLines( BorderLines borders, Rectangle2D bounds, AreaObjects elements ) {
		// The drawing added here is null when none of the four border lines is printable.
		elements.addDrawing( createBorderLinesDrawing( borders, bounds ) );
	}

	/**
	 * Create a drawing with up to four lines
	 *
	 * @param borders Borderlines
	 * @param bounds  Bounds
	 * @return Drawing
	 */
	public static Drawing createBorderLinesDrawing( BorderLines borders, Rectangle2D bounds ) {
		// The top and bottom lines run left to right and the left and right lines run top to
		// bottom, all in the coordinates of the given bounds.
		Point2D topLeft = new Point2D.Double( bounds.getX(), bounds.getY() );
		Point2D topRight = new Point2D.Double( bounds.getX() + bounds.getWidth(), bounds.getY() );
		Point2D bottomLeft = new Point2D.Double( bounds.getX(), bounds.getY() + bounds.getHeight() );
		Point2D bottomRight = new Point2D.Double( bounds.getX() + bounds.getWidth(), bounds.getY() + bounds.getHeight() );

		ArrayList<SimpleLine> lines = new ArrayList<>();
		lines.add( new SimpleLine( borders.getTopLine(), topLeft, topRight ) );
		lines.add( new SimpleLine( borders.getBottomLine(), bottomLeft, bottomRight ) );
		lines.add( new SimpleLine( borders.getLeftLine(), topLeft, bottomLeft ) );
		lines.add( new SimpleLine( borders.getRightLine(), topRight, bottomRight ) );
		return createLines( lines );
	}

	/**
	 * Create a drawing with a list of lines.
	 * Lines that are not printable are removed from the list.
	 *
	 * @param lines List of SimpleLine
	 * @return Drawing
	 */
	public static Drawing createLines( ArrayList<SimpleLine> lines ) {
		// Walking backwards keeps the indices of unvisited entries valid while items are removed;
		// the caller's list is changed in place.
		for( int i = lines.size() - 1; i >= 0; i-- ) {
			LineProperties lineProp = lines.get( i ).getLineProperty();
			if( !isPrintable( lineProp ) ) {
				lines.remove( i );
			}
		}
		if( lines.size() > 0 ) {
			// The extent of all start and end points gives the drawing size; maxima start at 0.
			double minX = Double.MAX_VALUE;
			double maxX = 0;
			double minY = Double.MAX_VALUE;
			double maxY = 0;
			for( SimpleLine line : lines ) {
				minX = Math.min( minX, line.getStartPoint().getX() );
				maxX = Math.max( maxX, line.getStartPoint().getX() );
				minY = Math.min( minY, line.getStartPoint().getY() );
				maxY = Math.max( maxY, line.getStartPoint().getY() );
				minX = Math.min( minX, line.getEndPoint().getX() );
				maxX = Math.max( maxX, line.getEndPoint().getX() );
				minY = Math.min( minY, line.getEndPoint().getY() );
				maxY = Math.max( maxY, line.getEndPoint().getY() );
			}

			// The size and, below, every line end point are converted with convertPointToTwips, so
			// the input lines are in points.
			Drawing lineDraw = new Drawing( Util.convertPointToTwips( Math.abs( minX - maxX ) ),
					Util.convertPointToTwips( Math.abs( minY - maxY ) ) );
			ArrayList<DrawingElement> elements = new ArrayList<>();
			for( SimpleLine line : lines ) {
				Point2D.Double startPointInTwips = new Point2D.Double(
						Util.convertPointToTwips( line.getStartPoint().getX() ),
						Util.convertPointToTwips( line.getStartPoint().getY() ) );
				Point2D.Double endPointInTwips = new Point2D.Double( Util.convertPointToTwips( line.getEndPoint().getX() ),
						Util.convertPointToTwips( line.getEndPoint().getY() ) );
				elements.add( createLine( line.getLineProperty(), startPointInTwips, endPointInTwips ) );
			}
			// The lines form a ShapeGroup with their union as bounds, and the page position is set
			// to 0, 0 so the line coordinates place the lines on the page.
			lineDraw.setContent( new ShapeGroup( calculateBounds( elements ), elements ) );
			lineDraw.setPageX( 0 );
			lineDraw.setPageY( 0 );

			return lineDraw;
		}
		return null;
	}

	/**
	 * Calculate the boundingbox of elements elements.
	 *
	 * @param elements List of DrawingElement
	 * @return Boundaries
	 */
	public static Rectangle2D calculateBounds( List<DrawingElement> elements ) {
		// The union of each element's position and size; for elements at 0,0 size 10 by 10 and at
		// 5,5 size 10 by 10 it is 0,0 size 15 by 15. An empty list gives null.
		Rectangle2D union = null;
		for( DrawingElement element : elements ) {
			if( union == null ) {
				union = new Rectangle2D.Double( element.getPosition().getX(), element.getPosition().getY(), element.getWidth(),
						element.getHeight() );
			} else {
				union = union.createUnion( new Rectangle2D.Double( element.getPosition().getX(), element.getPosition().getY(),
						element.getWidth(), element.getHeight() ) );
			}
		}
		return union;
	}

	/**
	 * Create a line fron line properties and a start and end point
	 *
	 * @param lineProp LineProperties, not null
	 * @param p1       Point
	 * @param p2       Point
	 * @return SimpleShape
	 */
	public static SimpleShape createLine( LineProperties lineProp, Point2D p1, Point2D p2 ) {
		return new SimpleShape( lineProp, p1, p2 );
	}

	/**
	 * Is the line printabel on the paper
	 *
	 * @param lp LineProperties
	 * @return boolean
	 */
	public static boolean isPrintable( LineProperties lp ) {
		// A NIL style counts as printable whatever its colour and width. Any other style needs a
		// colour, a positive width and a style other than NONE, and a null property is never
		// printable.
		return lp != null && ( LineStyle.NIL == lp.getStyle() || ( lp.getColor() != null && lp.getWidth() > 0 &&
				LineStyle.NONE != lp.getStyle() ) );
	}

	/**
	 * Gets shape.
	 *
	 * @param edgeNumber Edge number
	 * @param x          x position
	 * @param y          y position
	 * @param width      width size
	 * @param height     height size
	 * @param rotation   rotation value
	 * @return the shape
	 */
	static Shape getShapeWithEdge( int edgeNumber, double x, double y, double width, double height, double rotation ) {
		// A regular polygon with edgeNumber corners, fitted into the given box; an even corner
		// count is turned half a step so that it has a horizontal top edge.
		return createShape( x, y, width, height, getEdgePointsForNEdge( edgeNumber, width, height, rotation, true ) );
	}

	private static Shape createShape( double x, double y, double width, double height, List<Point2D.Double> points ) {
		points = toFitShapeToBounds( points, width, height );

		points = movePoints( points, x, y );
		return createShape( points );
	}

	/**
	 * The path starts at the last point and draws lines through the others in order, so every
	 * point is visited before closePath. The list must not be empty.
	 */
	private static Shape createShape( List<Point2D.Double> points ) {
		Path2D path = new Path2D.Double();
		path.moveTo( points.get( points.size() - 1 ).getX(), points.get( points.size() - 1 ).getY() );

		for( int i = 0; i < points.size() - 1; i++ ) {
			Point2D.Double p = points.get( i );
			path.lineTo( p.getX(), p.getY() );
		}
		path.closePath();
		return path;
	}

	/**
	 * Gets diamond.
	 *
	 * @param x        x position
	 * @param y        y position
	 * @param width    width size
	 * @param height   height size
	 * @param rotation rotation value
	 * @return the diamond
	 */
	public static Shape getDiamond( double x, double y, double width, double height, double rotation ) {

		// Four corners without the half-step turn give a diamond with corners at the top, left,
		// bottom and right.
		return createShape( x, y, width, height, getEdgePointsForNEdge( 4, width, height, rotation, false ) );
	}

	private static List<Point2D.Double> getEdgePointsForNEdge( int edgeNumber, double width, double height, double rotation,
			boolean evenEdgeOnTop ) {
		// Points lie on a circle of radius width/2 around the origin; the height is applied later,
		// when the points are scaled. The rotation is given in radians and turned into negated
		// degrees.
		List<Point2D.Double> points = new ArrayList<>();
		// the center.
		double xCenter = width / 2.0;
		Point2D.Double startPoint = new Point2D.Double( xCenter, 0 );

		if( edgeNumber % 2 == 0 && evenEdgeOnTop ) {
			//If you have an even number of edges, your initial edge must be rotated by half its angle in order to create a horizontal top
			double degree = 360. / edgeNumber / 2;
			startPoint = getNextPoint( startPoint, degree );
		}

		if( rotation != 0 ) {
			//recalculate the position of the first pont
			double degree = -Math.toDegrees( rotation );
			startPoint = getNextPoint( startPoint, degree );
		}

		// Corner i lies at 90 plus i times 360/n degrees. For four corners from (r, 0) this gives
		// (0, -r), (-r, 0), (0, r) and (r, 0), which is top, left, bottom and right in screen
		// coordinates.
		double degree = 360. / edgeNumber;
		for( int i = 0; i < edgeNumber; i++ ) {
			Point2D.Double nextPoint = getNextPoint( startPoint, degree * i + 90 );
			points.add( nextPoint );
		}
		return points;
	}

	private static Point2D.Double getNextPoint( Point2D.Double startPoint, double degree ) {
		// In screen coordinates with y pointing down, a positive angle turns the point
		// counterclockwise; (r, 0) at 90 degrees becomes (0, -r).
		AffineTransform affineTransform = new AffineTransform( Math.cos( Math.toRadians( degree ) ), -Math.sin( Math.toRadians( degree ) ),
				Math.sin( Math.toRadians( degree ) ), Math.cos( Math.toRadians( degree ) ), 0, 0 );

		Point2D.Double target = new Point2D.Double();
		affineTransform.transform( startPoint, target );
		return target;
	}

	/**
	 * Scaling must come before centring, because scaling about the origin moves the points as
	 * well.
	 */
	private static List<Point2D.Double> toFitShapeToBounds( List<Point2D.Double> points, double width, double height ) {
		points = scale( points, width, height );

		points = moveToCenter( points, width, height );
		return points;
	}

	private static List<Point2D.Double> moveToCenter( List<Point2D.Double> points, double width, double height ) {
		// move to center
		Rectangle2D minMax = getMinMaxPoints( points );

		// Moves the points so that the centre of their bounding box lands at width/2 and height/2.
		// A box from -10 to 10 in a width of 100 is moved by 50.
		double centerShapeX = ( minMax.getMaxX() + minMax.getMinX() ) / -2.;
		double centerShapeY = ( minMax.getMaxY() + minMax.getMinY() ) / -2.;
		double distanceToCenterX = centerShapeX + width / 2.0;
		double distanceToCenterY = centerShapeY + height / 2.0;

		return movePoints( points, distanceToCenterX, distanceToCenterY );
	}

	private static Rectangle2D.Double getMinMaxPoints( List<Point2D.Double> points ) {
		double minX = Double.MAX_VALUE;
		double maxX = Double.MIN_VALUE;
		double minY = Double.MAX_VALUE;
		double maxY = Double.MIN_VALUE;
		for( Point2D.Double point : points ) {
			minX = Math.min( minX, point.getX() );
			maxX = Math.max( maxX, point.getX() );
			minY = Math.min( minY, point.getY() );
			maxY = Math.max( maxY, point.getY() );
		}
		return new Rectangle2D.Double( minX, minY, maxX - minX, maxY - minY );
	}

	private static List<Point2D.Double> scale( List<Point2D.Double> points, double width, double height ) {

		Rectangle2D minMax = getMinMaxPoints( points );

		double widthShape = minMax.getMaxX() - minMax.getMinX();
		double heightShape = minMax.getMaxY() - minMax.getMinY();

		// The scale targets width - 1 and height - 1, so the scaled extent is one unit smaller
		// than the box. Points spread over 2 units with a width of 101 give a scale of 50.
		double scaleX = ( width - 1 ) / widthShape;
		double scaleY = ( height - 1 ) / heightShape;

		AffineTransform transformToCenter = new AffineTransform( scaleX, 0, 0, scaleY, 0, 0 );
		List<Point2D.Double> resultPoints = new ArrayList<>();
		for( Point2D.Double point : points ) {
			resultPoints.add( (Point2D.Double)transformToCenter.transform( point, null ) );
		}
		return resultPoints;
	}

	private static List<Point2D.Double> movePoints( List<Point2D.Double> points, double translateX, double translateY ) {
		// A pure translation; the points are written to a new list, and the input list is not
		// changed.
		AffineTransform transformToCenter = new AffineTransform( 1, 0, 0, 1, translateX, translateY );
		List<Point2D.Double> resultPoints = new ArrayList<>();
		for( Point2D.Double point : points ) {
			resultPoints.add( (Point2D.Double)transformToCenter.transform( point, null ) );
		}
		return resultPoints;
	}

	/**
	 * Create a drawing object from a CTObject, and return its ParagraphElement.
	 *
	 * @param ctobj      CTObject
	 * @param part       IBody
	 * @param docProps DocumentProperties
	 * @return ParagraphElement
	 */
	public static ParagraphElement createDrawing( CTObject ctobj, IBody part, DocumentProperties docProps ) {
		// Children of the object are handled in document order. Shapes and rectangles are handed
		// to VmlObject, which fills dc. OLE data is recorded, and shape types and controls give no
		// content.
		DrawingContent dc = new DrawingContent();
		XmlCursor cursor = ctobj.newCursor();
		cursor.selectPath( "./*" );

		while( cursor.toNextSelection() ) {
			XmlObject o = cursor.getObject();
			if( o instanceof CTShape ) {
				new VmlObject( (CTShape)o ).createVmlObject( dc, part, docProps, null );
			} else if( o instanceof CTOLEObjectImpl ) {
				CTOLEObjectImpl oleObj = (CTOLEObjectImpl)o;
				dc.setOleObject( oleObj.getId(), oleObj.getProgID(), oleObj.getShapeID(), oleObj.getType(), oleObj.getDrawAspect() );
			} else if( o instanceof CTRect ) {
				new VmlObject( (CTRect)o ).createVmlObject( dc, part, docProps, null );
			} else if( o instanceof CTShapetype || o instanceof CTControl ) {
				// no content
			} else {
				Util.LOGGER.error( ctobj );
				Util.LOGGER.error( "Unhandled data " + o.getClass().getName() + "!" );
			}
		}
		cursor.dispose();
		DrawingContent.OleObjectData oleInfo = dc.getOleData();

		Drawing drawingModel = new Drawing( dc.getWidth(), dc.getHeight(), null, dc.getVerticalAnchor(), dc.getHorizontalAnchor() );
		drawingModel.setzOrder( dc.getzIndex() );
		// add OLE object
		if( oleInfo != null && oleInfo.isExcelSheet() && !oleInfo.displayAsIcon() ) {
			PackagePart pp = docProps.getWorkbookReference( oleInfo.getOleRefKey() );
			WorkbookAnalyzer wa = new WorkbookAnalyzer( pp, dc, docProps );
			TablePanel tablePanel = new TablePanel( wa.getTable(),
					new Rectangle2D.Double( 0, 0, dc.getWidth().getValue(), dc.getHeight().getValue() ), dc.getRotation(), 1, 1 );
			drawingModel.setContent( tablePanel );
		} else if( dc.getImageKey() != null ) {
			drawingModel.setContent( new PictureElement( new Rectangle2D.Double( 0, 0, dc.getWidth().getValue(),
					dc.getHeight().getValue() ), dc.getRotation(), 1, 1, dc.getImageKey() + "_" + docProps.getCurrentPartName(), null ) );
		} else {
			Util.LOGGER.error( "Unhandled content!" );
		}
		return drawingModel;
	}

	/**
	 * Create a drawing from CTPicture element
	 *
	 * @param pict       CTPicture
	 * @param part       IBody
	 * @param docProps DocumentProperties
	 * @return Drawing
	 */
	public static Drawing createDrawing( org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPicture pict, IBody part,
			DocumentProperties docProps ) {
		// VML elements inside the picture are collected into one DrawingContent that provides
		// size, anchors and z-order.
		DrawingContent dc = DrawingFactory.handleDrawing( pict, part, docProps, null );
		Drawing drawingModel = new Drawing( dc.getWidth(), dc.getHeight(), null, dc.getVerticalAnchor(), dc.getHorizontalAnchor() );
		drawingModel.setzOrder( dc.getzIndex() );

		List<DrawingElement> content = dc.getContent();
		// One element becomes the content directly; several form a ShapeGroup with bounds of the
		// content size, and none leaves the drawing empty.
		if( content.size() == 1 ) {
			drawingModel.setContent( content.get( 0 ) );
		} else if( content.isEmpty() ) {
			// no content
		} else {
			Rectangle2D bounds = new Rectangle2D.Double( 0, 0, dc.getWidth().getValue(), dc.getHeight().getValue() );
			ShapeGroup shapeGroup = new ShapeGroup( bounds, content );
			drawingModel.setContent( shapeGroup );
		}
		return drawingModel;
	}

	/**
	 * Create DrawingContent from a CT_Object
	 *
	 * @param examineObject CT_Object
	 * @param part          IBody
	 * @param docProps    DocumentProperties
	 * @param groupContent  DrawingContent
	 * @return DrawingContent
	 */
	static DrawingContent handleDrawing( XmlObject examineObject, IBody part, DocumentProperties docProps, DrawingContent groupContent ) {
		// For each VmlObject.TYPE in declaration order, every v: element named after the
		// lowercased constant, such as v:shape for SHAPE, is handed to VmlObject. Elements are
		// therefore processed grouped by type rather than in document order. All of them write
		// into one new DrawingContent, and groupContent is passed on unchanged.
		DrawingContent dc = new DrawingContent();
		for( VmlObject.TYPE value : VmlObject.TYPE.values() ) {

			XmlObject[] objects = NameSpaceHandler.examineNamespace( "v", value.name().toLowerCase(), examineObject );
			for( int i = 0; i < objects.length; i++ ) {
				switch( value ) {
					case SHAPETYPE:
						new VmlObject( (CTShapetype)objects[i] ).createVmlObject( dc, part, docProps, groupContent );
						break;
					case SHAPE:
						new VmlObject( (CTShape)objects[i] ).createVmlObject( dc, part, docProps, groupContent );
						break;
					case GROUP:
						new VmlObject( (CTGroup)objects[i] ).createVmlObject( dc, part, docProps, groupContent );
						break;
					case RECT:
						new VmlObject( (CTRect)objects[i] ).createVmlObject( dc, part, docProps, groupContent );
						break;
					case OVAL:
						new VmlObject( (CTOval)objects[i] ).createVmlObject( dc, part, docProps, groupContent );
						break;
					case ROUNDRECT:
						new VmlObject( (CTRoundRect)objects[i] ).createVmlObject( dc, part, docProps, groupContent );
						break;
					case IMAGE:
						new VmlObject( (CTImage)objects[i] ).createVmlObject( dc, part, docProps, groupContent );
						break;
					case LINE:
						new VmlObject( (CTLine)objects[i] ).createVmlObject( dc, part, docProps, groupContent );
						break;
					case ARC:
						new VmlObject( (CTArc)objects[i] ).createVmlObject( dc, part, docProps, groupContent );
						break;
					case CURVE:
						new VmlObject( (CTCurve)objects[i] ).createVmlObject( dc, part, docProps, groupContent );
						break;
					case POLYLINE:
						new VmlObject( (CTPolyLine)objects[i] ).createVmlObject( dc, part, docProps, groupContent );
						break;
				}
			}
		}
		return dc;
	}

	/**
	 * Gets color.
	 *
	 * @param colorDefinition colorDefinition
	 * @param defaultCol      Default Color
	 * @return the color
	 */
	protected static Color getColor( String colorDefinition, Color defaultCol ) {
		Color color;
		// A "#" prefix means a hex colour parsed with a black fallback; any other text is looked
		// up as a colour name. Only a null definition returns defaultCol.
		if( colorDefinition != null ) {
			if( colorDefinition.startsWith( "#" ) ) {
				color = Util.getColorFromString( colorDefinition.substring( 1 ), Color.BLACK );
			} else {
				color = Util.getColorByName( colorDefinition );
			}
		} else {
			return defaultCol;
		}
		return color;
	}

	/**
	 * Gets stroke color.
	 *
	 * @param colorDefinition colorDefinition
	 * @param strokeList      values for opacity and line width
	 * @param defaultCol      Default Color
	 * @return the color
	 */
	protected static Color getStrokeColor( String colorDefinition, List<CTStroke> strokeList, Color defaultCol ) {
		Color color = getColor( colorDefinition, defaultCol );
		if( strokeList != null && strokeList.size() > 0 ) {
			// Only the first stroke entry is read. Its opacity replaces the alpha and keeps red,
			// green and blue; an opacity that is not a plain float makes parseFloat throw.
			CTStroke stroke = strokeList.get( 0 );
			String opac = stroke.getOpacity();
			if( opac != null ) {
				// Alpha is 255 times the opacity, so opacity 0.25 gives 63.
				int alpha = (int)( 255 * Float.parseFloat( opac ) );
				color = new Color( color.getRed(), color.getGreen(), color.getBlue(), alpha );
			}
		}
		return color;
	}

	/**
	 * Gets Fill color.
	 *
	 * @param colorDefinition colorDefinition
	 * @param fillList        values for opacity and line width
	 * @return the color
	 */
	static Color getFillColor( String colorDefinition, List<CTFill> fillList ) {
		Color color;
		// Works like getColor, but a missing definition gives black instead of a caller-supplied
		// default.
		if( colorDefinition != null ) {
			if( colorDefinition.startsWith( "#" ) ) {
				color = Util.getColorFromString( colorDefinition.substring( 1 ), Color.BLACK );
			} else {
				color = Util.getColorByName( colorDefinition );
			}
		} else {
			color = Color.BLACK;
		}
		if( fillList != null && fillList.size() > 0 ) {
			CTFill fill = fillList.get( 0 );
			String opac = fill.getOpacity();
			// As for strokes, only the first fill's opacity is used; opacity 0.5 gives alpha 127.
			if( opac != null ) {
				int alpha = (int)( 255 * Float.parseFloat( opac ) );
				color = new Color( color.getRed(), color.getGreen(), color.getBlue(), alpha );
			}
		}
		return color;
	}

	/**
	 * Parse XML element
	 *
	 * @param imageDataList XML list
	 * @param dc            DrawingContent
	 * @param shapeId       String
	 * @return true if succesful
	 */
	static boolean handleImageData( List<CTImageData> imageDataList, DrawingContent dc, String shapeId ) {
		// Every image-data entry is passed to setImage with its relationship id and title. The
		// result only tells whether the list had any entry.
		if( imageDataList.size() > 0 ) {
			for( CTImageData imageData : imageDataList ) {
				dc.setImage( imageData.getId2(), imageData.getTitle(), shapeId );
			}
			return true;
		}
		return false;
	}

	/**
	 * Parse XML element
	 *
	 * @param shapeStyle  String
	 * @param docProps  DocumentProperties
	 * @param dc          DrawingContent
	 * @param coordinateSize String
	 * @param coordinateOrigin String
	 */
	@SuppressFBWarnings( value = "UNSAFE_HASH_EQUALS", justification = "simple string check, no secure hash check" )
	static void handleShapeStyle( @Nullable String shapeStyle, DocumentProperties docProps, DrawingContent dc,
			@Nullable String coordinateSize, @Nullable String coordinateOrigin ) {
		// coordsize and coordorigin must each yield exactly two values, or they are ignored.
		if( coordinateSize != null && !coordinateSize.trim().isEmpty() ) {
			int[] coordSize = VmlShapeConverter.convertValues( coordinateSize );
			if( coordSize.length == 2 ) {
				dc.setCoordinateSize( new Point2D.Double( coordSize[0], coordSize[1] ) );
			}
		}
		if( coordinateOrigin != null && !coordinateOrigin.trim().isEmpty() ) {
			int[] coordOrigin = VmlShapeConverter.convertValues( coordinateOrigin );
			if( coordOrigin.length == 2 ) {
				dc.setCoordinateOrigin( new Point2D.Double( coordOrigin[0], coordOrigin[1] ) );
			}
		}

		// Style entries are separated by the document's list separator, with getStyleInformation
		// retrying with a semicolon.
		Map<String, String> shapeInfos = getStyleInformation( shapeStyle, docProps.getSettings().getListSeparator() );

		// Without any style entry, width and height default to a unitless 1000 and no position or
		// anchor is set.
		if( shapeInfos.isEmpty() ) {
			dc.setWidth( new DimensionDefinition( new UnitNumber( 1000.0, UnitNumber.Unit.NONE ) ) );
			dc.setHeight( new DimensionDefinition( new UnitNumber( 1000.0, UnitNumber.Unit.NONE ) ) );
		} else {
			// top and left are ignored without a position or with a static position,
			// left is also ignored for an inside or outside horizontal position

			boolean ignoreLeftAndTop = shapeInfos.get( "position" ) == null || shapeInfos.get( "position" ).equalsIgnoreCase( "static" );
			boolean ignoreLeft = "inside".equalsIgnoreCase( shapeInfos.get( "mso-position-horizontal" ) ) || "outside".equalsIgnoreCase(
					shapeInfos.get( "mso-position-horizontal" ) );

			dc.setTop( ignoreLeftAndTop ? 0 : ParseOperations.handleValues( shapeInfos.get( "top" ) ) );
			dc.setLeft( ignoreLeftAndTop || ignoreLeft ? 0 : ParseOperations.handleValues( shapeInfos.get( "left" ) ) );

			if( shapeInfos.get( "width" ) == null ) {
				dc.setWidth( new DimensionDefinition( new UnitNumber( 1000.0, UnitNumber.Unit.NONE ) ) );
			} else {
				// A width or height is passed as text together with the factor 15.0; a missing one
				// defaults to a unitless 1000.
				dc.setWidth( new DimensionDefinition( new UnitNumber( shapeInfos.get( "width" ), 15.0 ) ) );
			}
			if( shapeInfos.get( "height" ) == null ) {
				dc.setHeight( new DimensionDefinition( new UnitNumber( 1000.0, UnitNumber.Unit.NONE ) ) );
			} else {
				dc.setHeight( new DimensionDefinition( new UnitNumber( shapeInfos.get( "height" ), 15.0 ) ) );
			}
			// rotation and z-index must be numeric when present, or the parse methods throw. A
			// missing rotation or z-index gives 0.
			dc.setRotation( shapeInfos.get( "rotation" ) != null ? Double.parseDouble( shapeInfos.get( "rotation" ) ) : 0 );
			dc.setReflection( shapeInfos.get( "flip" ) );
			dc.setzIndex( shapeInfos.get( "z-index" ) != null ? Long.parseLong( shapeInfos.get( "z-index" ) ) : 0 );

			// fall back to the mso- prefixed values
			String positionVertical = shapeInfos.get( "position-vertical" ) != null
					? shapeInfos.get( "position-vertical" ) : shapeInfos.get( "mso-position-vertical" );
			String positionHorizontal = shapeInfos.get( "position-horizontal" ) != null
					? shapeInfos.get( "position-horizontal" ) : shapeInfos.get( "mso-position-horizontal" );
			String positionVerticalRelative = shapeInfos.get( "position-vertical-relative" ) != null
					? shapeInfos.get( "position-vertical-relative" ) : shapeInfos.get( "mso-position-vertical-relative" );
			String positionHorizontalRelative = shapeInfos.get( "position-horizontal-relative" ) != null
					? shapeInfos.get( "position-horizontal-relative" ) : shapeInfos.get( "mso-position-horizontal-relative" );

			// an mso page relative position is ignored for a static position
			if( "page".equalsIgnoreCase( positionVerticalRelative ) && shapeInfos.get( "position-vertical-relative" ) == null ) {
				if( shapeInfos.get( "position" ) != null && shapeInfos.get( "position" ).equalsIgnoreCase( "static" ) ) {
					positionVerticalRelative = null;
				}
			}
			if( "page".equalsIgnoreCase( positionHorizontalRelative ) && shapeInfos.get( "position-horizontal-relative" ) == null ) {
				if( shapeInfos.get( "position" ) != null && shapeInfos.get( "position" ).equalsIgnoreCase( "static" ) ) {
					positionHorizontalRelative = null;
				}
			}

			// Absolute positioning is passed on so that getAnchor can supply default reference
			// areas when none is named.
			dc.setVerticalAnchor( getAnchor( positionVertical, positionVerticalRelative, shapeInfos.get( "margin-top" ), true,
					"absolute".equals( shapeInfos.get( "position" ) ) ) );
			dc.setHorizontalAnchor( getAnchor( positionHorizontal, positionHorizontalRelative, shapeInfos.get( "margin-left" ), false,
					"absolute".equals( shapeInfos.get( "position" ) ) ) );
		}
	}

	/**
	 * Splits a shape style to a key value map
	 *
	 * @param style Style attribute
	 * @param defaultListSeparator separator
	 * @return map with key value pairs
	 */
	@Nonnull
	static Map<String, String> getStyleInformation( @Nullable String style, String defaultListSeparator ) {
		// A null style gives an empty map. String.split treats the separator as a regular
		// expression. When the document separator yields a single entry, a split on ";" is tried;
		// for "width:10pt;height:5pt" with a "," separator this gives two entries instead of one.
		if( style == null ) {
			return new HashMap<>();
		}
		String[] entries = style.split( defaultListSeparator );
		if( entries.length == 1 ) {//retry with the default semicolon
			String[] retry = style.split( ";" );
			if( retry.length > entries.length ) {
				entries = retry;
			}
		}
		return ParseOperations.splitKeyValuePairs( entries, ':' );
	}

	static Anchor getAnchor( String anchorAlign, String relative, String ptValue, boolean isVertical, boolean absolute ) {
		// Without a reference area, non-absolute shapes get no anchor at all. Absolute ones
		// default to paragraph vertically and margin horizontally, and a missing alignment
		// defaults to top or left. The offset comes from the margin value and is never a
		// percentage.
		if( relative == null ) {
			if( absolute ) {
				relative = isVertical ? "paragraph" : "margin";
			} else {
				return null;
			}
		}
		if( anchorAlign == null ) {
			anchorAlign = isVertical ? "top" : "left";
		}
		double anchorOffset = ParseOperations.handleValues( ptValue );
		return new Anchor( relative, anchorAlign, anchorOffset, false, isVertical );
	}

	/**
	 * Calculate a render font for a watermark. The text is stretched horizontally so that its longest row covers the given length.
	 *
	 * @param text       fon the water mark
	 * @param docProps DocumentProperties
	 * @param textInfos Information of the display size and font
	 * @param height     of the text beloing to the water mark
	 * @param length     of the area to cover
	 * @return special configured RenderFont
	 */
	static RenderFont getWatermarkRenderFont( String text, DocumentProperties docProps, Map<String, String> textInfos, float height,
			float length ) {
		float fontSize = (float)( ParseOperations.handleValues( textInfos.get( "font-size" ) ) / 20d );//twips -> pt in float
		String fontName = textInfos.get( "font-family" );
		if( fontName != null ) {
			// The first and last characters are removed, which drops the quotes around the family
			// name; without a family, the theme's minor Latin font is used.
			fontName = fontName.substring( 1, fontName.length() - 1 );
			fontName = docProps.getCaseSensitiveFontName( fontName );
		} else {
			fontName = docProps.getStyleDefaults().getMinorLatinFont();
		}

		String bold = textInfos.get( "font-weight" );
		String italic = textInfos.get( "font-style" );
		// Bold and italic are separate AWT style bits, so adding them combines both.
		int fontStyle = ( "bold".equals( bold ) ? Font.BOLD : 0 ) + ( "italic".equals( italic ) ? Font.ITALIC : 0 );

		float textLength = 0;

		String[] rows = text.split( "\n" );
		RenderFont renderFont;
		StringLayouter sl;
		// With no usable font size, a binary search between 10 and 600 looks for the size whose
		// row height minus 20 comes within 2 of the height available per row. Two rows in a height
		// of 2000 allow 1000 each. Each step halves the range toward the target.
		if( fontSize <= 1 ) {
			// no usable font size, search a size that fits the row height
			height /= rows.length;
			float min = 10f;
			float max = 600f;
			double differnce;
			do {
				float current = ( min + max ) / 2;
				renderFont = new RenderFont( fontName, current, fontStyle, null, false, false, false, 0, 1, 0 );
				sl = docProps.getLayouter( renderFont );
				double calcHeight = renderFont.getRenderDimensions().getRowHeight() - 20d;
				if( height > calcHeight ) {
					differnce = height - calcHeight;
					min = current;
				} else {
					differnce = calcHeight - height;
					max = current;
				}
			} while( differnce >= 2 );

		} else {
			renderFont = new RenderFont( fontName, fontSize, fontStyle, null, false, false, false, 0, 1, 0 );
			sl = docProps.getLayouter( renderFont );
		}

		// The longest row, measured with the final font's layouter, sets the horizontal scale.
		for( String rowText : rows ) {
			textLength = Math.max( textLength, (float)sl.getTextLength( rowText ) );

		}

		// The horizontal scale is length divided by the longest row, so a row of 2500 on a length
		// of 5000 is stretched by 2.
		return new RenderFont( fontName, renderFont.getFontSize(), fontStyle, null, false, false, false, 0, length / textLength, 0 );
	}

	/**
	 * Create a shape with text conntent
	 *
	 * @param tbp               CTTextbox Element
	 * @param simShape          SimpleShape
	 * @param docProps        DocumentProperties
	 * @param defaultFontColor Color
	 * @param part              IBody
	 * @return TextBoxShape
	 */
	static TextBoxShape handleTextboxData( CTTextbox tbp, SimpleShape simShape, DocumentProperties docProps, Color defaultFontColor,
			IBody part ) {
		// Children of the text-box content are read in document order: paragraphs through
		// ParagraphFactory, tables through TableFactory, and structured document tags by
		// unwrapping their body elements. Inside a tag, every element that is not a table is cast
		// to XWPFParagraph.
		CTTxbxContent tbContent = tbp.getTxbxContent();

		List<DocumentElement> textContent = new ArrayList<>();
		XmlCursor curs = tbContent.newCursor();
		curs.selectPath( "./*" );
		while( curs.toNextSelection() ) {
			XmlObject obj = curs.getObject();
			if( obj instanceof CTP ) {
				ParagraphData para = ParagraphFactory.readParagraph( docProps, new XWPFParagraph( (CTP)obj, part ), false, null );
				// Runs without their own colour take the colour from the shape style's font
				// reference.
				if( defaultFontColor != null ) {
					for( ParagraphElement pe : para.getElements() ) {
						if( pe instanceof TextRowElement ) {
							if( ( (TextRowElement)pe ).getColor() == null ) {
								( (TextRowElement)pe ).setColor( defaultFontColor );
							}
						}
					}
				}
				textContent.add( para );
			} else if( obj instanceof CTTbl ) {
				XWPFTable table = new XWPFTable( (CTTbl)obj, part );
				TableData td = TableFactory.readTable( table, docProps );
				textContent.add( td );
			} else if( obj instanceof CTSdtBlock ) {
				XWPFSDTimpl sdt = new XWPFSDTimpl( (CTSdtBlock)obj, part );
				List<IBodyElement> bodyEles = sdt.getBodyElements();
				for( IBodyElement bodyEle : bodyEles ) {
					if( bodyEle instanceof XWPFTable ) {
						TableData td = TableFactory.readTable( (XWPFTable)bodyEle, docProps );
						textContent.add( td );
					} else {
						textContent.add( ParagraphFactory.readParagraph( docProps, (XWPFParagraph)bodyEle, false, null ) );
					}
				}
			} else {
				Util.LOGGER.error( "Unknown Textbox sub element: " + obj.getClass().getName() );
			}
		}
		curs.dispose();

		// Fields are resolved after all content is read; handleFields is called repeatedly until
		// it returns null.
		for( DocumentElement pa : textContent ) {
			if( pa instanceof ParagraphData ) {
				while( ( (ParagraphData)pa ).handleFields( docProps ) != null ) {
					// repeat until all fields are resolved
				}
			}
		}

		return new TextBoxShape( simShape, textContent );
	}

	/**
	 * Create a rectangle element
	 *
	 * @param bounds    Bounds
	 * @param fillColor Color
	 * @return Drawing
	 */
	public static Drawing createRectangle( Rectangle2D bounds, Color fillColor ) {
		// A drawing the size of the bounds, holding one filled rectangle, with the page position
		// 0, 0 so the bounds' own coordinates place it.
		Drawing lineDraw = new Drawing( bounds.getWidth(), bounds.getHeight() );
		lineDraw.setContent( new SimpleShape( bounds, fillColor ) );
		lineDraw.setPageX( 0 );
		lineDraw.setPageY( 0 );

		return lineDraw;
	}
}
