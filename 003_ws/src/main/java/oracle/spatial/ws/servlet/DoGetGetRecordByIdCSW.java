/*
 * Builds the GetRecordById answer from the CSW records table. Each comma-separated id in the ID
 * parameter is looked up with one prepared statement, reused for every id. Each record found is
 * parsed from its stored text and copied into the response element, in the order the ids were
 * given.
 */
package oracle.spatial.ws.servlet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.spatial.csw.CSWCacheManager;
import oracle.spatial.csw.CSWConstants;
import oracle.spatial.csw.CSWResultSetCache;
import oracle.spatial.ws.Util;
import oracle.spatial.ws.cache.CacheManager;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;

/**
 * The GET GetRecordById response.
 */
public class DoGetGetRecordByIdCSW
{
  /**
   * A csw:GetRecordByIdResponse holding the stored records whose ids the ID parameter (any case)
   * lists, comma separated, in that order; an id without a record adds nothing.
   */
  public static XMLDocument doGetGetRecordByIdCSW(Connection conn, HttpServletRequest req,
      HttpServletResponse res, String server, String getURI, String postURI, String service,
      String version, CSWCacheManager cm, CSWResultSetCache cswResultSetCache) throws Exception
  {
    String ids = null;
    // Every parameter name is checked, so when ID appears under several casings the last one
    // enumerated wins.
    for (Enumeration e = req.getParameterNames(); e.hasMoreElements(); )
    {
      String key = (String)e.nextElement();
      if (key.equalsIgnoreCase("ID"))
        ids = req.getParameter(key);
    }
    XMLDocument doc = new XMLDocument();
    Element response = doc.createElementNS(CSWConstants.CSW_URL, "csw:GetRecordByIdResponse");
    doc.appendChild(response);
    PreparedStatement st = conn.prepareStatement(
        "SELECT r.record FROM mdsys.csw_records r WHERE r.record_id = :1");
    try
    {
      // With no ID parameter, ids is null and the StringTokenizer constructor throws
      // NullPointerException. Empty tokens between commas are skipped, so "a,,b" looks up only a
      // and b.
      StringTokenizer tokens = new StringTokenizer(ids, ",");
      while (tokens.hasMoreTokens())
      {
        st.setString(1, tokens.nextToken());
        ResultSet rs = st.executeQuery();
        if (rs.next())
        {
          // importNode copies the parsed record into doc, since a node from the parser's own
          // document cannot be appended here directly.
          response.appendChild(doc.importNode(CacheManager.parse(rs.getString(1)).getDocumentElement(), true));
        }
        Util.close(rs);
      }
    }
    finally
    {
      Util.close(st);
    }
    return doc;
  }
}
