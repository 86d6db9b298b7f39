/*
 * Drives RESTClient against a local TestHttpServer and checks what reaches the server: method,
 * path, headers, cookies, Content-Type, body and method override. Auth filters, redirect following
 * and timeouts belong to a client that all RESTClient instances share. That is why a filter added
 * through one instance shows up on another, and why tearDown resets them after each test.
 */
package com.cx.automation.adk.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cx.automation.adk.TestHttpServer;
import com.google.gson.JsonObject;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientResponse;

import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.NewCookie;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RESTClientTest {
    private TestHttpServer server;
    private RESTClient restClient;
    /**
     * One session cookie, reused by several requests.
     */
    private final List<NewCookie> cookies = Collections.singletonList(new NewCookie("session", "s1"));

    @Before
    public void setUp() throws Exception {
        server = new TestHttpServer();
        restClient = new RESTClient();
    }

    @After
    public void tearDown() {
        // Removing filters and turning redirects back on undoes what a test changed on the shared
        // client, so the next test starts clean.
        restClient.removeAuthFilters();
        restClient.setFollowRedirects(true);
        server.close();
    }

    @Test
    public void getSendsHeadersCookiesAndContentType() {
        server.respond(200, "application/json", "{\"id\":1}");
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Trace", "t1");

        // The content type string is sent as a Content-Type header even on a GET.
        ClientResponse response = restClient.get(server.url("/items/1"), headers, cookies, "application/json");

        assertEquals(200, response.getStatus());
        assertEquals("{\"id\":1}", response.getEntity(String.class));
        assertEquals("GET", server.method);
        assertEquals("/items/1", server.path);
        assertEquals("t1", server.headers.getFirst("X-Trace"));
        assertTrue(server.headers.getFirst("Cookie").contains("session=s1"));
        assertEquals("application/json", server.headers.getFirst("Content-Type"));

        restClient.get(server.url("/items"));
        // The URL-only overload passes no content type, so the header is absent.
        assertNull(server.headers.getFirst("Content-Type"));
    }

    @Test
    public void createPostsBodyWithWildCardOrGivenContentType() {
        server.respond(201, "text/plain", "created");
        JsonObject json = new JsonObject();
        json.addProperty("name", "a");

        ClientResponse response = restClient.create(server.url("/items"), json);

        assertEquals(201, response.getStatus());
        assertEquals("POST", server.method);
        assertEquals("{\"name\":\"a\"}", server.body);
        assertEquals("*/*", server.headers.getFirst("Content-Type"));
        // POST carries no method override header.
        assertNull(server.headers.getFirst("X-HTTP-Method-Override"));

        // Null headers are accepted.
        restClient.create(server.url("/items"), "<a/>", null, cookies, MediaType.APPLICATION_XML_TYPE);
        assertEquals("<a/>", server.body);
        assertEquals("application/xml", server.headers.getFirst("Content-Type"));
        assertTrue(server.headers.getFirst("Cookie").contains("session=s1"));
    }

    @Test
    public void updateAndDeleteAddMethodOverrideToCallerHeaders() {
        Map<String, String> headers = new HashMap<>();
        JsonObject json = new JsonObject();
        json.addProperty("name", "b");

        restClient.update(server.url("/items/1"), json, headers, "application/json");
        assertEquals("PUT", server.method);
        assertEquals("{\"name\":\"b\"}", server.body);
        assertEquals("application/json", server.headers.getFirst("Content-Type"));
        assertEquals("PUT", server.headers.getFirst("X-HTTP-Method-Override"));
        // The override is written into the caller's own map, so that map keeps it after the call.
        assertEquals("PUT", headers.get("X-HTTP-Method-Override"));

        ClientResponse response = restClient.delete(server.url("/items/1"));
        assertEquals(200, response.getStatus());
        assertEquals("DELETE", server.method);
        // A delete sends no body, and the server reads it as empty.
        assertEquals("", server.body);
        assertEquals("DELETE", server.headers.getFirst("X-HTTP-Method-Override"));
    }

    @Test
    public void authFiltersAreAddedAndRemoved() {
        // The credentials constructor adds a basic auth filter to the shared client.
        new RESTClient("user", "secret").get(server.url("/secure"));
        // The header is Base64 of "user:secret" after "Basic ".
        assertEquals(basic("user:secret"), server.headers.getFirst("Authorization"));

        // The filter was added through another instance, and removing it here shows both instances
        // use one client.
        restClient.removeAuthFilters();
        restClient.get(server.url("/open"));
        assertNull(server.headers.getFirst("Authorization"));

        restClient.addAuthFilter("other", "pw");
        restClient.get(server.url("/secure"));
        assertEquals(basic("other:pw"), server.headers.getFirst("Authorization"));
    }

    @Test
    public void readTimeoutAndRedirectsApplyToTheSharedClient() {
        // The handler sleeps 1500 ms, longer than the 200 ms timeout below.
        server.server.createContext("/slow", exchange -> {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // -1 means no response body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.server.createContext("/moved", exchange -> {
            exchange.getResponseHeaders().set("Location", server.url("/target"));
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });

        // With redirects off, the 302 comes back as it is.
        restClient.setFollowRedirects(false);
        assertEquals(302, restClient.get(server.url("/moved")).getStatus());
        restClient.setFollowRedirects(true);
        // With redirects on, the client follows Location to /target, which the "/" context answers
        // with 200.
        assertEquals(200, restClient.get(server.url("/moved")).getStatus());
        assertEquals("/target", server.path);

        // Both values are below the 1500 ms the handler sleeps, so the read times out whichever
        // one is the read timeout.
        RESTClient impatient = new RESTClient(1000, 200);
        try {
            impatient.get(server.url("/slow"));
            fail("read timeout expected");
        } catch (ClientHandlerException e) {
            // Jersey wraps the socket timeout in a ClientHandlerException.
            assertTrue(e.getCause() instanceof SocketTimeoutException);
        }
    }

    /**
     * The expected Authorization header value for the given "name:password".
     */
    private static String basic(String credentials) {
        return "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
    }
}
