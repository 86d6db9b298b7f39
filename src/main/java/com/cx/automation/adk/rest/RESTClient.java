package com.cx.automation.adk.rest;

import com.cx.automation.adk.rest.util.RESTHelper;
import com.cx.automation.adk.rest.util.RESTUtil;
import com.cx.automation.adk.rest.util.RequestData;
import com.google.gson.JsonObject;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.filter.HTTPBasicAuthFilter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.NewCookie;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thin wrapper around one Jersey Client shared by the whole JVM. Every instance configures and
 * sends through that same static client, so timeouts, redirects and filters set by one instance
 * apply to all of them.
 */
public class RESTClient {
    private static final Logger log = LoggerFactory.getLogger(RESTClient.class);
    private static final Integer DEFAULT_CONNECTION_TIMEOUT = 5000;
    private static final Integer DEFAULT_READ_TIMEOUT = 20000;
    /**
     * Created once, when the class loads, with the configuration from RESTHelper.configureClient.
     */
    protected static Client client = Client.create(RESTHelper.configureClient());

    static {
        log.info("REST-Client Initialized.");
    }

    /**
     * Timeouts are in milliseconds and overwrite whatever an earlier instance set on the shared
     * client.
     */
    public RESTClient(Integer connTimeout, Integer readTimeout) {
        client.setConnectTimeout(connTimeout);
        client.setReadTimeout(readTimeout);
    }

    public RESTClient() {
        // 5000 ms to connect and 20000 ms to read, set on the shared client.
        client.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT);
        client.setReadTimeout(DEFAULT_READ_TIMEOUT);
    }

    public RESTClient(Integer connTimeout, Integer readTimeout, String username, String password) {
        // Adds a basic-auth filter on top of any already present. Two authenticated constructions
        // leave both filters on the shared client, so call removeAuthFilters before switching
        // user.
        client.addFilter(new HTTPBasicAuthFilter(username, password));
        client.setConnectTimeout(connTimeout);
        client.setReadTimeout(readTimeout);
    }

    public RESTClient(String username, String password) {
        client.addFilter(new HTTPBasicAuthFilter(username, password));
        client.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT);
        client.setReadTimeout(DEFAULT_READ_TIMEOUT);
    }

    /**
     * Removes all client filters, including authentication filters
     */
    public void removeAuthFilters() {
        // Clears every filter on the shared client for all instances, not only the filters this
        // instance added.
        client.removeAllFilters();
    }

    /**
     * Add a basic authentication filter using username and password
     *
     * @param username user name for basic authentication
     * @param password password for basic authentication
     */
    public void addAuthFilter(String username, String password) {
        client.addFilter(new HTTPBasicAuthFilter(username, password));
    }

    /**
     * Set whether to follow redirects by default or not
     *
     * @param redirect true to follow redirects
     */
    public void setFollowRedirects(Boolean redirect) {
        // Changes the shared client, so it applies to every instance.
        client.setFollowRedirects(redirect);
    }

    /**
     * Get the shared jersey client
     *
     * @return Client class
     */
    public static Client getClient() {
        return client;
    }

    /**
     * Releases the shared client used by every instance and by getClient callers, not a
     * per-instance one.
     */
    public void destroy() {
        client.destroy();
    }

    /**
     * Default get request method
     *
     * @param url - url of entry point
     * @return response message.
     */
    public ClientResponse get(String url) {
        Map<String, String> headers = new HashMap<>();
        return get(url, headers);
    }

    /**
     * Default get request method with headers
     *
     * @param url     - url of entry point.
     * @param headers - headers to be sent with the request (e.g. authentication)
     * @return response message.
     */
    public ClientResponse get(String url, Map<String, String> headers) {
        // A null headers map is passed on and skipped in generateWebResource. No content type is
        // set, so the request has no Content-Type header.
        RequestData requestData = new RequestData();
        requestData.setHeaders(headers);
        requestData.setUrl(url);

        WebResource.Builder wrb = generateWebResource(requestData);
        return wrb.get(ClientResponse.class);
    }

    /**
     * Default get request method with headers
     *
     * @param url     - url of entry point.
     * @param headers - headers to be sent with the request (e.g. authentication)
     * @param cookies - cookies to be sent with the request (e.g. authentication)
     * @return response message.
     */
    public ClientResponse get(String url, Map<String, String> headers, List<NewCookie> cookies) {
        RequestData requestData = new RequestData();
        // A null map becomes empty. Null cookies are skipped in generateWebResource.
        if (headers == null) {
            headers = new HashMap<>();
        }

        requestData.setHeaders(headers);
        requestData.setCookies(cookies);
        requestData.setUrl(url);

        WebResource.Builder wrb = generateWebResource(requestData);
        return wrb.get(ClientResponse.class);
    }

    /**
     * Default get request method with headers and content type
     *
     * @param url         - url of entry point.
     * @param headers     - headers to be sent with the request (e.g. authentication)
     * @param cookies     - cookies to be sent with the request (e.g. authentication)
     * @param contentType - content type to send with the request
     * @return response message.
     */
    public ClientResponse get(String url, Map<String, String> headers, List<NewCookie> cookies, String contentType) {
        RequestData requestData = new RequestData();
        // The content type name is mapped through RESTUtil.getContentType before use.
        requestData.setContentType(RESTUtil.getContentType(contentType));
        if (headers == null) {
            headers = new HashMap<>();
        }
        requestData.setHeaders(headers);
        requestData.setCookies(cookies);
        requestData.setUrl(url);

        WebResource.Builder wrb = generateWebResource(requestData);
        return wrb.get(ClientResponse.class);
    }

    /**
     * Default delete request method
     *
     * @param url - url of entry point
     * @return response message.
     */
    public ClientResponse delete(String url) {
        Map<String, String> headers = new HashMap<>();
        // "wild-card" is the default content type name given to RESTUtil.getContentType, as in
        // update and create.
        return delete(url, headers, "wild-card");
    }

    /**
     * Default delete request method with headers and content type
     *
     * @param url         - url of entry point.
     * @param headers     - headers to be sent with the request (e.g. authentication)
     * @param contentType - content type to send with the request
     * @return response message.
     */
    public ClientResponse delete(String url, Map<String, String> headers, String contentType) {
        RequestData requestData = new RequestData();
        requestData.setContentType(RESTUtil.getContentType(contentType));

        // The caller's map is changed: it gets X-HTTP-Method-Override added and keeps it
        // afterwards, so it must be a modifiable map. The override lets servers that read that
        // header see the intended verb.
        if (headers == null) {
            headers = new HashMap<>();
        }
        //add override
        headers.put("X-HTTP-Method-Override", "DELETE");

        requestData.setHeaders(headers);
        requestData.setUrl(url);

        WebResource.Builder wrb = generateWebResource(requestData);
        // Sent as a real DELETE, with the body RESTUtil.getPostBody builds from request data that
        // has no post data set.
        return wrb.delete(ClientResponse.class, RESTUtil.getPostBody(requestData));
    }

    /**
     * Default delete request method with headers and content type
     *
     * @param url         - url of entry point.
     * @param headers     - headers to be sent with the request (e.g. authentication)
     * @param cookies     - cookies to be sent with the request (e.g. authentication)
     * @param contentType - content type to send with the request
     * @return response message.
     */
    public ClientResponse delete(String url, Map<String, String> headers, List<NewCookie> cookies, String contentType) {
        RequestData requestData = new RequestData();
        requestData.setContentType(RESTUtil.getContentType(contentType));

        // Same rule as the other delete: a caller's map must be modifiable and keeps the override
        // header.
        if (headers == null) {
            headers = new HashMap<>();
        }
        //add override
        headers.put("X-HTTP-Method-Override", "DELETE");

        requestData.setHeaders(headers);
        requestData.setCookies(cookies);
        requestData.setUrl(url);

        WebResource.Builder wrb = generateWebResource(requestData);
        return wrb.delete(ClientResponse.class, RESTUtil.getPostBody(requestData));
    }

    /**
     * Default update request method
     *
     * @param url      - url of entry point.
     * @param postData - string data to be sent with the request
     * @return response message.
     */
    public ClientResponse update(String url, String postData) {
        // Uses the same "wild-card" default content type as the other short overloads.
        Map<String, String> headers = new HashMap<>();
        return update(url, postData, headers, "wild-card");
    }

    /**
     * Default update request method - using JsonObject
     *
     * @param url        - url of entry point.
     * @param jsonObject -  JsonObject data to be sent with the request
     * @return response message.
     */
    public ClientResponse update(String url, JsonObject jsonObject) {

        // The JSON is sent as its toString text. A null jsonObject throws NullPointerException
        // here.
        return update(url, jsonObject.toString());
    }

    /**
     * Default update request method - using JsonObject
     *
     * @param url         - url of entry point.
     * @param jsonObject  - JsonObject data to be sent with the request
     * @param headers     - headers to be sent with the request (e.g. authentication)
     * @param contentType - content type to send with the request
     * @return response message.
     */
    public ClientResponse update(String url, JsonObject jsonObject, Map<String, String> headers, String contentType) {

        return update(url, jsonObject.toString(), headers, contentType);
    }

    /**
     * Default update request method - using JsonObject
     *
     * @param url         - url of entry point.
     * @param jsonObject  - JsonObject data to be sent with the request
     * @param headers     - headers to be sent with the request (e.g. authentication)
     * @param cookies     - cookies to be sent with the request (e.g. authentication)
     * @param contentType - content type to send with the request
     * @return response message.
     */
    public ClientResponse update(String url, JsonObject jsonObject, Map<String, String> headers, List<NewCookie> cookies, String contentType) {

        return update(url, jsonObject.toString(), headers, cookies, contentType);
    }

    /**
     * Default update request method with headers and content type
     *
     * @param url         - url of entry point.
     * @param postData    - string data to be sent with the request
     * @param headers     - headers to be sent with the request (e.g. authentication)
     * @param contentType - content type to send with the request
     * @return response message.
     */
    public ClientResponse update(String url, String postData, Map<String, String> headers, String contentType) {
        RequestData requestData = new RequestData();
        requestData.setContentType(RESTUtil.getContentType(contentType));

        requestData.setPostData(postData);
        // The caller's map is changed here too, with PUT as the override value, so it must be
        // modifiable.
        if (headers == null) {
            headers = new HashMap<>();
        }
        //add override
        headers.put("X-HTTP-Method-Override", "PUT");

        requestData.setHeaders(headers);
        requestData.setUrl(url);

        WebResource.Builder wrb = generateWebResource(requestData);
        // Sent as a real PUT. The override header only repeats the verb.
        return wrb.put(ClientResponse.class, RESTUtil.getPostBody(requestData));
    }

    /**
     * Default update request method with headers and content type
     *
     * @param url         - url of entry point.
     * @param postData    - string data to be sent with the request
     * @param headers     - headers to be sent with the request (e.g. authentication)
     * @param cookies     - cookies to be sent with the request (e.g. authentication)
     * @param contentType - content type to send with the request
     * @return response message.
     */
    public ClientResponse update(String url, String postData, Map<String, String> headers, List<NewCookie> cookies, String contentType) {
        RequestData requestData = new RequestData();
        requestData.setContentType(RESTUtil.getContentType(contentType));

        requestData.setPostData(postData);
        if (headers == null) {
            headers = new HashMap<>();
        }
        //add override
        headers.put("X-HTTP-Method-Override", "PUT");

        requestData.setHeaders(headers);
        requestData.setCookies(cookies);
        requestData.setUrl(url);

        WebResource.Builder wrb = generateWebResource(requestData);
        return wrb.put(ClientResponse.class, RESTUtil.getPostBody(requestData));
    }

    /**
     * Default update request method with headers and content type
     *
     * @param url         - url of entry point.
     * @param postData    - string data to be sent with the request
     * @param headers     - headers to be sent with the request (e.g. authentication)
     * @param cookies     - cookies to be sent with the request (e.g. authentication)
     * @param contentType - content type to send with the request
     * @return response message.
     */
    public ClientResponse update(String url, String postData, Map<String, String> headers, List<NewCookie> cookies, MediaType contentType) {
        RequestData requestData = new RequestData();
        // This overload takes the MediaType as given, without RESTUtil.getContentType. A null
        // leaves the Content-Type header unset.
        requestData.setContentType(contentType);

        requestData.setPostData(postData);
        if (headers == null) {
            headers = new HashMap<>();
        }
        //add override
        headers.put("X-HTTP-Method-Override", "PUT");

        requestData.setHeaders(headers);
        requestData.setCookies(cookies);
        requestData.setUrl(url);

        WebResource.Builder wrb = generateWebResource(requestData);
        return wrb.put(ClientResponse.class, RESTUtil.getPostBody(requestData));
    }

    /**
     * Default create request method
     *
     * @param url      - url of entry point.
     * @param postData - string data to be sent with the request
     * @return response message.
     */
    public ClientResponse create(String url, String postData) {
        Map<String, String> headers = new HashMap<>();
        return create(url, postData, headers, "wild-card");
    }

    /**
     * Default create request method - using JsonObject
     *
     * @param url        - url of entry point.
     * @param jsonObject - JsonObject data to be sent with the request
     * @return response message.
     */
    public ClientResponse create(String url, JsonObject jsonObject) {
        return create(url, jsonObject.toString());
    }

    /**
     * Default create request method - using JsonObject
     *
     * @param url         - url of entry point.
     * @param jsonObject  - JsonObject data to be sent with the request
     * @param headers     - headers to be sent with the request (e.g. authentication)
     * @param contentType - content type to send with the request
     * @return response message.
     */
    public ClientResponse create(String url, JsonObject jsonObject, Map<String, String> headers, String contentType) {
        return create(url, jsonObject.toString(), headers, contentType);
    }

    /**
     * Default create request method - using JsonObject
     *
     * @param url         - url of entry point.
     * @param jsonObject  - JsonObject data to be sent with the request
     * @param headers     - headers to be sent with the request (e.g. authentication)
     * @param cookies     - cookies to be sent with the request (e.g. authentication)
     * @param contentType - content type to send with the request
     * @return response message.
     */
    public ClientResponse create(String url, JsonObject jsonObject, Map<String, String> headers, List<NewCookie> cookies, String contentType) {
        return create(url, jsonObject.toString(), headers, cookies, contentType);
    }

    /**
     * Default create request method with headers and content type
     *
     * @param url         - url of entry point.
     * @param postData    - string data to be sent with the request
     * @param headers     - headers to be sent with the request (e.g. authentication)
     * @param contentType - content type to send with the request
     * @return response message.
     */
    public ClientResponse create(String url, String postData, Map<String, String> headers, String contentType) {
        RequestData requestData = new RequestData();
        // Unlike update and delete, headers is neither null-checked nor changed. Null is skipped
        // in generateWebResource, and no override header is added.
        requestData.setHeaders(headers);
        requestData.setContentType(RESTUtil.getContentType(contentType));
        requestData.setPostData(postData);
        requestData.setUrl(url);

        WebResource.Builder wrb = generateWebResource(requestData);
        // POST with the body RESTUtil.getPostBody builds from postData.
        return wrb.post(ClientResponse.class, RESTUtil.getPostBody(requestData));
    }

    /**
     * Default create request method with headers and content type
     *
     * @param url         - url of entry point.
     * @param postData    - string data to be sent with the request
     * @param headers     - headers to be sent with the request (e.g. authentication)
     * @param cookies     - cookies to be sent with the request (e.g. authentication)
     * @param contentType - content type to send with the request
     * @return response message.
     */
    public ClientResponse create(String url, String postData, Map<String, String> headers, List<NewCookie> cookies, String contentType) {
        RequestData requestData = new RequestData();
        requestData.setHeaders(headers);
        requestData.setCookies(cookies);
        requestData.setContentType(RESTUtil.getContentType(contentType));
        requestData.setPostData(postData);
        requestData.setUrl(url);

        WebResource.Builder wrb = generateWebResource(requestData);
        return wrb.post(ClientResponse.class, RESTUtil.getPostBody(requestData));
    }

    /**
     * Default create request method with headers and content type
     *
     * @param url         - url of entry point.
     * @param postData    - string data to be sent with the request
     * @param headers     - headers to be sent with the request (e.g. authentication)
     * @param cookies     - cookies to be sent with the request (e.g. authentication)
     * @param contentType - content type to send with the request
     * @return response message.
     */
    public ClientResponse create(String url, String postData, Map<String, String> headers, List<NewCookie> cookies, MediaType contentType) {
        RequestData requestData = new RequestData();
        requestData.setHeaders(headers);
        requestData.setCookies(cookies);
        requestData.setContentType(contentType);
        requestData.setPostData(postData);
        requestData.setUrl(url);

        WebResource.Builder wrb = generateWebResource(requestData);
        return wrb.post(ClientResponse.class, RESTUtil.getPostBody(requestData));
    }

    /**
     * Builds the request: one header per map entry in the map's iteration order, then cookies,
     * then the content type. Each builder call's result is kept for the next call.
     */
    private WebResource.Builder generateWebResource(RequestData requestData) {
        WebResource resource = client.resource(requestData.getUrl());
        WebResource.Builder wbr = resource.getRequestBuilder();
        // Null headers or cookies are skipped, which is why create can pass them unchecked.
        if (requestData.getHeaders() != null) {
            for (String headK : requestData.getHeaders().keySet()) {
                wbr = wbr.header(headK, requestData.getHeaders().get(headK));
            }
        }
        if (requestData.getCookies() != null) {
            for (NewCookie cookie : requestData.getCookies()) {
                // toCookie keeps name, value, version, path and domain. Attributes that only a
                // response sets, such as max-age and expiry, are dropped.
                wbr = wbr.cookie(cookie.toCookie());
            }
        }
        if (requestData.getContentType() != null) {
            wbr = wbr.type(requestData.getContentType());
        }
        return wbr;
    }
}
