/*
 * Exercises WebServiceProxy by turning the EchoService interface into a client that marshals a
 * call's single argument with JAXB and posts it to a local test HTTP server. The client then
 * unmarshals the canned SOAP reply into the return value. setUp starts the server before building
 * the proxy, because the proxy takes its URI from the server; tearDown closes the server after
 * each test. The tests read the recorded request body to see what was actually sent, including any
 * WS-Security header.
 */
package com.cx.automation.adk.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cx.automation.adk.TestHttpServer;

import javax.xml.bind.annotation.XmlRootElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.oxm.jaxb.Jaxb2Marshaller;
import org.springframework.ws.soap.security.wss4j.Wss4jSecurityInterceptor;

public class WebServiceProxyTest {
    private TestHttpServer server;
    private EchoService echoService;

    /**
     * JAXB root elements in namespace urn:echo; the response element name must match the
     * echoResponse element in the canned replies so it can be mapped back.
     */
    @XmlRootElement(name = "echoRequest", namespace = "urn:echo")
    public static class EchoRequest {
        public String text;
    }

    @XmlRootElement(name = "echoResponse", namespace = "urn:echo")
    public static class EchoResponse {
        public String text;
    }

    /**
     * Only echo has the one-argument shape the proxy accepts; none and two exist to drive the
     * rejection path.
     */
    public interface EchoService {
        EchoResponse echo(EchoRequest request);

        EchoResponse none();

        EchoResponse two(EchoRequest first, EchoRequest second);
    }

    @Before
    public void setUp() throws Exception {
        server = new TestHttpServer();
        Wss4jSecurityInterceptor security = new Wss4jSecurityInterceptor();
        security.setSecurementActions("UsernameToken");
        security.setSecurementUsername("tester");
        security.setSecurementPassword("secret");
        // Called after the setters so the interceptor is initialised with the UsernameToken action
        // and credentials before use.
        security.afterPropertiesSet();
        echoService = proxy(security);
    }

    /**
     * Builds a fresh proxy each call; passing null gives a client with no security interceptor.
     */
    private EchoService proxy(Wss4jSecurityInterceptor security) throws Exception {
        Jaxb2Marshaller marshaller = new Jaxb2Marshaller();
        // Both classes are bound because one marshaller serves as both marshaller and
        // unmarshaller.
        marshaller.setClassesToBeBound(EchoRequest.class, EchoResponse.class);
        marshaller.afterPropertiesSet();
        WebServiceProxy proxy = new WebServiceProxy();
        proxy.setServiceInterface(EchoService.class);
        proxy.setUri(server.url("/echo"));
        proxy.setMarshaller(marshaller);
        proxy.setUnmarshaller(marshaller);
        proxy.setSecurityInterceptor(security);
        proxy.afterPropertiesSet();
        return (EchoService) proxy.getProxy();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void callSendsSecuredRequestAndReturnsResponse() {
        // The reply is queued before the call and placed into the shared SOAP envelope template
        // with String.format.
        server.respond(200, "text/xml", String.format(SimpleSoapClientTest.ENVELOPE,
                "<e:echoResponse xmlns:e=\"urn:echo\"><text>hi back</text></e:echoResponse>"));
        EchoRequest request = new EchoRequest();
        request.text = "hi";

        EchoResponse response = echoService.echo(request);

        assertEquals("hi back", response.text);
        // Matches ":Security" under any namespace prefix, then the username element carrying
        // "tester".
        assertTrue(server.body.contains(":Security"));
        assertTrue(server.body.contains("<wsse:Username>tester</wsse:Username>"));
        assertTrue(server.body.contains("echoRequest"));
        assertTrue(server.body.contains(">hi</text>"));
    }

    @Test
    public void callWithoutSecurityInterceptorIsSentUnsecured() throws Exception {
        server.respond(200, "text/xml", String.format(SimpleSoapClientTest.ENVELOPE,
                "<e:echoResponse xmlns:e=\"urn:echo\"><text>plain</text></e:echoResponse>"));

        // A second proxy against the same server; the request is an empty EchoRequest whose text
        // is null.
        assertEquals("plain", proxy(null).echo(new EchoRequest()).text);
        assertFalse(server.body.contains(":Security"));
    }

    @Test
    public void methodsWithoutExactlyOneArgumentAreRejected() {
        // Calls with zero and with two arguments must each be refused with the same message.
        for (Runnable call : new Runnable[]{() -> echoService.none(), () -> echoService.two(null, null)}) {
            try {
                call.run();
                // AssertionError is not an IllegalArgumentException, so a call that returns
                // normally escapes the catch and fails the test.
                throw new AssertionError("IllegalArgumentException expected");
            } catch (IllegalArgumentException expected) {
                assertEquals("Should contain exactly one argument", expected.getMessage());
            }
        }
        // The server's recorded method staying null shows that neither rejected call reached the
        // server.
        assertNull(server.method);
    }
}
