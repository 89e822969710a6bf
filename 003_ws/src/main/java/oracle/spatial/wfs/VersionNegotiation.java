package oracle.spatial.wfs;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;

import oracle.spatial.ows.exception.OWSException;
import oracle.spatial.ws.cache.CacheManager;

/**
 * Picks the WFS version that a GetCapabilities request is answered in.
 */
public class VersionNegotiation {
  /** The versions this service answers in, highest first. */
  public static final String[] SUPPORTED = { "1.1.0", "1.0.0" };

  /**
   * With ACCEPTVERSIONS: the first listed version that is supported (OWS Common), else a
   * VersionNegotiationFailed exception. Otherwise from VERSION (WFS 1.0.0): that version if
   * supported, else the highest supported version below it, else the lowest supported one. Only
   * the request is read; the GET interface passes null as the third and fifth arguments.
   */
  public static String negotiateVersion(Connection conn, GetCapabilitiesRequest req,
                                        Object requestElement, CacheManager cm,
                                        Object properties) throws OWSException {
    if (!req.getAcceptVersions().isEmpty()) {
      ArrayList acceptVersions = req.getAcceptVersions();
      for (int i = 0; i < acceptVersions.size(); i++)
        if (Arrays.asList(SUPPORTED).contains(acceptVersions.get(i)))
          return (String)acceptVersions.get(i);
      StringBuffer list = new StringBuffer();
      for (int i = 0; i < SUPPORTED.length; i++)
        list.append(i > 0 ? ", " : "").append(SUPPORTED[i]);
      throw new OWSException("VersionNegotiationFailed",
                             "None of the versions in ACCEPTVERSIONS is supported: " +
                             list, "AcceptVersions",
                             "VersionNegotiation.negotiateVersion", null);
    }
    for (int i = 0; i < SUPPORTED.length; i++)
      if (compare(SUPPORTED[i], req.getVersion()) <= 0)
        return SUPPORTED[i];
    return SUPPORTED[SUPPORTED.length - 1];
  }

  /** Compares dotted version numbers part by part, a missing part counting as 0. */
  private static int compare(String a, String b) {
    String[] x = a.split("\\."), y = b.split("\\.");
    for (int i = 0; i < Math.max(x.length, y.length); i++) {
      int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0,
                              i < y.length ? Integer.parseInt(y[i]) : 0);
      if (d != 0)
        return d;
    }
    return 0;
  }
}
