package oracle.spatial.ws.svrproxy;

import java.io.ByteArrayInputStream;
import java.rmi.RemoteException;
import java.util.Hashtable;

import oracle.jdbc.OracleConnection;
import oracle.spatial.ws.handler.ConnectionAuthenticator;
import oracle.spatial.ws.handler.SpatialWSHandler;
import oracle.xml.parser.v2.DOMParser;

import org.w3c.dom.Element;

/**
 * Answers an SdoTestRequest document with a fixed, empty SdoTestResponse.
 */
public class SdoTestRequestHandler implements SpatialWSHandler
{

	  /**
	   * Process a test request: returns an empty SdoTestResponse document.
	   * If anything goes wrong this method should throw a RuntimeException.
	   * @param element The request document; not inspected.
	   * @param authenticator Not used.
	   * @param connection Not used.
	   * @param instanceVariables Not used.
	   * @return The test response document.
	   */
	  public Element makeSpatialRequest ( 
	        Element element, 
	        ConnectionAuthenticator authenticator,
	        OracleConnection connection,
	        Hashtable instanceVariables)
      throws RemoteException
	  {
		  try {
			  DOMParser parser = new DOMParser();
			  parser.parse(new ByteArrayInputStream((
		            "<mdsys:SdoTestResponse\n"+
				    "  xmlns:mdsys=\"http://www.oracle.com/2006/mdsys\"\n"+
				    "  xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n"+
				    "</mdsys:SdoTestResponse>\n"+
                "").getBytes())
            );
			  return parser.getDocument();
		  } catch (Exception e) {
			  throw new RuntimeException(e);
		  }
	  }

  public SdoTestRequestHandler()
  {
    super();
  }

  /**
   * Determines whether this object can handle the given operation.
   * 
   * @param e The dom element representing the request e.g.
   * &lt;mdsys:SdoTestRequest ...&gt;...&lt;/mdsys:SdoTestRequest&gt;
   * @return True if this handler can handle it. If called again with the same
   * argument, this method should return the same value.
   */
  public boolean canHandle(Element e)
  {
  	if (!e.getLocalName().equals("SdoTestRequest"))
  		return false;
  	if (!"http://www.oracle.com/2006/mdsys".equals(e.getNamespaceURI()))
  		return false;
  	return true;
  }

  public String getName()
  {
    return "SpatialWS Sdo Test Request";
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
