/*
 * Routes each incoming spatial web service request to the first registered handler that accepts
 * it, and runs that handler on a database connection from its own pool. A static initializer reads
 * the web service config file and creates each handler class named under /WSConfig/Handlers by
 * reflection. It pairs each handler with a connection pool and the anonymous user names from its
 * config entry. invokeHandler walks these pairs in registration order, chooses the user name by
 * call type, borrows a connection and returns it to the pool in a finally block. A missing handler
 * or an unknown call type comes back as an SdoResponse error document, not as an exception.
 */
package oracle.spatial.ws.svrproxy;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Constructor;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import oracle.jdbc.OracleConnection;
import oracle.spatial.util.Logger;
import oracle.spatial.ws.WSProperties;
import oracle.spatial.ws.connectionpool.ConnectionPool;
import oracle.spatial.ws.connectionpool.ConnectionPoolFactory;
import oracle.spatial.ws.connectionpool.ConnectionPoolFixedAppUser;
import oracle.spatial.ws.handler.ConnectionAuthenticatorImpl;
import oracle.spatial.ws.handler.SpatialWSHandler;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLText;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SdoWsMultiplexer {

  private static Logger logger = 
    Logger.getLogger("oracle.spatial.ws.svrproxy.SdoWsMultiplexer");

  /**
   * Binds one handler to its pool and to the anonymous XML and SOAP user names, which are read
   * once when the object is built and never change afterwards.
   */
  private static class HandlerWithConnectionPool {

    private final SpatialWSHandler m_handler;
    private final ConnectionPool   m_pool;
    private final String           m_anonymousXmlUserName;
    private final String           m_anonymousSoapUserName;

    protected HandlerWithConnectionPool(SpatialWSHandler handler, 
                                        XMLElement configInfo, 
                                        ConnectionPool pool) {
      m_handler = handler;
      m_pool = pool;
      

      // Read config info specific to anonymous service calls

      try {

        // Get anonymous XML user

        if (!(pool instanceof ConnectionPoolFixedAppUser)) {

          // selectSingleNode returns null when the Anonymous_xml_user child or its text is absent,
          // so a missing entry leaves the user name null instead of failing.
          XMLText xmlUserNode = 
            (XMLText)configInfo.selectSingleNode("Anonymous_xml_user/text()", 
                                                 null);
          if (xmlUserNode == null) {
            m_anonymousXmlUserName = null;
            logger.warn("Did not find anonymous XML user ");
          } else {
            m_anonymousXmlUserName = xmlUserNode.getNodeValue().trim();
            logger.warn("Found anonymous XML user " + 
                        m_anonymousXmlUserName);
          }

          // Get anonymous SOAP user

          XMLText soapUserNode = 
            (XMLText)configInfo.selectSingleNode("Anonymous_soap_user/text()", 
                                                 null);
          if (soapUserNode == null) {
            m_anonymousSoapUserName = null;
            logger.info("Did not find anonymous SOAP user ");
          } else {
            m_anonymousSoapUserName = soapUserNode.getNodeValue().trim();
            logger.info("Found anonymous SOAP user " + 
                        m_anonymousSoapUserName);
          }

        } else {
          // A fixed application user pool does not need per-call anonymous users, so both names
          // stay null and the config entries are not read.
          m_anonymousXmlUserName = null;
          m_anonymousSoapUserName = null;
          logger.info("Anonymous SOAP and XML users not required for fixed app user.");
        }
      } catch (Exception e) {
        logger.error(e.getMessage());
        e.printStackTrace();
        // The RuntimeException reaches the static initializer's catch, which ends the registration
        // loop, so handlers listed after a failing entry are not registered.
        throw new RuntimeException(e);
      }
    }

    protected final SpatialWSHandler getHandler() {
      return m_handler;
    }

    protected final ConnectionPool getConnectionPool() {
      return m_pool;
    }

    protected final String getAnonymousXmlUser() {
      return m_anonymousXmlUserName;
    }

    protected final String getAnonymousSoapUser() {
      return m_anonymousSoapUserName;
    }

  }

  /**
   * Builds the pool from the handler's JNDI name, its name and its own config element, then
   * registers the pair.
   */
  private static void registerHandler(SpatialWSHandler handler, 
                                      XMLElement configInfo) {

    // Get connection pool from config file

    ConnectionPool pool = 
      ConnectionPoolFactory.getConnectionPool(handler.getConnectionJndiName(), 
                                              handler.getName(), configInfo);

    registerHandler(handler, configInfo, pool);
  }

  private static void registerHandler(SpatialWSHandler handler, 
                                      XMLElement configInfo, 
                                      ConnectionPool pool) {
    // Insertion order is dispatch order: invokeHandler tries handlers in the order the config file
    // lists them.
    handlers.add(new HandlerWithConnectionPool(handler, configInfo, pool));
  }

  /**
   * For AUTHENTICATED_SOAP_CALL the caller's userName array is used as given; for the anonymous
   * types it is replaced by a one-element array holding the configured anonymous name, which may
   * be null. passWord and serviceProps are passed through unchanged.
   */
  protected static Element invokeHandler(Element request, 
                                         int callAuthenticationType, 
                                         String[] userName, 
                                         String passWord, 
                                         Hashtable serviceProps) throws 
    RemoteException, SQLException {
    boolean handlerFound = false;

    for (Iterator i = handlers.iterator(); i.hasNext(); ) {
      // The flag becomes true as soon as any handler is registered, even if none matches, so the
      // error message can tell an empty registry from an unrecognized request.
      handlerFound = true;
      HandlerWithConnectionPool handlerWithConnectionPool = 
        (HandlerWithConnectionPool)i.next();
      SpatialWSHandler handler = handlerWithConnectionPool.getHandler();
      // The first handler whose canHandle accepts the request wins, and no later handler is
      // consulted.
      if (handler.canHandle(request)) {

        switch (callAuthenticationType) {
        case AUTHENTICATED_SOAP_CALL:
          // Set user name to caller
          break;
        case ANONYMOUS_SOAP_CALL:
          userName = 
              new String[] { handlerWithConnectionPool.getAnonymousSoapUser() 
              };
          break;
        case ANONYMOUS_XML_CALL:
          userName = 
              new String[] { handlerWithConnectionPool.getAnonymousXmlUser() 
              };
          break;
        default:
          // The call type is checked only after a handler has matched, so an unknown type with no
          // matching handler gets the "not recognized" message instead.
          return generateError("Unrecognized authentication type of call = " + 
                               callAuthenticationType);
        }

        for (int j = 0; j < userName.length; j++) {
          // Null entries are skipped here but still go to the pool and the authenticator.
          if (userName[j] != null)
            logger.info("Set user " + userName[j]);
        }

        OracleConnection conn = null;
        Element xmlResponse = null;
        try {
          conn = 
              handlerWithConnectionPool.getConnectionPool().getUserConnection(userName, 
                                                                              passWord);
          // Auto-commit is off while the handler runs, so its statements share one transaction. It
          // is set back to true only when makeSpatialRequest returns normally.
          conn.setAutoCommit(false);
          xmlResponse = 
              handlerWithConnectionPool.getHandler().makeSpatialRequest(request, 
                                                                        new ConnectionAuthenticatorImpl(userName), 
                                                                        conn, 
                                                                        serviceProps);
          conn.setAutoCommit(true);
        } finally {
          // Runs on every exit after a handler matched. If getUserConnection threw, conn is still
          // null when it is passed here.
          handlerWithConnectionPool.getConnectionPool().relinquishUserConnection(conn);
        }
        conn = null;
        return xmlResponse;
      }
    }

    String msg = "";
    if (handlerFound)
      msg = "This request was not recognized.";
    else
      msg = "No handlers in system.";

    return generateError(msg);
  }

  /**
   * Parses a fixed SdoResponse template with msg inserted as raw text. A msg containing markup
   * such as "<" or "&" makes the parse fail; that failure is logged and null is returned.
   */
  protected static Element generateError(String msg) {
    try {
      DOMParser p = new DOMParser();
      p.parse(new ByteArrayInputStream(("<mdsys:SdoResponse\n" + 
                                        "  xmlns:mdsys=\"http://www.oracle.com/2006/mdsys\"\n" + 
                                        "  xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n" + 
                                        "  <mdsys:SdoResponseHeader/>\n" + 
                                        "  <mdsys:SdoResponseBody>" + 
                                        "<mdsys:SdoWsError>" + msg + 
                                        "</mdsys:SdoWsError>" + 
                                        "</mdsys:SdoResponseBody>\n" + 
                                        "</mdsys:SdoResponse>\n").getBytes()));
      return p.getDocument();
    } catch (Exception ex) {
      logger.error(ex);
    }
    return null;
  }

  /**
   * This field must stay above the static block, because static initializers run in textual order
   * and the block adds to this vector.
   */
  private static Vector<HandlerWithConnectionPool> handlers = 
    new Vector<HandlerWithConnectionPool>();

  /**
   * Call-type codes given by callers in this package: SdoWsService passes 1, WFSWSImpl passes 2
   * and SdoWsXmlServlet passes 3.
   */
  protected static final int AUTHENTICATED_SOAP_CALL = 1;
  protected static final int ANONYMOUS_SOAP_CALL = 2;
  protected static final int ANONYMOUS_XML_CALL = 3;

  static {
    // Runs once, when the class is first initialized (for example on the first invokeHandler
    // call), so WSProperties.getPath must already name the config file by then.
    try {
      String rootPath=WSProperties.getRootPath();
      String WSconfigFileName = WSProperties.getPath(); 

      XMLElement configInfo = (XMLElement)WSProperties.parseConfigFile(
          WSconfigFileName).getDocumentElement();

      // Each child element of Handlers configures one handler, and its element name serves as the
      // handler name.
      NodeList handlerNodeList = 
        configInfo.selectNodes("/WSConfig/Handlers/*", null);

      for (int i = 0; i < handlerNodeList.getLength(); i++) {
        Node handlerNodeConfig = handlerNodeList.item(i);
        String handlerName = handlerNodeConfig.getNodeName();
        logger.info("Found Handler config (WSConfig.xml) for " + handlerName);
        SpatialWSHandler handler = createHandler(handlerName, (XMLElement)handlerNodeConfig);
        // A null from createHandler means the entry was unusable and already logged, so it is
        // skipped.
        if (handler != null)
          registerHandler(handler, (XMLElement)handlerNodeConfig);
      }
    } catch (Exception ex) {
      // Any failure here is only printed. Handlers registered before it stay in place, and
      // requests for the rest get an error document.
      ex.printStackTrace();
    }
  }

  /**
   * Reads the trimmed JavaClass text and loads that class. The class must implement
   * SpatialWSHandler and have a public no-argument constructor. Each failing step logs its own
   * message and returns null.
   */
  private static SpatialWSHandler createHandler(String handlerName, 
                                                XMLElement configInfo) {

    String className;
    Class classClass;
    Constructor classConstructor;
    Object handlerInstance;
    try {
      className = 
          configInfo.selectSingleNode("JavaClass/text()", null).getNodeValue().trim();
    } catch (Exception e) {
      logger.error("Could not find class name for handler " + handlerName);
      return null;
    }
    try {
      classClass = Class.forName(className);
    } catch (Exception e) {
      logger.error("Could not find class " + className);
      return null;
    }
    // Checked before instantiation so the cast on return cannot fail.
    if (!SpatialWSHandler.class.isAssignableFrom(classClass)) {
      logger.error("Class " + className + " is not a subclass of " + 
                   SpatialWSHandler.class.getName() + ".");
      return null;
    }
    try {
      classConstructor = classClass.getConstructor(new Class[] { });
    } catch (Exception e) {
      logger.error("Could not find constructor for class " + className);
      return null;
    }
    try {
      handlerInstance = classConstructor.newInstance(new Object[] { });
    } catch (Exception ee) {
      logger.error("Could not instantiate class " + className);
      return null;
    }
    return (SpatialWSHandler)handlerInstance;
  }
}
