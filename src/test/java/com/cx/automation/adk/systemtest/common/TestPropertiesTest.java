/*
 * Checks that TestProperties loads a properties file by test name or by path, and that an absent
 * file gives null rather than an exception.
 */
package com.cx.automation.adk.systemtest.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TestPropertiesTest {

    @Test
    public void propertiesAreReadByTestNameOrPath() throws Exception {
        assertEquals("alice", TestProperties.create("Sample").getProperty("user"));
        assertNull(TestProperties.create("Missing"));
        assertEquals("bob,guest", TestProperties.createFromPath("params.properties").getProperty("row2"));
        assertNull(TestProperties.createFromPath("missing.properties"));
    }
}
