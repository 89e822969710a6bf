package oracle.spatial.geocoder.common;

/**
 * An address, as given to the geocoder or as found by it.
 */
public class GeocoderAddress {
  public long id;
  public String settlement;
  public String municipality;
  public String order1;           // the region
  public String builtUpArea;
  public String subArea;
  public String postalCode;
  public String fullPostalCode;
  public String country;          // ISO 3166 two-letter code
  public double[] coordinates;    // longitude, latitude
  public int srid;
  public long edgeId;             // the road segment of the point
  public char side;               // side of the road segment, 'L' or 'R'
  public int dca;                 // the data covering area (partition) of the match
  /** The 17-character match vector: which parts of the input matched. */
  public StringBuffer errorMessage;
  public int matchCode;
  public int matchMode;
  private String inputVector;     // which parts the input address gave

  public String getSettlement() {
    return settlement;
  }

  public String getInputVector() {
    return inputVector;
  }

  public void setInputVector(String inputVector) {
    this.inputVector = inputVector;
  }
}
