package org.mortbay.ijetty.groupdav.methods;

import javax.servlet.ServletException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.mortbay.ijetty.groupdav.GroupDAVStoreType;
import org.mortbay.ijetty.groupdav.IMethodExecutor;

/**
 * What the executors share: the store and item that a path /groupdav/<Store>[/<id>] names, and
 * the parser for request bodies.
 */
public abstract class AbstractMethod
    implements
      IMethodExecutor {

  /**
   * The store name after /groupdav/: one segment, or two for Contacts/Group and SMS/Conversation.
   */
  protected String getStoreName(String requestURI) {
    String[] segments = requestURI.replaceFirst("^/?" + GroupDAVStoreType.GROUPDAV + "/?", "").split("/");
    if (segments.length > 1) {
      String twoSegments = segments[0] + "/" + segments[1];
      if (twoSegments.equals(GroupDAVStoreType.CONTACTSGROUP)
          || twoSegments.equals(GroupDAVStoreType.SMSCONVERSATION)) {
        return twoSegments;
      }
    }
    return segments[0];
  }

  /**
   * The last segment of a path or href, or null where it ends with a slash.
   */
  protected String getItemID(String uri) {
    String id = uri.substring(uri.lastIndexOf('/') + 1);
    return id.length() == 0 ? null : id;
  }

  /**
   * Namespace aware, so that XMLHelper finds elements by their local name.
   */
  protected DocumentBuilder getDocumentBuilder() throws ServletException {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      return factory.newDocumentBuilder();
    } catch (ParserConfigurationException e) {
      throw new ServletException("jaxp failed", e);
    }
  }

}
