package oracle.spatial.ws.handler;

import java.rmi.RemoteException;
import java.util.Hashtable;

import oracle.jdbc.OracleConnection;

import org.w3c.dom.Element;

/**
 * A request handler listed in the Handlers section of WSConfig.xml. SdoWsMultiplexer hands a
 * request to the first handler whose canHandle accepts it, on a connection from the pool of the
 * data source named by getConnectionJndiName.
 */
public interface SpatialWSHandler {
  Element makeSpatialRequest(Element element, ConnectionAuthenticator authenticator,
                             OracleConnection connection, Hashtable instanceVariables)
    throws RemoteException;

  boolean canHandle(Element e);

  String getName();

  String getVersion();

  String getConnectionJndiName();
}
