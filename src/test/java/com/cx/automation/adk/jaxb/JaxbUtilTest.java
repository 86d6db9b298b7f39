/*
 * Checks that JaxbUtil's write and read pairs give back the same field values. The pairs cover
 * strings, bytes, streams, files, a classpath resource and clone. The tests also check that
 * non-ASCII text survives, that bad XML fails with a RuntimeException whose message names the
 * content, and that JSON is read into the same class.
 */
package com.cx.automation.adk.jaxb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.bind.annotation.XmlRootElement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JaxbUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Public fields are mapped by JAXB's default access; the element name "root" is also the key
     * in the JSON test.
     */
    @XmlRootElement(name = "root")
    public static class Item {
        public String name;
        public int count;
    }

    private static Item item(String name, int count) {
        Item item = new Item();
        item.name = name;
        item.count = count;
        return item;
    }

    /**
     * Item has no equals, so its fields are compared one by one.
     */
    private static void assertItem(Item expected, Item actual) {
        assertEquals(expected.name, actual.name);
        assertEquals(expected.count, actual.count);
    }

    @Test
    public void xmlRoundTrips() throws Exception {
        Item item = item("a", 2);

        assertItem(item, JaxbUtil.read(JaxbUtil.write(item), Item.class));
        assertItem(item, JaxbUtil.readJaxbObject(new ByteArrayInputStream(JaxbUtil.writeJaxbObjectToBytes(item)), Item.class));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JaxbUtil.writeJaxbObject(out, item);
        assertItem(item, JaxbUtil.readJaxbObject(out.toString(), Item.class));

        File file = folder.newFile("item.xml");
        JaxbUtil.writeToFile(item, file);
        try (InputStream in = new FileInputStream(file)) {
            assertItem(item, JaxbUtil.readJaxbObject(in, Item.class));
        }
        // The resource jaxb/item.xml holds name "resource" and count 7.
        assertItem(item("resource", 7), JaxbUtil.readFromPath("jaxb/item.xml", Item.class));

        // The clone must be a new instance with equal fields.
        Item clone = JaxbUtil.clone(item);
        assertNotSame(item, clone);
        assertItem(item, clone);
    }

    @Test
    public void nonAsciiTextSurvivesXmlStrings() {
        // "été" is non-ASCII; the written XML must keep the characters themselves, not escapes.
        Item item = item("\u00e9t\u00e9", 1);
        String xml = JaxbUtil.write(item);

        assertTrue(xml.contains("<name>\u00e9t\u00e9</name>"));
        assertItem(item, JaxbUtil.read(xml, Item.class));
    }

    @Test
    public void badXmlGivesRuntimeExceptionWithTheContent() {
        try {
            // Truncated XML: the message repeats the content given.
            JaxbUtil.read("<root><name>", Item.class);
            fail("RuntimeException expected");
        } catch (RuntimeException e) {
            assertEquals("Failed to parse xml: <root><name>", e.getMessage());
        }
        try {
            // For empty input, the message carries the parser's text instead of the content.
            JaxbUtil.read("", Item.class);
            fail("RuntimeException expected");
        } catch (RuntimeException e) {
            assertEquals("Failed to parse xml: Content is empty.", e.getMessage());
        }
    }

    @Test
    public void readJsonObjectFillsTheObject() throws Exception {
        // The fields sit inside an object named after the root element, and count is a JSON
        // number.
        String json = "{\"root\":{\"name\":\"j\",\"count\":3}}";
        Item item = JaxbUtil.readJsonObject(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), Item.class);
        assertItem(item("j", 3), item);
    }
}
