/*
 * Sends GET and POST requests through one HttpClient that is built once and held in a static
 * field, so every instance of this class shares it and its connections. Each verb has two
 * overloads: one executes a request the caller built, the other builds the request from a URI plus
 * header and form-parameter maps. Every method returns the raw HttpResponse, so reading or
 * releasing the response body is left to the caller. Any IOException is logged and rethrown as an
 * unchecked RuntimeException.
 */
package com.cx.automation.adk.http;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleHttpClient {
    private static final Logger log = LoggerFactory.getLogger(SimpleHttpClient.class);
    /**
     * Built with default settings when the class loads and never replaced, so all requests from
     * all instances go through this one client.
     */
    private static HttpClient client = HttpClientBuilder.create().build();

    public HttpResponse get(HttpGet request) {
        try {
            return client.execute(request);
        } catch (IOException e) {
            log.error("Fail to execute 'get' request.", e);
            // The original IOException is kept as the cause, so the underlying network error still
            // shows in the stack trace.
            throw new RuntimeException("Fail to execute 'get' request.", e);
        }
    }

    public HttpResponse get(String uri, Map<String, String> headers) {
        try {
            HttpGet request = new HttpGet(uri);
            // Headers are added in the map's iteration order; an empty map sends the request with
            // only the client's default headers.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.addHeader(header.getKey(), header.getValue());
            }
            return client.execute(request);
        } catch (IOException e) {
            log.error("Fail to execute 'get' request.", e);
            throw new RuntimeException("Fail to execute 'get' request.", e);
        }
    }

    public HttpResponse post(HttpPost request) {
        try {
            return client.execute(request);
        } catch (IOException e) {
            log.error("Fail to execute 'post' request.", e);
            throw new RuntimeException("Fail to execute 'post' request.", e);
        }
    }

    public HttpResponse post(String uri, Map<String, String> headers, Map<String, String> parameters) {
        try {
            HttpPost request = new HttpPost(uri);

            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.addHeader(header.getKey(), header.getValue());
            }

            List<NameValuePair> reqParams = new ArrayList<>();
            for (Map.Entry<String, String> param : parameters.entrySet()) {
                reqParams.add(new BasicNameValuePair(param.getKey(), param.getValue()));
            }

            // Builds an application/x-www-form-urlencoded body, e.g. {a=1, b=x y} becomes
            // a=1&b=x+y, in map order. No charset is passed, so the library's default encoding
            // applies.
            request.setEntity(new UrlEncodedFormEntity(reqParams));

            return client.execute(request);
        } catch (IOException e) {
            log.error("Fail to execute 'post' request.", e);
            throw new RuntimeException("Fail to execute 'post' request.", e);
        }
    }
}
