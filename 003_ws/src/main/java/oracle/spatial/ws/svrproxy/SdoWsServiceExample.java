/*
 * Runs SdoWsService outside a JAX-RPC container. start binds one OracleDataSource under every
 * resource-ref name from web.xml. It then initializes the service with dynamic proxies standing in
 * for the ServletEndpointContext, ServletContext, MessageContext and HttpServletRequest. call
 * parses a request, runs it as a Subject holding the named realm user and serializes the answer.
 * main walks one conference through publish, approval, execution and inspection, carrying the
 * conference id from the Publish Request answer into each later request.
 */
package oracle.spatial.ws.svrproxy;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.PrivilegedExceptionAction;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.security.auth.Subject;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.server.ServletEndpointContext;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.jdbc.pool.OracleDataSource;
import oracle.security.jazn.spi.xml.XMLRealmUser;
import oracle.spatial.ws.WSProperties;
import oracle.xml.parser.v2.DOMParser;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Plays the part of SdoWsService's JAX-RPC container, which can't be had here: it binds the web
 * app's data sources (web.xml's resource-refs) by JNDI name, as jetty-env.xml does, gives the
 * endpoint its context (the web app's root, an HTTP request) and calls it as a signed-in user
 * (a Subject holding an XMLRealmUser). main runs a conference of two users and prints each answer.
 */
public class SdoWsServiceExample {
  static final String NS = "xmlns:mdsys=\"http://www.oracle.com/2006/mdsys\"";

  /** SdoWsService, initialized on the web app whose root is webRoot. */
  public static SdoWsService start(final String webRoot) throws Exception {
    // The same data source, with this URL and user, serves each resource-ref.
    OracleDataSource ds = new OracleDataSource();
    ds.setURL("jdbc:oracle:thin:@localhost:1521/SDO");
    ds.setUser("SPATIAL_WS");
    // This needs an InitialContext whose java:comp can be looked up and can hold a new env
    // subcontext.
    Context env = ((Context)new InitialContext().lookup("java:comp")).createSubcontext("env");
    Context jdbc = env.createSubcontext("jdbc");
    NodeList names = WSProperties.parseConfigFile(webRoot + "/WEB-INF/web.xml")
        .getElementsByTagNameNS("*", "res-ref-name");
    for (int i = 0; i < names.getLength(); i++)
      jdbc.bind(names.item(i).getTextContent().trim().substring(5), ds);

    final ServletContext servletContext = (ServletContext)proxy(ServletContext.class, new InvocationHandler() {
      public Object invoke(Object o, Method m, Object[] a) {
        // Only getRealPath answers, resolving the path against webRoot: "/WEB-INF/web.xml" with
        // webRoot src/main/webapp gives src/main/webapp/WEB-INF/web.xml. Every other method
        // returns null, which throws NullPointerException where the result is a primitive.
        return m.getName().equals("getRealPath") ? new File(webRoot, (String)a[0]).getPath() : null;
      }
    });
    final HttpServletRequest request = (HttpServletRequest)proxy(HttpServletRequest.class, new InvocationHandler() {
      public Object invoke(Object o, Method m, Object[] a) {
        // Answers only the parts of a request URL: http, localhost, port 8080 and an empty context
        // path. Everything else is null.
        return m.getName().equals("getScheme") ? "http" : m.getName().equals("getServerName") ? "localhost" :
          m.getName().equals("getServerPort") ? (Object)8080 : m.getName().equals("getContextPath") ? "" : null;
      }
    });
    final MessageContext messageContext = (MessageContext)proxy(MessageContext.class, new InvocationHandler() {
      public Object invoke(Object o, Method m, Object[] a) {
        // containsProperty is always true, and every other call, such as getProperty, returns the
        // request proxy.
        return m.getName().equals("containsProperty") ? (Object)true : request;
      }
    });
    SdoWsService service = new SdoWsService();
    service.init(proxy(ServletEndpointContext.class, new InvocationHandler() {
      public Object invoke(Object o, Method m, Object[] a) {
        // getServletContext gives the proxy above; every other method, getMessageContext included,
        // gives the message context.
        return m.getName().equals("getServletContext") ? servletContext : messageContext;
      }
    }));
    return service;
  }

  /** The service's answer to request for user, or the message of its refusal. */
  public static String call(final SdoWsService service, String user, String request) throws Exception {
    final DOMParser p = new DOMParser();
    p.parse(new ByteArrayInputStream(request.getBytes("UTF-8")));
    Subject subject = new Subject();
    // The principal name is the user prefixed with "realm/", so alice becomes realm/alice.
    subject.getPrincipals().add(new XMLRealmUser("realm/" + user));
    try {
      Element response = (Element)Subject.doAs(subject, new PrivilegedExceptionAction() {
        public Object run() throws Exception {
          return service.makeSpatialRequest(p.getDocument());
        }
      });
      StringWriter out = new StringWriter();
      TransformerFactory.newInstance().newTransformer().transform(new DOMSource(response), new StreamResult(out));
      return out.toString();
    } catch (RuntimeException e) {
      Throwable t = e;
      while (t.getCause() != null)
        t = t.getCause();
      return "refused: " + t.getMessage();
    }
  }

  /** An SdoRequest with that header, holding body. */
  public static String request(String header, String body) {
    // header is pasted in as raw attributes of SdoRequestHeader, so it must be well-formed
    // attribute text such as conference_action="Inspect Request".
    return "<mdsys:SdoRequest " + NS + "><mdsys:SdoRequestHeader " + header + "/>" +
           "<mdsys:SdoRequestBody>" + body + "</mdsys:SdoRequestBody></mdsys:SdoRequest>";
  }

  /** The conference id of a Publish Request's answer. */
  public static String conferenceId(String answer) {
    // (?s) lets .* cross line breaks. The greedy leading .* makes the last conference_id attribute
    // win, and an answer with none comes back unchanged.
    return answer.replaceAll("(?s).*conference_id=\"([^\"]*)\".*", "$1");
  }

  public static void main(String[] args) throws Exception {
    SdoWsService service = start(args.length > 0 ? args[0] : "src/main/webapp");
    String test = "<mdsys:SdoTestRequest " + NS + "/>";
    // Each step is a user, an action and an explicit request; a null request is built from the
    // action and the current conference id.
    String[][] steps = {
      { "alice", "SdoTestRequest", test },
      { "alice", "Publish Request", request("conference_action=\"Publish Request\" conference_participants=\"alice bob\"", test) },
      { "bob", "Inspect Request", null }, { "alice", "Approve Request", null },
      { "alice", "Execute Request", null }, { "bob", "Approve Request", null },
      { "bob", "Execute Request", null }, { "alice", "Inspect Result", null },
      { "carol", "Inspect Request", null } };
    String id = null;
    for (int i = 0; i < steps.length; i++) {
      String[] step = steps[i];
      String req = step[2] != null ? step[2] :
          request("conference_action=\"" + step[1] + "\" conference_id=\"" + id + "\"", "");
      String answer = call(service, step[0], req);
      // Only the Publish Request answer sets id, and every later step relies on it, so it must
      // come before the first null-request step.
      if (step[1].equals("Publish Request"))
        id = conferenceId(answer);
      System.out.println("== " + step[1] + " as " + step[0] + "\n" + answer);
    }
  }

  private static Object proxy(Class type, InvocationHandler h) {
    return Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, h);
  }
}
