package oracle.spatial.geometry;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A geometry as the database stores it: the SDO_GTYPE (dimension * 1000 + type, e.g. 3003 for a
 * 3D polygon), the SRID, the element info triplets and the ordinates.
 */
public class JGeometry {
  private final int gtype;
  private final int srid;
  private final int[] elemInfo;
  private final double[] ordinates;

  public JGeometry(int gtype, int srid, int[] elemInfo, double[] ordinates) {
    this.gtype = gtype;
    this.srid = srid;
    this.elemInfo = elemInfo;
    this.ordinates = ordinates;
  }

  /** The geometry type without its dimension: 3 for a 3003 or a 2003 polygon. */
  public int getType() {
    return gtype % 1000;
  }

  /** The number of ordinates per vertex. */
  public int getDimensions() {
    return gtype / 1000;
  }

  public int getSRID() {
    return srid;
  }

  public int[] getElemInfo() {
    return elemInfo;
  }

  public double[] getOrdinatesArray() {
    return ordinates;
  }

  /**
   * The parts that the element info gives (straight-line elements only): each point, line string
   * or polygon, a polygon being a 1003 ring and the 2003 rings after it. Each part is its
   * etype, then for each of its elements the start and end (exclusive) of its ordinates.
   */
  public int[][] getParts() {
    ArrayList parts = new ArrayList();
    for (int i = 0; i < elemInfo.length; i += 3) {
      if (elemInfo[i + 1] != 2003)
        parts.add(new int[] { elemInfo[i + 1] });
      int[] part = (int[])parts.get(parts.size() - 1);
      part = Arrays.copyOf(part, part.length + 2);
      part[part.length - 2] = elemInfo[i] - 1;
      part[part.length - 1] = i + 3 < elemInfo.length ? elemInfo[i + 3] - 1 : ordinates.length;
      parts.set(parts.size() - 1, part);
    }
    return (int[][])parts.toArray(new int[parts.size()][]);
  }
}
