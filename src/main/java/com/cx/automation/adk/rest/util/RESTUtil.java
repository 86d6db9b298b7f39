package com.cx.automation.adk.rest.util;

import javax.ws.rs.core.MediaType;

/**
 * Maps RESTClient's string arguments to what Jersey sends.
 */
public class RESTUtil {
    /**
     * Name RESTClient uses for its default content type, any type.
     */
    private static final String WILD_CARD = "wild-card";

    /**
     * Maps a content type name to its media type.
     *
     * @param contentType - "wild-card" for * / *, or a media type such as "application/json"
     * @return the media type, or null for a null name (no Content-Type is sent)
     */
    public static MediaType getContentType(String contentType) {
        if (contentType == null) {
            return null;
        }
        if (WILD_CARD.equals(contentType)) {
            return MediaType.WILDCARD_TYPE;
        }
        return MediaType.valueOf(contentType);
    }

    /**
     * The entity sent with a request.
     *
     * @param requestData - the request being built
     * @return the post data, or null when none was set
     */
    public static Object getPostBody(RequestData requestData) {
        return requestData.getPostData();
    }
}
