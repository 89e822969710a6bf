/*
 * Provides the SOAP endpoint for authenticated spatial requests. init receives the servlet
 * endpoint context from the runtime, points WSProperties at the config files under WEB-INF/conf
 * and loads the caches. makeSpatialRequest takes the user name from the caller's security subject,
 * adds it to properties derived from the HTTP request and forwards the request to SdoWsMultiplexer
 * as an authenticated SOAP call. getProperties depends on the context that init stores.
 */
package oracle.spatial.ws.svrproxy;

import java.rmi.RemoteException;
import java.security.AccessController;
import java.security.Principal;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.Subject;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.server.ServiceLifecycle;
import javax.xml.rpc.server.ServletEndpointContext;

import oracle.spatial.csw.CSWCacheLoader;
import oracle.spatial.util.Logger;
import oracle.spatial.ws.CacheLoader;
import oracle.spatial.ws.WSProperties;

import org.w3c.dom.Element;

public class SdoWsService implements SdoWs,ServiceLifecycle 
{
    private static Logger logger = Logger
            .getLogger("oracle.spatial.ws.svrproxy.SdoWsService");

    public static final String PROP_SERVICE_URI_PREFIX = "SERVICE_URI_PREFIX";

    public static final String PROP_WFS_URI_PATTERN = "WFS_GET_URI_PATTERN";

    public static final String PROP_CSW_URI_PATTERN = "CSW_GET_URI_PATTERN";

    public static final String PROP_SERVICE_URI_PATTERN= "SERVICE_URI_PATTERN";

    public static final String PROP_USER_NAME = "USER_NAME";

    /**
     * Reads the Subject of the current access control context and keeps only principals of the
     * XMLRealmUser class. It returns the part of the first principal's name after the last "/", so
     * "a/b/user1" gives "user1", and a name with no "/" is returned whole.
     */
    private static String getUser() {
        Subject subject = Subject.getSubject(AccessController.getContext());

        if (subject == null) {
            logger.info("No subject specified in request.");
            throw new RuntimeException("No subject specified in request.");
        }

        Set principals;

        try {
            // The principal class is loaded by name, so a runtime without it fails here with a
            // RuntimeException wrapping ClassNotFoundException.
            principals = subject.getPrincipals(Class
                    .forName("oracle.security.jazn.spi.xml.XMLRealmUser").asSubclass(Principal.class));
        }
        catch (ClassNotFoundException cnfe) {
            throw new RuntimeException(cnfe);
        }

        for (Iterator i = principals.iterator(); i.hasNext();) {
            // The loop returns on its first pass, so when there are several principals the result
            // depends on the set's iteration order.
            Principal principal = (Principal) i.next();
            return principal.getName().substring(
                    principal.getName().lastIndexOf("/") + 1);
        }
        logger.info("No user specified in request.");
        throw new RuntimeException("No user specified in request.");
    }

    /**
     * Both fields are null until init runs, and getProperties needs servletEndpointContext.
     */
    ServletEndpointContext servletEndpointContext=null;
    ServletContext servletContext=null; 

    public void init(Object o) throws ServiceException
    {
        try {
            // The runtime must pass a ServletEndpointContext. Any other object causes a
            // ClassCastException, which the catch below only logs.
            servletEndpointContext=(ServletEndpointContext) o ;
            servletContext=servletEndpointContext.getServletContext();
            String rootPath=servletContext.getRealPath("/");
            WSProperties.setRootPath(rootPath);
            WSProperties.setPath(rootPath +"/WEB-INF/conf/WSConfig.xml");
            WSProperties.setWFSConfigPath(rootPath +"/WEB-INF/conf/WFSConfig.xml");
            WSProperties.setCSWConfigPath(rootPath +"/WEB-INF/conf/CSWConfig.xml");
            String ws=WSProperties.getPath();
            String wfs=WSProperties.getWFSConfigPath();
            String csw =WSProperties.getCSWConfigPath();
            logger.info("Ws Configure file is "+ ws);
            logger.info("Wfs Configure file is "+ wfs);
            logger.info("Csw Configure file is "+ csw);
            WSProperties.setLogProperties();
            CacheLoader.loadCache();	
		    CSWCacheLoader.loadCache();
        } catch (Exception ex) {
            // Failures are logged, not rethrown, so the endpoint still starts even when the paths
            // or caches are not set up.
            logger.fatal(ex);
        }
    }

    public void destroy() {
    }

    protected Hashtable getProperties() {

        MessageContext msgContext=servletEndpointContext.getMessageContext();
        HttpServletRequest httpRequest=null;
        // The HTTP request is looked up under one key first and then the other. If neither holds
        // it, null is passed on to WSProperties.
        if(msgContext.containsProperty("oracle.webservices.server.HttpServletRequest"))
        {
          httpRequest=(HttpServletRequest)msgContext.getProperty("oracle.webservices.server.HttpServletRequest");
        }
        else
        {
          httpRequest=(HttpServletRequest)msgContext.getProperty("oracle.j2ee.ws.server.http.HttpServletRequest");
        }
        

        return WSProperties.getProperties(httpRequest, false);
    }

    /**
     * Test whether a string is undefined: empty or null
     */
    protected static boolean isUndefined(String str) {
        if (str == null)
            return true;
        if (str.length() == 0)
            return true;
        return false;
    }


    /**
     * Remote and SQL exceptions are logged and reach the caller as a RemoteException. Runtime
     * exceptions, including those from getUser, propagate to the caller.
     */
    public Element makeSpatialRequest(Element request) throws RemoteException {

        // getUser throws before any work is done when no subject or user is present.
        String userName = getUser();
        logger.info("Make Spatial Request, using " + userName);

        Element res = null;
        Hashtable props = getProperties();
        // The user name is added so that handlers can read it from the service properties as well
        // as from the authenticator.
        props.put(PROP_USER_NAME, userName);

        try {
            // No password is sent, and the authenticated call type keeps this one-element user
            // array unchanged.
            res = SdoWsMultiplexer.invokeHandler
                    (request, SdoWsMultiplexer.AUTHENTICATED_SOAP_CALL, 
                     new String[] { userName }, null, props);
        } catch (RemoteException e) {
            logger.error(e);
            throw e;
        } catch (SQLException e) {
            logger.error(e);
            throw new RemoteException(e.getMessage(), e);
        }
        return res;
    }
}
