package oracle.spatial.geometry;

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
}
