// A stand-in for the application server's sign-in service principal, written for this project.
package oracle.security.jazn.spi.xml;

import java.security.Principal;

/**
 * A user signed in to the application server: a principal with a name.
 */
public class XMLRealmUser implements Principal {
  private final String name;

  public XMLRealmUser(String name) { this.name = name; }

  public String getName() { return name; }
}
