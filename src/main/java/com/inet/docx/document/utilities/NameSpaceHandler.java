/*
 * Maps the common OOXML and VML namespace prefixes to their URIs and uses them to select the child
 * elements of an XmlBeans object by prefix and local name. The static initializer fills the map
 * once, and after that it is only read.
 */
package com.inet.docx.document.utilities;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlObject;

/**
 * Finds xml children by namespace prefix and local name.
 */
public class NameSpaceHandler {

  private static final Map<String, String> URIS = new HashMap<>();

  static {
    String ms = "http://schemas.microsoft.com/office/";
    String ox = "http://schemas.openxmlformats.org/";
    // Prefixes and URIs alternate. The loop below takes them in pairs, so the array must keep an
    // even length.
    String[] prefixes = {"w", ox + "wordprocessingml/2006/main", "r", ox + "officeDocument/2006/relationships",
        "wp", ox + "drawingml/2006/wordprocessingDrawing", "a", ox + "drawingml/2006/main", "pic", ox + "drawingml/2006/picture",
        "c", ox + "drawingml/2006/chart", "dgm", ox + "drawingml/2006/diagram", "m", ox + "officeDocument/2006/math",
        "mc", ox + "markup-compatibility/2006", "wp14", ms + "word/2010/wordprocessingDrawing", "wps", ms + "word/2010/wordprocessingShape",
        "wpg", ms + "word/2010/wordprocessingGroup", "wpc", ms + "word/2010/wordprocessingCanvas", "w14", ms + "word/2010/wordml",
        "a14", ms + "drawing/2010/main", "dsp", ms + "drawing/2008/diagram", "v", "urn:schemas-microsoft-com:vml",
        "o", "urn:schemas-microsoft-com:office:office", "w10", "urn:schemas-microsoft-com:office:word"};
    for (int i = 0; i < prefixes.length; i += 2) {
      URIS.put(prefixes[i], prefixes[i + 1]);
    }
  }

  /**
   * @return the namespace URI of a common OOXML prefix, null for an unknown prefix
   */
  public static String getNamespaceURI(String prefix) {
    return URIS.get(prefix);
  }

  /**
   * @return the typed child elements with that name, an empty array when none match
   */
  public static XmlObject[] examineNamespace(String prefix, String localName, XmlObject parent) {
    // An unknown prefix gives a null URI, which QName treats as no namespace, so only children
    // without a namespace match.
    return parent.selectChildren(new QName(getNamespaceURI(prefix), localName));
  }
}
