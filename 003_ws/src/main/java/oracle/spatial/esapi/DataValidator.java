package oracle.spatial.esapi;

/**
 * Cleans request values before they are echoed into responses or headers.
 */
public class DataValidator {
  /**
   * Keeps only the characters of version lists and encoding names: letters, digits and . , - _ :
   * A null value comes back as null when allowNull is set, else as "".
   */
  public static String sanitize(String value, boolean allowNull) {
    if (value == null)
      return allowNull ? null : "";
    return value.replaceAll("[^A-Za-z0-9.,\\-_:]", "");
  }
}
