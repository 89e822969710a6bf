package oracle.spatial.ws.svrproxy;

import java.rmi.Remote;
import java.rmi.RemoteException;

import org.w3c.dom.Element;

/**
 * The SOAP interface of SdoWsService (a JAX-RPC service endpoint interface): a spatial request
 * document in, its response document out.
 */
public interface SdoWs extends Remote {
    Element makeSpatialRequest(Element request) throws RemoteException;
}
