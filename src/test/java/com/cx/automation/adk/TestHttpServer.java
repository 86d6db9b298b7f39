/*
 * Starts an HTTP server whose single handler records the method, path, headers and body of each
 * request it receives. It then answers with the status, type and body that the test last set
 * through respond. The recorded fields are overwritten on every request, so a test reads them
 * right after the call it checks.
 */
package com.cx.automation.adk;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

/**
 * HTTP server on 127.0.0.1 with a free port for the tests: it keeps the last request it got and
 * answers every path with the response the test set.
 */
public class TestHttpServer implements HttpHandler, AutoCloseable {
    /**
     * Public so tests can add their own contexts; longer paths take precedence over "/".
     */
    public final HttpServer server;
    /**
     * These fields are written on the server's thread and read on the test thread, so they are
     * volatile.
     */
    public volatile String method;
    public volatile String path;
    public volatile Headers headers;
    public volatile String body;
    private volatile int status = 200;
    private volatile String responseType = "text/plain";
    private volatile String responseBody = "ok";

    public TestHttpServer() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void respond(int status, String type, String body) {
        this.status = status;
        this.responseType = type;
        this.responseBody = body;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        method = exchange.getRequestMethod();
        path = exchange.getRequestURI().toString();
        headers = exchange.getRequestHeaders();
        // The whole body is read before answering, so the client's upload is complete before the
        // response goes out.
        body = IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8);
        byte[] bytes = responseBody.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", responseType);
        // A length of 0 makes the server use chunked encoding, so an empty response body is sent
        // chunked.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        // A delay of 0 stops at once, without waiting for open exchanges to finish.
        server.stop(0);
    }
}
