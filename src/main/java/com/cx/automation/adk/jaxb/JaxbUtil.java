/*
 * Converts between XML and JAXB-annotated objects, reads JSON through an unmarshaller property,
 * and deep-copies objects by writing then reading them. Every path first fetches the class's
 * JAXBContext from a shared static cache, then builds a new Marshaller or Unmarshaller for that
 * one call. Reads go through the stream overload, which parses with a StAX reader that has
 * external entities turned off. Writes go through the stream overload, which emits indented XML.
 * The non-checked wrappers rethrow JAXBException as RuntimeException.
 */
package com.cx.automation.adk.jaxb;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.lang.StringUtils;
import org.springframework.http.MediaType;
import org.springframework.util.ClassUtils;

/**
 * Convert xml to the corresponding jaxb object and vice versa.
 */
public class JaxbUtil {

    //Use map to cache jaxb context per type.
    private static final Map<Class<?>, JAXBContext> jaxbContexts = new ConcurrentHashMap<>();

    /**
     * Contexts are thread-safe and costly to build, so one is kept per class for the life of the
     * process. The second lookup inside the lock stops two threads that both missed from each
     * building one.
     */
    private static JAXBContext getJAXBContext(Class type) throws JAXBException {
        JAXBContext context = jaxbContexts.get(type);
        if (context == null) {
            synchronized (jaxbContexts) {
                context = jaxbContexts.get(type);
                if (context == null) {
                    context = JAXBContext.newInstance(type);
                    jaxbContexts.put(type, context);
                }
            }
        }
        return context;
    }

    /**
     * xmlPath is a classpath resource path resolved by the default class loader. Any exception
     * from opening, parsing or closing is rethrown as RuntimeException, and the stream is closed
     * in every case.
     */
    public static <JaxbObject> JaxbObject readFromPath(String xmlPath, Class<JaxbObject> jaxbObjectType) {
        try (InputStream is = ClassUtils.getDefaultClassLoader().getResourceAsStream(xmlPath)) {
            return readJaxbObject(is, jaxbObjectType);
        } catch (Exception e) {
            throw new RuntimeException("Failed to parse xml", e);
        }
    }

    public static <JaxbObject> JaxbObject read(String xmlContent, Class<JaxbObject> jaxbObjectType) {
        try {
            return readJaxbObject(xmlContent, jaxbObjectType);
        } catch (JAXBException e) {
            // Non-empty input is put in the message so a failed parse shows what was read. A null
            // xmlContent throws NullPointerException in getBytes, outside this catch.
            if (StringUtils.isEmpty(xmlContent)) {
                throw new RuntimeException("Failed to parse xml: Content is empty.", e);
            } else {
                throw new RuntimeException("Failed to parse xml: " + xmlContent, e);
            }
        }
    }

    /**
     * xmlContent must be non-null. It is read as UTF-8, the encoding that write gives.
     */
    public static <JaxbObject> JaxbObject readJaxbObject(String xmlContent, Class<JaxbObject> jaxbObjectType) throws JAXBException {
        return readJaxbObject(new ByteArrayInputStream(xmlContent.getBytes(StandardCharsets.UTF_8)), jaxbObjectType);
    }

    public static <JaxbObject> JaxbObject readJaxbObject(InputStream inputStream, Class<JaxbObject> jaxbObjectType) throws JAXBException {
        JAXBContext jaxbContext = getJAXBContext(jaxbObjectType);
        Unmarshaller um = jaxbContext.createUnmarshaller();
        // The cast is unchecked, so if the root element maps to another class the context knows,
        // the mismatch appears only as a ClassCastException where the caller uses the result.
        return (JaxbObject) um.unmarshal(createSafeReader(inputStream));
    }

    /**
     * Creates an xml reader that does not resolve external entities.
     */
    private static XMLStreamReader createSafeReader(InputStream inputStream) throws JAXBException {
        XMLInputFactory factory = XMLInputFactory.newFactory();
        // With this off, entity references to outside files or URLs are not fetched into the
        // parsed document.
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        try {
            return factory.createXMLStreamReader(inputStream);
        } catch (XMLStreamException e) {
            throw new JAXBException(e);
        }
    }

    /**
     * Reads json into a class <code>JsonObject</code> representing. Make sure that it has only one root.
     *
     * @param inputStream Json input stream.
     * @param jsonObjectType Represents json root in a class.
     * @param <JaxbObject> Class to return.
     * @return Type of the object represented by the class.
     * @throws JAXBException
     */
    public static <JaxbObject> JaxbObject readJsonObject(InputStream inputStream, Class<JaxbObject> jsonObjectType) throws JAXBException {
        JAXBContext jaxbContext = getJAXBContext(jsonObjectType);
        Unmarshaller um = jaxbContext.createUnmarshaller();
        // The property name is the EclipseLink MOXy one, so this method needs a JAXB
        // implementation that accepts it; others reject it with a PropertyException. The stream
        // goes straight to the unmarshaller, not through the StAX reader used for XML.
        um.setProperty("eclipselink.media-type", MediaType.APPLICATION_JSON_VALUE);
        return (JaxbObject) um.unmarshal(inputStream);
    }

    public static <JaxbObject> byte[] writeJaxbObjectToBytes(JaxbObject jaxbObject) throws JAXBException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeJaxbObject(out, jaxbObject);
        return out.toByteArray();
    }

    public static <JaxbObject> String write(JaxbObject jaxbObject) {
        try {
            return writeJaxbObject(jaxbObject);
        } catch (JAXBException e) {
            throw new RuntimeException("Failed to write jaxbObject " + jaxbObject.toString(), e);
        }
    }

    public static <JaxbObject> String writeJaxbObject(JaxbObject jaxbObject) throws JAXBException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeJaxbObject(out, jaxbObject);
        // UTF-8 matches the Marshaller's default output encoding, since no JAXB_ENCODING is set,
        // and matches what readJaxbObject(String) expects.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static <JaxbObject> void writeJaxbObject(OutputStream outputStream, JaxbObject jaxbObject) throws JAXBException {
        // The context comes from the runtime class, so a subclass instance gets its own cached
        // entry. The class must map to a root element or marshal fails.
        JAXBContext jaxbContext = getJAXBContext(jaxbObject.getClass());
        Marshaller marshaller = jaxbContext.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        marshaller.marshal(jaxbObject, outputStream);
    }

    public static <JaxbObject> void writeToFile(JaxbObject jaxbObject, File file) {
        try {
            JAXBContext jaxbContext = getJAXBContext(jaxbObject.getClass());
            Marshaller marshaller = jaxbContext.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            marshaller.marshal(jaxbObject, file);
        } catch (JAXBException e) {
            throw new RuntimeException("Failed to write jaxbObject " + jaxbObject.toString(), e);
        }
    }

    public static <JaxbObject> JaxbObject clone(JaxbObject jaxbObject) throws JAXBException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        writeJaxbObject(byteArrayOutputStream, jaxbObject);
        // Only state that JAXB maps survives the round trip; unmapped fields come back at their
        // defaults. The result has the input's runtime class.
        return (JaxbObject) readJaxbObject(new ByteArrayInputStream(byteArrayOutputStream.toByteArray()), jaxbObject.getClass());
    }
}
