package oracle.spatial.ws.connectionpool;

/**
 * Marks a pool whose connections all run as the data source's own user, so no anonymous users are
 * needed for it.
 */
public interface ConnectionPoolFixedAppUser extends ConnectionPool {
}
