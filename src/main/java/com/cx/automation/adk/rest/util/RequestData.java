/*
 * Holds the URL, headers, cookies, content type and post data of one request as plain mutable
 * fields, each with a getter and setter. The setters store the given reference as it is, so a
 * caller that changes a header map or cookie list after setting it also changes this request.
 */
package com.cx.automation.adk.rest.util;

import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.NewCookie;

/**
 * The parts of one request that RESTClient builds before sending it. A part left null is not
 * sent.
 */
public class RequestData {
    private String url;
    private Map<String, String> headers;
    private List<NewCookie> cookies;
    /**
     * Already resolved to a media type, unlike the content type strings that callers pass to
     * RESTClient.
     */
    private MediaType contentType;
    /**
     * The body is kept as text, so an entity object must be turned into a string before it is set
     * here.
     */
    private String postData;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public List<NewCookie> getCookies() {
        return cookies;
    }

    public void setCookies(List<NewCookie> cookies) {
        this.cookies = cookies;
    }

    public MediaType getContentType() {
        return contentType;
    }

    public void setContentType(MediaType contentType) {
        this.contentType = contentType;
    }

    public String getPostData() {
        return postData;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }
}
