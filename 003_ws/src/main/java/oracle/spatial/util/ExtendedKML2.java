package oracle.spatial.util;

import java.util.Collections;
import java.util.List;

import oracle.spatial.geometry.JGeometry;

/**
 * Geometries as a KML document: a Placemark for each point, line or polygon, its coordinates
 * taken from the ordinates, a vertex for each getDimensions() ordinates. The arguments after the
 * geometries are KMLServlet's request values; the table name names the document and a non-empty
 * label names each Placemark.
 */
public class ExtendedKML2
{
  public static String to_KML(JGeometry geom, String[] tableName, String[] columnName,
                              int geometryCount, String[] label, String[] lod,
                              boolean[] sdoFilter, String[] serverName, int[] serverPort)
  {
    return to_KML(Collections.singletonList(geom), tableName, columnName, geometryCount, label,
                  lod, sdoFilter, serverName, serverPort);
  }

  public static String to_KML(List<JGeometry> geoms, String[] tableName, String[] columnName,
                              int geometryCount, String[] label, String[] lod,
                              boolean[] sdoFilter, String[] serverName, int[] serverPort)
  {
    StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<kml xmlns=\"http://earth.google.com/kml/2.1\">\n<Document>\n<name>" + tableName[0]
        + "</name>\n");
    for (JGeometry g : geoms)
    {
      sb.append("<Placemark>\n");
      if (label[0].length() > 0)
        sb.append("<name>").append(label[0]).append("</name>\n");
      StringBuilder coords = new StringBuilder();
      double[] ords = g.getOrdinatesArray();
      for (int i = 0; i < ords.length; i++)
        coords.append(i == 0 ? "" : i % g.getDimensions() == 0 ? " " : ",").append(ords[i]);
      if (g.getType() == 1)
        sb.append("<Point><coordinates>").append(coords).append("</coordinates></Point>\n");
      else if (g.getType() == 2)
        sb.append("<LineString><coordinates>").append(coords)
          .append("</coordinates></LineString>\n");
      else
        sb.append("<Polygon><outerBoundaryIs><LinearRing><coordinates>").append(coords)
          .append("</coordinates></LinearRing></outerBoundaryIs></Polygon>\n");
      sb.append("</Placemark>\n");
    }
    return sb.append("</Document>\n</kml>").toString();
  }
}
