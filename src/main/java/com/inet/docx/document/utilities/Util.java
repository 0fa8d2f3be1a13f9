package com.inet.docx.document.utilities;

import com.inet.docx.document.DocumentProperties;
import com.inet.docx.document.elements.style.Indent;
import com.inet.docx.document.elements.style.RenderFont;
import com.inet.docx.document.elements.style.TabStop;
import com.inet.docx.document.elements.subelements.BorderLines;
import com.inet.docx.document.elements.subelements.drawing.TextWrapping;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.xmlbeans.impl.values.XmlObjectBase;
import org.openxmlformats.schemas.drawingml.x2006.main.CTPresetColor;
import org.openxmlformats.schemas.drawingml.x2006.main.CTSRgbColor;
import org.openxmlformats.schemas.drawingml.x2006.main.CTSchemeColor;
import org.openxmlformats.schemas.drawingml.x2006.main.CTSolidColorFillProperties;
import org.openxmlformats.schemas.drawingml.x2006.wordprocessingDrawing.STWrapText;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTInd;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTOnOff;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPBdr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTabs;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STShd;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STThemeColor;

/**
 * Conversions and readers shared by the whole library.
 */
public class Util {

  public static final Logger LOGGER = LogManager.getLogger("com.inet.docx");

  public static boolean isDebugMode = false;

  public static double convertTwipsToPoint(double twips) {
    return twips / 20;
  }

  public static double convertPointToTwips(double points) {
    return points * 20;
  }

  public static double convertEmuToTwips(long emu) {
    return emu / 635.0;
  }

  public static int getInt(Object value) {
    throw new UnsupportedOperationException();
  }

  public static long getLong(Object value) {
    throw new UnsupportedOperationException();
  }

  public static float getFloat(Object value) {
    throw new UnsupportedOperationException();
  }

  public static int getIntValue(XmlObjectBase parent, QName name, int defaultValue) {
    throw new UnsupportedOperationException();
  }

  public static Boolean getBooleanForOnOff(CTOnOff onOff, boolean defaultValue) {
    throw new UnsupportedOperationException();
  }

  public static Color getColor(STShd.Enum val, Object color, Object fill, STThemeColor.Enum themeFill, Map<String, Color> themeColors) {
    throw new UnsupportedOperationException();
  }

  public static Color getColorFromSolidFill(CTSolidColorFillProperties solidFill, DocumentProperties documentProperties, Color placeholderColor) {
    throw new UnsupportedOperationException();
  }

  public static Color getColorFrom(CTSchemeColor schemeColor, CTSRgbColor rgbColor, CTPresetColor presetColor, DocumentProperties documentProperties, Color placeholderColor) {
    throw new UnsupportedOperationException();
  }

  public static Color getColorFromString(String hex, Color defaultColor) {
    throw new UnsupportedOperationException();
  }

  public static Color getColorByName(String name) {
    throw new UnsupportedOperationException();
  }

  public static BorderLines getBorders(CTPBdr borders, Map<String, Color> themeColors) {
    throw new UnsupportedOperationException();
  }

  public static Indent getIndent(CTInd ind, Indent parent) {
    throw new UnsupportedOperationException();
  }

  public static List<TabStop.CustomTab> getTabs(CTTabs tabs, RenderFont font) {
    throw new UnsupportedOperationException();
  }

  public static String translateSymbolFontCharacters(String text, RenderFont font) {
    throw new UnsupportedOperationException();
  }

  public static TextWrapping.Side getWrappingSide(STWrapText.Enum wrapText) {
    throw new UnsupportedOperationException();
  }

  /**
   * @return the rectangle with non-negative width and height
   */
  public static Shape getNormedBounds(Rectangle2D.Double bounds) {
    throw new UnsupportedOperationException();
  }
}
