package oracle.spatial.ws.svrproxy;

import oracle.xml.parser.v2.NSResolver;

/**
 * Binds the mdsys prefix of the request XPaths to the SdoRequest namespace.
 */
public class SdoRequestResolver implements NSResolver {
  public static final SdoRequestResolver resolver = new SdoRequestResolver();

  public String resolveNamespacePrefix(String prefix) {
    return "mdsys".equals(prefix) ? "http://www.oracle.com/2006/mdsys" : null;
  }
}
