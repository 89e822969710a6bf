package oracle.spatial.ws;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The web app (src/main/webapp with its web.xml and jetty-env.xml) in an embedded Jetty on a free
 * loopback port, started once for all tests of the JVM, and plain HTTP calls to it.
 */
public class WebApp {
  /** The context root that KMLServlet's NetworkLink names. */
  public static final String CONTEXT = "/SpatialWS-SpatialWS-context-root";
  private static String base;
  private static ClassLoader loader;

  /** Makes the web app's JNDI names (java:comp/env) visible to the calling thread. */
  public static void enter() throws Exception {
    url("/");
    Thread.currentThread().setContextClassLoader(loader);
  }

  public static synchronized String url(String path) throws Exception {
    if (base == null) {
      Server server = new Server();
      ServerConnector connector = new ServerConnector(server);
      connector.setHost("127.0.0.1");
      server.addConnector(connector);
      WebAppContext ctx = new WebAppContext("src/main/webapp", CONTEXT);
      ctx.setParentLoaderPriority(true);
      ctx.setConfigurationClasses(new String[] {
        "org.eclipse.jetty.webapp.WebInfConfiguration",
        "org.eclipse.jetty.webapp.WebXmlConfiguration",
        "org.eclipse.jetty.webapp.MetaInfConfiguration",
        "org.eclipse.jetty.plus.webapp.EnvConfiguration",
        "org.eclipse.jetty.plus.webapp.PlusConfiguration",
        "org.eclipse.jetty.webapp.JettyWebXmlConfiguration" });
      server.setHandler(ctx);
      server.start();
      loader = ctx.getClassLoader();
      base = "http://127.0.0.1:" + connector.getLocalPort() + CONTEXT;
    }
    return base + path;
  }

  /** Status code, a newline, then the body as text. */
  public static String get(String path) throws Exception {
    return call(path, null, null);
  }

  public static String post(String path, String contentType, String body) throws Exception {
    return call(path, contentType, body);
  }

  private static String call(String path, String contentType, String body) throws Exception {
    HttpURLConnection c = (HttpURLConnection)new URL(url(path)).openConnection();
    if (body != null) {
      c.setDoOutput(true);
      c.setRequestProperty("Content-Type", contentType);
      try (OutputStream out = c.getOutputStream()) {
        out.write(body.getBytes("UTF-8"));
      }
    }
    int status = c.getResponseCode();
    InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    if (in != null)
      in.transferTo(bytes);
    return status + "\n" + bytes.toString("UTF-8");
  }
}
