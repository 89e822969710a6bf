package oracle.spatial.ws.handler;

/**
 * Stands for the user(s) a request is made for; handed to each SpatialWSHandler call.
 */
public interface ConnectionAuthenticator {
}
