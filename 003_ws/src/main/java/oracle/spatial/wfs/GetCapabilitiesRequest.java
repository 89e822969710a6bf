package oracle.spatial.wfs;

import java.util.ArrayList;

/**
 * The versions of a GetCapabilities request: ACCEPTVERSIONS (possibly empty) and VERSION.
 */
public class GetCapabilitiesRequest {
  private ArrayList acceptVersions = new ArrayList();
  private String version;

  public void setAcceptVersions(ArrayList acceptVersions) {
    this.acceptVersions = acceptVersions;
  }

  public ArrayList getAcceptVersions() {
    return acceptVersions;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public String getVersion() {
    return version;
  }
}
