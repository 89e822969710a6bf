/*
 * Serves WFS over SOAP as a JAX-WS provider working on message payloads. invoke copies the
 * incoming Source into a new DOM document with an identity transform. It dispatches the root
 * element to SdoWsMultiplexer as an anonymous SOAP call, using properties taken from the servlet
 * request. WFSHandler.processResponse then shapes the result, which is returned wrapped in a
 * DOMSource.
 */
package oracle.spatial.ws.svrproxy;

import java.util.Hashtable;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.ws.BindingType;
import javax.xml.ws.Provider;
import javax.xml.ws.Service;
import javax.xml.ws.ServiceMode;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.WebServiceProvider;
import javax.xml.ws.handler.MessageContext;

import oracle.spatial.util.Logger;
import oracle.spatial.wfs.WFSHandler;
import oracle.spatial.ws.WSProperties;

import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;

@ServiceMode(value=Service.Mode.PAYLOAD)
@BindingType(value="http://schemas.xmlsoap.org/wsdl/soap/http")
@WebServiceProvider(targetNamespace="http://www.opengis.net/wfs",serviceName="SpatialWSSoapHttpPort",portName="WFSSoapPort",wsdlLocation="WEB-INF/wsdl/wfs/wfs.wsdl")
public class WFSWSImpl implements Provider<Source> {

    private static Logger logger = Logger.getLogger(WFSWSImpl.class.getName());

    /** WebServiceContext is injected by the JAX-WS runtime **/
    @Resource
    private WebServiceContext wsCtx;

    /**
     * One factory is shared by all requests, and access to it goes through the synchronized
     * getTransformer. Each call gets its own Transformer, so transformers are never shared between
     * requests.
     */
    private static TransformerFactory transformerFactory =
        TransformerFactory.newInstance();

    private static synchronized Transformer getTransformer()
        throws TransformerConfigurationException {

        return transformerFactory.newTransformer();
    }

    /**
     * Implementation of the invoke method specified by the Provider interface.
     *
     * The invoke method receives a request Source and returns a response Source.
     *
     */
    public Source invoke(Source request) {

        HttpServletRequest httpRequest =
            (HttpServletRequest)wsCtx.getMessageContext().get(
                MessageContext.SERVLET_REQUEST);

        // The servlet request comes from the injected context, which holds the current message's
        // data.
        Hashtable serviceProps = WSProperties.getProperties(httpRequest, false, false);

        Element requestElement = null;
        Element elem = null;
            try {
                DOMResult res = new DOMResult(new XMLDocument());
                getTransformer().transform(request, res);
                // The first child of the fresh document is the request's root element, since the
                // transform writes only the payload into it.
                requestElement = (Element)res.getNode().getFirstChild();
                elem =
                    SdoWsMultiplexer.invokeHandler(requestElement,
                                                   SdoWsMultiplexer.ANONYMOUS_SOAP_CALL,
                                                   null, null, serviceProps);
            } catch (Exception ex) {
                // Exceptions are logged and not rethrown, so elem stays null and processResponse
                // receives null.
                logger.error(ex);
            }
        return new DOMSource(WFSHandler.processResponse(elem));
    }
}
