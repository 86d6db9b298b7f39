/*
 * Sends a SOAP payload through SimpleSoapClient to a local TestHttpServer. The tests check that
 * the payload reaches the server inside an envelope, that the response body is printed to standard
 * output, and that a refused connection comes out as a RuntimeException.
 */
package com.cx.automation.adk.soap;

import static org.junit.Assert.assertTrue;

import com.cx.automation.adk.TestHttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.ws.client.core.WebServiceTemplate;
import org.springframework.ws.soap.saaj.SaajSoapMessageFactory;

public class SimpleSoapClientTest {
    /**
     * A SOAP 1.1 envelope; %s is replaced by the body payload.
     */
    static final String ENVELOPE = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>%s</soap:Body></soap:Envelope>";
    private TestHttpServer server;
    private SimpleSoapClient soapClient;

    @Before
    public void setUp() throws Exception {
        server = new TestHttpServer();
        SaajSoapMessageFactory messageFactory = new SaajSoapMessageFactory();
        // Outside a Spring context this call must be made by hand, so the factory has its SAAJ
        // message factory before use.
        messageFactory.afterPropertiesSet();
        soapClient = new SimpleSoapClient(new WebServiceTemplate(messageFactory));
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void sendPrintsTheResponseBody() {
        server.respond(200, "text/xml", String.format(ENVELOPE, "<pong xmlns=\"urn:test\">42</pong>"));
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output goes to a buffer so the printed response can be checked.
        System.setOut(new PrintStream(printed));
        boolean received;
        try {
            received = soapClient.send("<ping xmlns=\"urn:test\">1</ping>", server.url("/ws"));
        } finally {
            // Restored in finally so a failing send does not leave System.out redirected for later
            // tests.
            System.setOut(stdout);
        }
        assertTrue(received);
        // The server records the whole envelope, so the payload is matched as a substring.
        assertTrue(server.body.contains("<ping xmlns=\"urn:test\">1</ping>"));
        assertTrue(printed.toString().contains(">42</pong>"));
    }

    @Test(expected = RuntimeException.class)
    public void refusedConnectionGivesRuntimeException() throws Exception {
        int port;
        // The socket takes a free port and then closes, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        soapClient.send("<ping xmlns=\"urn:test\">1</ping>", "http://127.0.0.1:" + port + "/ws");
    }
}
