package com.inet.docx.document.utilities;

import org.apache.xmlbeans.XmlObject;

/**
 * Finds xml children by namespace prefix and local name.
 */
public class NameSpaceHandler {

  public static String getNamespaceURI(String prefix) {
    throw new UnsupportedOperationException();
  }

  /**
   * @return the typed child elements with that name, an empty array when none match
   */
  public static XmlObject[] examineNamespace(String prefix, String localName, XmlObject parent) {
    throw new UnsupportedOperationException();
  }
}
