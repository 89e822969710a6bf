// A stand-in for the vendor's XML parser package, written for this project on Xerces.
package oracle.xml.parser.v2;

/**
 * Maps the namespace prefixes of an XPath expression to namespace URIs.
 */
public interface NSResolver {
  String resolveNamespacePrefix(String prefix);
}
