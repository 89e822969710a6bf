package oracle.spatial.ws.svrproxy;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleResultSet;
import oracle.spatial.util.Logger;
import oracle.spatial.ws.Util;
import oracle.spatial.ws.handler.ConnectionAuthenticator;
import oracle.spatial.ws.handler.SpatialWSHandler;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Despatches the inbound Spatial request document to a handler.
 * There are several kinds of documents for which we attempt to despatch:
 * <li>Conference requests
 * <li>Non-conference requests
 */
public class SdoRequestHandler implements SpatialWSHandler
{
	static Logger logger = Logger.getLogger("oracle.spatial.ws.svrproxy.SdoRequestHandler");
		
	  /**
	   * Process a request:
	   * <li> determines the kind of conference request it is:
	   *      Publish Request, Approve Request, 
	   *      Execute Request, Inspect Request, Inspect Result
	   * <li> or not a conference request: executes and returns result.
	   * If anything goes wrong this method should throw a RuntimeException.
	   * @param element The xml document in the form of a super request.
	   * @param authenticator Passed on to the conference handlers.
	   * @param connection A connection to the database to be used for
	   *   executing the request.
	   * @param instanceVariables Request properties, including USER_NAME.
	   * @return The response document.
	   */
	  public Element makeSpatialRequest ( Element element, 
	        ConnectionAuthenticator authenticator,
	        OracleConnection connection,
	        Hashtable instanceVariables)
	    throws RemoteException
    {
		    logger.finest("Enter SdoRequestHandler.makeSpatialRequest(...)");
        try {
	        XMLNode e = (XMLNode)element;
	        Node n;
	        
	        n = e.selectSingleNode("//mdsys:SdoRequest/mdsys:SdoRequestHeader[@conference_action=\"Publish Request\"]",
	            SdoRequestResolver.resolver);
	        if (n != null)
	            return makeSpatialRequest_PublishRequest(
	                element, authenticator, connection, instanceVariables);
                
	        n = e.selectSingleNode("//mdsys:SdoRequest/mdsys:SdoRequestHeader[@conference_action=\"Inspect Request\"]",
	            SdoRequestResolver.resolver);
	        if (n != null)
	            return makeSpatialRequest_InspectRequest(
	                element, authenticator, connection, instanceVariables);
	        n = e.selectSingleNode("//mdsys:SdoRequest/mdsys:SdoRequestHeader[@conference_action=\"Approve Request\"]",
	            SdoRequestResolver.resolver);
	        if (n != null)
	            return makeSpatialRequest_ApproveRequest(
	                element, authenticator, connection, instanceVariables);
	        n = e.selectSingleNode("//mdsys:SdoRequest/mdsys:SdoRequestHeader[@conference_action=\"Execute Request\"]",
	            SdoRequestResolver.resolver);
	        if (n != null)
	            return makeSpatialRequest_ExecuteRequest(
	                element, authenticator, connection, instanceVariables);
            n = e.selectSingleNode("//mdsys:SdoRequest/mdsys:SdoRequestHeader[@conference_action=\"Inspect Result\"]",
                SdoRequestResolver.resolver);
            if (n != null)
              return makeSpatialRequest_InspectResult(
                  element, authenticator, connection, instanceVariables);
	
            logger.finest("SdoRequestHandler.makeSpatialRequest for Non-conference request");
                    
	        /* carry on here to process non-conference request, departing its
             envelope. */
            Element inner = (Element)
                ((XMLNode)element).selectSingleNode(
                    "//mdsys:SdoRequest/mdsys:SdoRequestBody/*", 
                    SdoRequestResolver.resolver);
            String workspaceName = null;
            try {
                n = ((XMLNode)element).selectSingleNode("//mdsys:SdoRequest/mdsys:SdoRequestHeader/@workspace_id", 
                        SdoRequestResolver.resolver);
                if (n != null)
                    workspaceName = n.getNodeValue();
            } catch (Exception e2) {throw new RuntimeException(e2);}
            String userName = (String)instanceVariables.get("USER_NAME");
		    return SdoWsMultiplexer.invokeHandler(
	            inner, 
	            SdoWsMultiplexer.AUTHENTICATED_SOAP_CALL, 
	            new String[] {userName}, 
	            workspaceName, 
                instanceVariables);
	     } catch (Exception e) {
             logger.finest("Request not recognized");
             throw new RuntimeException(e);
         }
     }
	
	  /**
	   * Process a Publish Request request:
	   * <li> Generate a conference id
	   * <li> persist the request
	   * <li> persist the list of conference participants
	   * <li> return a conference document with the conference id and
	   *      empty body.
	   * If anything goes wrong this method should throw a RuntimeException.
	   * @param element The xml document in the form of a super request.
	   * @param authenticator Not used.
	   * @param connection A connection to the database to be used for
	   *   executing the request.
	   * @param instanceVariables Request properties.
	   * @return The response document.
	   */
	  private Element makeSpatialRequest_PublishRequest ( 
	        Element element, 
	        ConnectionAuthenticator authenticator,
	        OracleConnection connection,
	        Hashtable instanceVariables)
	  {
          logger.finest("SdoRequestHandler.makeSpatialRequest_PublishRequest Conference Request");

		  String s;
		  DOMParser parser = new DOMParser();
		  Statement stmt = null;
		  ResultSet rs = null;
		  String conferenceId;
		  
          /* Allocate a conference id */
		  try {
		      stmt = connection.createStatement();
		      rs = stmt.executeQuery(
		          "select mdsys.sdo_ws_conference_ids.nextval from dual");
		      if (rs.next() == false)
		          throw new RuntimeException();
		      conferenceId = rs.getString(1);
		  } catch (Exception e) {
		      throw new RuntimeException(e);
		  } finally {
		      Util.close(rs, stmt);
		  }

		  /* Persist the conference request document */
          PreparedStatement pstmt = null;
		  try {
              pstmt = connection.prepareStatement(
  		          "insert into mdsys.sdo_ws_conference (conference_id, request) values (?, xmltype(?))");
              Clob c = connection.createClob();
              OutputStream os = c.setAsciiStream(1);
              ((XMLNode)element).print(os);
              os.flush();
              os.close();
              pstmt.setString(1, conferenceId);
              pstmt.setClob(2, c);
              pstmt.execute();
              c.free();
		  } catch (Exception e) {
              throw new RuntimeException(e);
		  } finally {
              Util.close(pstmt);
		  }
		  
		  /* Add participants */
		  try {
		      Node n = ((XMLNode)element).selectSingleNode(
                  "//mdsys:SdoRequest/mdsys:SdoRequestHeader/@conference_participants",
                  SdoRequestResolver.resolver);
		      s = n.getNodeValue();
		      for (StringTokenizer st = new StringTokenizer(s); st.hasMoreElements();) {
		          String user = st.nextToken();
                  try {
                      pstmt = connection.prepareStatement(
              		          "insert into mdsys.sdo_ws_conference_participants (conference_id, participant, has_approved) values (?, ?, ?)");
                      pstmt.setString(1, conferenceId);
                      pstmt.setString(2, user);
                      pstmt.setInt(3, 0);
                      pstmt.execute();
		          } catch (Exception e) {
                      throw new RuntimeException(e);
		          } finally {
                      Util.close(pstmt);
		          }
		      }
		  } catch (Exception e) {
		      throw new RuntimeException(e);
		  }
		  
		  /* Return response */
		  try {
              StringBuilder requestBuf = new StringBuilder();
              requestBuf.append(
                      "<mdsys:SdoResponse\n");
              requestBuf.append(
                      "  xmlns:mdsys=\"http://www.oracle.com/2006/mdsys\"\n");
              requestBuf.append(
                      "  xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n");
              requestBuf.append(
                      "  <mdsys:SdoResponseHeader\n");
              requestBuf.append(
                      "    conference_action=\"Publish Request\"\n");
              requestBuf.append(
                      "    conference_id=\"").append(conferenceId).append("\"/>\n");
              requestBuf.append(
                      "  <mdsys:SdoResponseBody/>\n");
              requestBuf.append(
                      "</mdsys:SdoResponse>\n");
		      parser.parse(new ByteArrayInputStream(requestBuf.toString().getBytes()));
		      return parser.getDocument();
		  } catch (Exception e) {
		      throw new RuntimeException(e);
		  }
	  }
	  
	/**
	 * Typically called at the beginning of an operation upon a
	 * conference, this validates that the given user is a participant in 
	 * that conference. If not, it throws a RuntimeException to terminate the 
	 * Rpc call.
	 * @param user
	 * @param conferenceId
	 * @param connection
	 */
	private void verifyThatCallerIsParticipant(
	   String user, 
	   String conferenceId,
	   OracleConnection connection)
	{
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String query = 
                "select count(*) from mdsys.sdo_ws_conference_participants p where p.conference_id = ?" +
                " and upper(p.participant) = upper(?)";
            stmt = connection.prepareStatement(query);
            stmt.setString(1, conferenceId);
            stmt.setString(2, user);
            rs = stmt.executeQuery();
            if (rs.next() == false)
                throw new RuntimeException();
            if (rs.getInt(1) == 0)
                throw new RuntimeException("User " + user + " is not a conference participant.");
	
		} catch (Exception e) {
		    throw new RuntimeException(e);
		} finally {
		  Util.close(rs, stmt);
		}
	}
	
	  /**
	   * Process an Inspect Request request:
	   * <li> Check that it is a conference participant
	   * <li> Return the stored conference request document wrapped in a
	   *      response document with the conference id.
	   * If anything goes wrong this method should throw a RuntimeException.
	   * @param element The xml document in the form of a super request.
	   * @param authenticator Not used.
	   * @param connection A connection to the database to be used for
	   *   executing the request.
	   * @param instanceVariables Request properties, including USER_NAME.
	   * @return The response document.
	   */
	  private Element makeSpatialRequest_InspectRequest ( 
	        Element element, 
	        ConnectionAuthenticator authenticator,
	        OracleConnection connection,
	        Hashtable instanceVariables)
	  {
          logger.finest("SdoRequestHandler.makeSpatialRequest_InspectRequest Conference Request");

		  String s;
		  DOMParser parser = new DOMParser();
		  PreparedStatement stmt = null;
		  OracleResultSet rs = null;
		  String conferenceId = null;
		  
		  /* Extract conference_id from header */
		  try {
		    s = null;
		    Node n = ((XMLNode)element).selectSingleNode(
		        "//mdsys:SdoRequest/mdsys:SdoRequestHeader/@conference_id",
		        SdoRequestResolver.resolver);
		    if (n != null)
		      s = n.getNodeValue();
		    conferenceId = s;
		  } catch (Exception e) {
		    throw new RuntimeException(e);
		  }

		  /* Is user a participant? */
		  s = (String)instanceVariables.get("USER_NAME");
		  verifyThatCallerIsParticipant(s, conferenceId, connection);

		  /* Retrieve the conference request document */
	      String query;
		  XMLDocument document = null;
		  try {
		      query = 
		          "select c.request.getclobval() from mdsys.sdo_ws_conference c where conference_id = ?";
		      stmt = connection.prepareStatement(query);
		      stmt.setString(1, conferenceId);
		      rs = (OracleResultSet)stmt.executeQuery();
		      if (rs.next() == false)
		          throw new RuntimeException("Request " + conferenceId + " not found.");
		      Clob c = rs.getClob(1);
		      if (rs.next() == true)
		          throw new RuntimeException("Request " + conferenceId + " ambiguous.");
		      InputStream is = c.getAsciiStream();
              parser.parse(is);
		      is.close();
		      document = parser.getDocument();
		  } catch (Exception e) {
		      throw new RuntimeException(e);
		  } finally {
		      Util.close(rs, stmt);
		  }
		  
		  try {
              StringBuilder requestBuf = new StringBuilder();
              requestBuf.append(
                      "<mdsys:SdoResponse\n");
              requestBuf.append(
                      "  xmlns:mdsys=\"http://www.oracle.com/2006/mdsys\"\n");
              requestBuf.append(
                      "  xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n");
              requestBuf.append(
                      "  <mdsys:SdoResponseHeader\n");
              requestBuf.append(
                      "    conference_action=\"Inspect Request\"\n");
              requestBuf.append(
                      "    conference_id=\"").append(conferenceId).append("\"/>\n");
              requestBuf.append(
                      "  <mdsys:SdoResponseBody/>\n");
              requestBuf.append(
                      "</mdsys:SdoResponse>\n");
		      parser.parse(new ByteArrayInputStream(requestBuf.toString().getBytes()));
		      XMLDocument responseDoc = parser.getDocument();
              Node n = responseDoc.selectSingleNode(
                  "//mdsys:SdoResponse/mdsys:SdoResponseBody", 
                  SdoRequestResolver.resolver);
		      Node stored = document.getFirstChild();
		      stored = responseDoc.importNode(stored, true);
              n.appendChild(stored);
		      return responseDoc;
		  } catch (Exception e) {
		      throw new RuntimeException(e);
		  }
	  }
	  
	  /**
	   * Process an Approve Request request:
	   * <li> Check that it is a conference participant
	   * <li> Set has_approved flag
	   * If anything goes wrong this method should throw a RuntimeException.
	   * @param element The xml document in the form of a super request.
	   * @param authenticator Not used.
	   * @param connection A connection to the database to be used for
	   *   executing the request.
	   * @param instanceVariables Request properties, including USER_NAME.
	   * @return The response document.
	   */
	  private Element makeSpatialRequest_ApproveRequest ( 
	        Element element, 
	        ConnectionAuthenticator authenticator,
	        OracleConnection connection,
	        Hashtable instanceVariables)
	  {
          logger.finest("SdoRequestHandler.makeSpatialRequest_ApproveRequest Conference Request");

		  String s;
		  DOMParser parser = new DOMParser();
		  String conferenceId = null;
		  String user = null;
		  
		  user = (String)instanceVariables.get("USER_NAME");
		  
		  /* Extract conference_id from header */
		  try {
		    s = null;
		    Node n = ((XMLNode)element).selectSingleNode(
		        "//mdsys:SdoRequest/mdsys:SdoRequestHeader/@conference_id", 
		        SdoRequestResolver.resolver);
		    if (n != null)
		      s = n.getNodeValue();
		    conferenceId = s;
		  } catch (Exception e) {
		    throw new RuntimeException(e);
		  }

		  /* Is user a participant? */
		  verifyThatCallerIsParticipant((String)instanceVariables.get("USER_NAME"), conferenceId, connection);

		  /* Set has_approved flag. */
		  PreparedStatement pstmt = null;
		  try {
		      pstmt = connection.prepareStatement(
		          "update mdsys.sdo_ws_conference_participants set has_approved = 1 where"+
                  " conference_id = ? and upper(participant) = upper(?)");
		      pstmt.setString(1, conferenceId);
		      pstmt.setString(2, user);
              pstmt.execute();
		  } catch (Exception e) {
		      throw new RuntimeException(e);
		  } finally {
		      Util.close(pstmt);
		  }
		  
		  /* Return response */
		  try {
		      StringBuilder requestBuf = new StringBuilder();
		      requestBuf.append(
		              "<mdsys:SdoResponse\n");
		      requestBuf.append(
		              "  xmlns:mdsys=\"http://www.oracle.com/2006/mdsys\"\n");
		      requestBuf.append(
		              "  xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n");
		      requestBuf.append(
		              "  <mdsys:SdoResponseHeader\n");
		      requestBuf.append(
		              "    conference_action=\"Approve Request\"\n");
		      requestBuf.append(
		              "    conference_id=\"").append(conferenceId).append("\"/>\n");
		      requestBuf.append(
		              "  <mdsys:SdoResponseBody/>\n");
		      requestBuf.append(
		              "</mdsys:SdoResponse>\n");
		      parser.parse(new ByteArrayInputStream(requestBuf.toString().getBytes()));
		  } catch (Exception e) {
		      throw new RuntimeException(e);
		  }

		  return parser.getDocument();
	  }

	  
	  /**
	   * Process an Execute Request request:
	   * <li> Check that it is a conference participant
	   * <li> Check the participants' approvals
	   * <li> Get the list of approving participants
	   * <li> Invoke the Multiplexer
	   * <li> Persist the result
	   * <li> Return a conference document with the conference id and
	   *      empty body
	   * If anything goes wrong this method should throw a RuntimeException.
	   * @param element The xml document in the form of a super request.
	   * @param authenticator Not used.
	   * @param connection A connection to the database to be used for
	   *   executing the request.
	   * @param instanceVariables Request properties, including USER_NAME.
	   * @return The response document.
	   */
	  private Element makeSpatialRequest_ExecuteRequest ( 
	        Element element, 
	        ConnectionAuthenticator authenticator,
	        OracleConnection connection,
	        Hashtable instanceVariables)
	  {
          logger.finest("SdoRequestHandler.makeSpatialRequest_ExecuteRequest Conference Request");

		  String s;
		  DOMParser parser = new DOMParser();

		  String conferenceId = null;
		  
		  /* Extract conference_id from header */
		  try {
		    s = null;
		    Node n = ((XMLNode)element).selectSingleNode(
		        "//mdsys:SdoRequest/mdsys:SdoRequestHeader/@conference_id",
		        SdoRequestResolver.resolver);
		    if (n != null)
		      s = n.getNodeValue();
		    conferenceId = s;
		  } catch (Exception e) {
		    throw new RuntimeException(e);
		  }

          /* Is user a participant? */
          s = (String)instanceVariables.get("USER_NAME");
          verifyThatCallerIsParticipant(s, conferenceId, connection);

		  PreparedStatement stmt = null;
		  OracleResultSet rs = null;
		  
          /* Fetch the conference request document. */
          String query;
		  XMLDocument document = null;
		  try {
		      query = 
		          "select c.request.getclobval() from mdsys.sdo_ws_conference c where c.conference_id = ?";
		      stmt = connection.prepareStatement(query);
		      stmt.setString(1, conferenceId);
		      rs = (OracleResultSet)stmt.executeQuery();
		      if (rs.next() == false)
		          throw new RuntimeException("Request " + conferenceId + " not found.");
		      Clob c = rs.getClob(1);
		      if (rs.next() == true)
		          throw new RuntimeException("Request " + conferenceId + " ambiguous.");
		      InputStream is = c.getAsciiStream();
              parser.parse(is);
		      is.close();
		      document = parser.getDocument();
		  } catch (Exception e) {
		      throw new RuntimeException(e);
		  } finally {
		      Util.close(rs, stmt);
		  }
		  
		  /* Check for participants that have not yet approved */
		  try {
		  query = 
		      "select count(*) from mdsys.sdo_ws_conference_participants p where p.conference_id = ?" +
		      " and p.has_approved = 0";
		  stmt = connection.prepareStatement(query);
		  stmt.setString(1, conferenceId);
		  rs = (OracleResultSet)stmt.executeQuery();
		  if (rs.next() == false)
		      throw new RuntimeException();
		  if (rs.getInt(1) > 0)
		      throw new RuntimeException("Some participants have not yet approved.");
		  } catch (Exception e) {
		      throw new RuntimeException(e);
		  } finally {
		      Util.close(rs, stmt);
		  }

		  /* Fetch list of participants */
          Vector users = new Vector();
		  try {
		  query = 
		      "select p.participant from mdsys.sdo_ws_conference_participants p where p.conference_id = ?" +
		          " and p.has_approved = 1";
		  stmt = connection.prepareStatement(query);
		  stmt.setString(1, conferenceId);
		  rs = (OracleResultSet)stmt.executeQuery();
		  while(rs.next() == true) {
		      users.add(rs.getString(1));
		  }
		  } catch (Exception e) {
		      throw new RuntimeException(e);
		  } finally {
		      Util.close(rs, stmt);
		  }
		  
		  String[] usersArray = new String[users.size()];
		  for (int i = 0; i < usersArray.length; ++i) {
		      usersArray[i] = (String)users.get(i);
		  }
		  
		  System.out.println("Execute request, with multiple users " + users);
		  
		  XMLNode n;
		  XMLNode result = null;
		  try {
		  n = (XMLNode)document.selectSingleNode(
              "//mdsys:SdoRequest/mdsys:SdoRequestBody/*",
              SdoRequestResolver.resolver);
		  result = 
		      (XMLNode)
		      SdoWsMultiplexer.invokeHandler(
                 (Element)n, 
                 SdoWsMultiplexer.AUTHENTICATED_SOAP_CALL,
                 usersArray,
                 null,
                 instanceVariables);
		  } catch (Exception e) {
		      e.printStackTrace();
		      throw new RuntimeException(e);
		  }
		  
		  /* Persist result */
		  PreparedStatement pstmt = null;
		  try {
	          pstmt = connection.prepareStatement(
	              "insert into mdsys.sdo_ws_conference_results (conference_id, result) values (?, xmltype(?))");
	          Clob c = connection.createClob();
	          OutputStream os = c.setAsciiStream(1);
	          result.print(os);
	          os.flush();
	          os.close();
	          pstmt.setString(1, conferenceId);
	          pstmt.setClob(2, c);
	          pstmt.execute();
	          c.free();
		  } catch (Exception e) {
	          throw new RuntimeException(e);
		  } finally {
	          Util.close(pstmt);
		  }
	          
		  /* Return the conference document. */
		  try {
		      StringBuilder requestBuf = new StringBuilder();
              requestBuf.append(
                      "<mdsys:SdoResponse\n");
		      requestBuf.append(
		              "  xmlns:mdsys=\"http://www.oracle.com/2006/mdsys\"\n");
		      requestBuf.append(
		              "  xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n");
		      requestBuf.append(
		              "  <mdsys:SdoResponseHeader\n");
		      requestBuf.append(
		              "    conference_action=\"Execute Request\"\n");
		      requestBuf.append(
		              "    conference_id=\"").append(conferenceId).append("\"/>\n");
		      requestBuf.append(
		              "  <mdsys:SdoResponseBody/>\n");
		      requestBuf.append(
		              "</mdsys:SdoResponse>\n");
		      parser.parse(new ByteArrayInputStream(requestBuf.toString().getBytes()));
		      return parser.getDocument();
		  } catch (Exception e) {
		      throw new RuntimeException(e);
		  }
	  }

	  
	  /**
	   * Process an Inspect Result request:
	   * <li> Check that it is a conference participant
	   * <li> Get the result
	   * <li> Return the conference document
	   * If anything goes wrong this method should throw a RuntimeException.
	   * @param element The xml document in the form of a super request.
	   * @param authenticator Not used.
	   * @param connection A connection to the database to be used for
	   *   executing the request.
	   * @param instanceVariables Request properties, including USER_NAME.
	   * @return The response document.
	   */
	  private Element makeSpatialRequest_InspectResult ( 
	        Element element, 
	        ConnectionAuthenticator authenticator,
	        OracleConnection connection,
	        Hashtable instanceVariables)
	  {
          logger.finest("SdoRequestHandler.makeSpatialRequest_InspectResult Conference Request");

		  String s;
		  DOMParser parser = new DOMParser();
		  PreparedStatement stmt = null;
		  OracleResultSet rs = null;
		  String conferenceId = null;
		  
		  /* Extract conference_id from header */
		  try {
		    s = null;
		    Node n = ((XMLNode)element).selectSingleNode(
                "//mdsys:SdoRequest/mdsys:SdoRequestHeader/@conference_id",
                SdoRequestResolver.resolver);
		    if (n != null)
		      s = n.getNodeValue();
		    conferenceId = s;
		  } catch (Exception e) {
		    throw new RuntimeException(e);
		  }

		  /* Is user a participant? */
		  s = (String)instanceVariables.get("USER_NAME");
		  verifyThatCallerIsParticipant(s, conferenceId, connection);

		  /* Retrieve the conference result document */
          String query;
		  XMLDocument document = null;
		  try {
		      query = 
		          "select c.result.getclobval() from mdsys.sdo_ws_conference_results c where conference_id = ?";
		      stmt = connection.prepareStatement(query);
		      stmt.setString(1, conferenceId);
		      rs = (OracleResultSet)stmt.executeQuery();
		      if (rs.next() == false)
		          throw new RuntimeException("Request " + conferenceId + " not found.");
		      Clob c = rs.getClob(1);
		      if (rs.next() == true)
		          throw new RuntimeException("Request " + conferenceId + " ambiguous.");
		      InputStream is = c.getAsciiStream();
              parser.parse(is);
		      is.close();
		      document = parser.getDocument();
		  } catch (Exception e) {
		      throw new RuntimeException(e);
		  } finally {
		      Util.close(rs, stmt);
		  }
		  
		  try {
		      StringBuilder requestBuf = new StringBuilder();
              requestBuf.append(
                      "<mdsys:SdoResponse\n");
              requestBuf.append(
                      "  xmlns:mdsys=\"http://www.oracle.com/2006/mdsys\"\n");
              requestBuf.append(
                      "  xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n");
              requestBuf.append(
                      "  <mdsys:SdoResponseHeader\n");
              requestBuf.append(
                      "    conference_action=\"Inspect Result\"\n");
              requestBuf.append(
                      "    conference_id=\"").append(conferenceId).append("\"/>\n");
              requestBuf.append(
                      "  <mdsys:SdoResponseBody/>\n");
              requestBuf.append(
                      "</mdsys:SdoResponse>\n");
		      parser.parse(new ByteArrayInputStream(requestBuf.toString().getBytes()));
		      XMLDocument responseDoc = parser.getDocument();
              Node n = responseDoc.selectSingleNode(
                  "//mdsys:SdoResponse/mdsys:SdoResponseBody", 
                  SdoRequestResolver.resolver);
		      Node stored = document.getFirstChild();
		      stored = responseDoc.importNode(stored, true);
              n.appendChild(stored);
		      return responseDoc;
		  } catch (Exception e) {
		      throw new RuntimeException(e);
		  }
	  }
	  
  public SdoRequestHandler()
  {
    super();
  }

  /**
   * Determines whether this object can handle the given operation.
   * 
   * @param e The dom element representing the request e.g.
   * &lt;mdsys:SdoRequest ...&gt;...&lt;/mdsys:SdoRequest&gt;
   * @return True if this handler can handle it. If called again with the same
   * argument, this method should return the same value.
   */
  public boolean canHandle(Element e)
  {
  	if (!e.getLocalName().equals("SdoRequest"))
  		return false;
  	if (!"http://www.oracle.com/2006/mdsys".equals(e.getNamespaceURI()))
  		return false;
  	return true;
  }

  public String getName()
  {
    return "SpatialWS Sdo Request";
  }

  public String getVersion()
  {
    return "1.0";
  }

  public String getConnectionJndiName()
  {
	  return "jdbc/ConferenceProxyConnectionCoreDS";
  }

}
