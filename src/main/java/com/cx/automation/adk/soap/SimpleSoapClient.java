package com.cx.automation.adk.soap;

import java.io.StringReader;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.ws.client.WebServiceClientException;
import org.springframework.ws.client.core.WebServiceTemplate;

/**
 * Wrap a web service client for sending and receive
 *
 */
public class SimpleSoapClient {
    private static final Logger log = LoggerFactory.getLogger(SimpleSoapClient.class);

    private WebServiceTemplate webserviceClient;

    public SimpleSoapClient(WebServiceTemplate webserviceClient) {
        this.webserviceClient = webserviceClient;
    }

    /**
     * Send and receive message on a web service client
     *
     * @param soapBody the xml message body
     * @param endPointLocation the location URI to send the message
     * @return True when message is sent successfully
     */
    public boolean send(String soapBody, String endPointLocation) {
        StreamSource source = new StreamSource(new StringReader(soapBody));
        // The response body is written straight to standard output and is not returned.
        StreamResult result = new StreamResult(System.out);

        boolean received = false;
        try {
            // Returns false when no response message comes back. The caller gets false and no
            // exception.
            received = webserviceClient.sendSourceAndReceiveToResult(endPointLocation, source, result);
        } catch (WebServiceClientException ex) {
            log.error("Exception during send and receive message.", ex);
            throw new RuntimeException("Exception during send or receive message: '" + soapBody + "', sent to: " + endPointLocation, ex);
        }

        if (received) {
            log.info("Succeed in sending message: '" + soapBody + "', sent to: " + endPointLocation);
        } else {
            log.error("Fail to send and receive message: '" + soapBody + "', sent to: " + endPointLocation);
        }
        return received;
    }
}
