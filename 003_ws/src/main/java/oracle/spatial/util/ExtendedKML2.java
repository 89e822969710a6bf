package oracle.spatial.util;

import java.util.Collections;
import java.util.List;

import oracle.spatial.geometry.JGeometry;

/**
 * Geometries as a KML document: a Placemark for each point, line or polygon, its coordinates
 * taken from the ordinates, a vertex for each getDimensions() ordinates. The arguments after the
 * geometries are KMLServlet's request values; the table name names the document and a non-empty
 * label names each Placemark. A polygon's 1003 ring is its outerBoundaryIs, each 2003 ring an
 * innerBoundaryIs; a multi-part geometry is a MultiGeometry of its parts.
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

  public static String to_KML(List geoms, String[] tableName, String[] columnName,
                              int geometryCount, String[] label, String[] lod,
                              boolean[] sdoFilter, String[] serverName, int[] serverPort)
  {
    StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<kml xmlns=\"http://earth.google.com/kml/2.1\">\n<Document>\n<name>" + tableName[0]
        + "</name>\n");
    for (int n = 0; n < geoms.size(); n++)
    {
      JGeometry g = (JGeometry)geoms.get(n);
      sb.append("<Placemark>\n");
      if (label[0].length() > 0)
        sb.append("<name>").append(label[0]).append("</name>\n");
      int[][] parts = g.getParts();
      if (g.getType() > 4)
        sb.append("<MultiGeometry>\n");
      for (int p = 0; p < parts.length; p++)
      {
        int[] part = parts[p];
        if (part[0] == 1)
          sb.append("<Point><coordinates>").append(coordinates(g, part[1], part[2]))
            .append("</coordinates></Point>\n");
        else if (part[0] == 2)
          sb.append("<LineString><coordinates>").append(coordinates(g, part[1], part[2]))
            .append("</coordinates></LineString>\n");
        else
        {
          sb.append("<Polygon>");
          for (int r = 1; r < part.length; r += 2)
          {
            String boundary = r == 1 ? "outerBoundaryIs" : "innerBoundaryIs";
            sb.append("<").append(boundary).append("><LinearRing><coordinates>")
              .append(coordinates(g, part[r], part[r + 1]))
              .append("</coordinates></LinearRing></").append(boundary).append(">");
          }
          sb.append("</Polygon>\n");
        }
      }
      if (g.getType() > 4)
        sb.append("</MultiGeometry>\n");
      sb.append("</Placemark>\n");
    }
    return sb.append("</Document>\n</kml>").toString();
  }

  /** The coordinates of the ordinates from up to to (exclusive). */
  private static String coordinates(JGeometry g, int from, int to)
  {
    StringBuilder coords = new StringBuilder();
    double[] ords = g.getOrdinatesArray();
    for (int i = from; i < to; i++)
      coords.append(i == from ? "" : i % g.getDimensions() == 0 ? " " : ",").append(ords[i]);
    return coords.toString();
  }
}
