package com.cx.automation.adk.rest.util;

import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;

/**
 * Configuration of the Jersey client that RESTClient shares.
 */
public class RESTHelper {

    /**
     * The default Jersey configuration: its standard message body providers, no extra
     * properties.
     *
     * @return configuration for Client.create
     */
    public static ClientConfig configureClient() {
        return new DefaultClientConfig();
    }
}
