/*
 * Drives SimpleHttpClient against a local TestHttpServer. Each test first sets the server's
 * answer, then calls the URL-and-map overloads and the prepared-request overloads, and checks both
 * what the client returns and what the server recorded.
 */
package com.cx.automation.adk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cx.automation.adk.TestHttpServer;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SimpleHttpClientTest {
    private TestHttpServer server;
    /**
     * One client is reused, while setUp starts a new server on a new port for each test.
     */
    private final SimpleHttpClient httpClient = new SimpleHttpClient();

    @Before
    public void setUp() throws Exception {
        server = new TestHttpServer();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void getSendsHeaders() throws Exception {
        server.respond(200, "text/plain", "hello");

        // The map overload adds each entry as a request header.
        HttpResponse response = httpClient.get(server.url("/page"), Collections.singletonMap("X-Token", "abc"));
        assertEquals(200, response.getStatusLine().getStatusCode());
        assertEquals("hello", EntityUtils.toString(response.getEntity()));
        assertEquals("GET", server.method);
        assertEquals("abc", server.headers.getFirst("X-Token"));

        // The entity is consumed so the connection is released before the next request.
        EntityUtils.consume(httpClient.get(new HttpGet(server.url("/prepared"))).getEntity());
        assertEquals("/prepared", server.path);
    }

    @Test
    public void postSendsFormParameters() throws Exception {
        Map<String, String> parameters = new LinkedHashMap<>();
        // The space becomes "+" in form encoding, and LinkedHashMap keeps the order, so the body
        // is exactly "user=a+b&role=admin".
        parameters.put("user", "a b");
        parameters.put("role", "admin");

        HttpResponse response = httpClient.post(server.url("/login"), Collections.singletonMap("X-Token", "abc"), parameters);
        EntityUtils.consume(response.getEntity());
        assertEquals("POST", server.method);
        assertEquals("abc", server.headers.getFirst("X-Token"));
        assertTrue(server.headers.getFirst("Content-Type").startsWith("application/x-www-form-urlencoded"));
        assertEquals("user=a+b&role=admin", server.body);

        HttpPost prepared = new HttpPost(server.url("/raw"));
        prepared.setEntity(new StringEntity("raw body"));
        // A prepared post keeps its own entity; nothing is form-encoded.
        EntityUtils.consume(httpClient.post(prepared).getEntity());
        assertEquals("raw body", server.body);
    }

    @Test(expected = RuntimeException.class)
    public void unreachablePortGivesRuntimeException() throws Exception {
        int port;
        // The socket takes a free port and then closes, so nothing listens there and the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The refusal must come out as a RuntimeException, not as a checked IOException.
        httpClient.get("http://127.0.0.1:" + port + "/", Collections.<String, String>emptyMap());
    }
}
