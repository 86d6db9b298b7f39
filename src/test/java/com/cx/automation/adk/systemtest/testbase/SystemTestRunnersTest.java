/*
 * Runs small nested test classes through JUnitCore and inspects what each executed method appended
 * to the shared list ran. Flow checks that E2ESystemTestBase orders methods by dependsOn, and Rows
 * checks parameterized runs fed from a properties file. Profiles checks that IfProfileValue reads
 * a system property. run clears the list before each nested run and fails on any nested failure,
 * so the outer assertions see only a clean record.
 */
package com.cx.automation.adk.systemtest.testbase;

import static com.cx.automation.adk.io.FileUtilTest.joined;
import static com.cx.automation.adk.io.FileUtilTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cx.automation.adk.systemtest.runner.E2ETest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runners.Parameterized.Parameters;
import org.springframework.test.annotation.IfProfileValue;

public class SystemTestRunnersTest {
    /**
     * Static because JUnit makes a new instance per test method, and the outer tests read the list
     * after the nested run ends.
     */
    private static final List<String> ran = new ArrayList<>();

    /**
     * Methods are declared out of order: third depends on second, second on first, and loose on a
     * name that has no method.
     */
    public static class Flow extends E2ESystemTestBase {
        @Test
        @E2ETest(dependsOn = "second")
        public void third() {
            ran.add("third");
        }

        @Test
        @E2ETest(dependsOn = "first")
        public void second() {
            ran.add("second");
        }

        @Test
        @E2ETest(dependsOn = "missing")
        public void loose() {
            ran.add("loose");
        }

        @Test
        public void first() {
            // Confirms the base class filled driverFactory under its runner.
            assertNotNull(driverFactory);
            ran.add("first");
        }
    }

    public static class Rows extends ParameterizedSystemTestBase {
        private final String user;
        private final String role;

        public Rows(String user, String role) {
            this.user = user;
            this.role = role;
        }

        @Parameters
        public static List<String[]> rows() {
            // Each line's value is split on "," and the parts become the constructor's user and
            // role.
            return getTestDataFromPropFile("params.properties", ",");
        }

        @Test
        public void row() {
            assertNotNull(driverFactory);
            ran.add(user + "|" + role);
        }
    }

    public static class Profiles extends SystemTestBase {
        @Test
        @IfProfileValue(name = "adk.test.stage", value = "smoke")
        public void smoke() {
            ran.add("smoke");
        }

        @Test
        @IfProfileValue(name = "adk.test.stage", value = "full")
        public void full() {
            ran.add("full");
        }
    }

    private static Result run(Class<?> testClass) {
        ran.clear();
        Result result = JUnitCore.runClasses(testClass);
        // The failure list is the assertion message, so a failing nested test shows its cause.
        assertEquals(result.getFailures().toString(), 0, result.getFailureCount());
        return result;
    }

    @Test
    public void dependentTestsRunDirectlyAfterTheirDependency() {
        assertEquals(4, run(Flow.class).getRunCount());
        assertEquals(4, ran.size());
        // loose must still run despite its missing dependency; its position is not checked.
        assertTrue(ran.contains("loose"));
        int first = ran.indexOf("first");
        // If first ran at index 1, second must be at 2 and third at 3.
        assertEquals(first + 1, ran.indexOf("second"));
        assertEquals(first + 2, ran.indexOf("third"));
    }

    @Test
    public void parameterizedTestRunsOncePerPropertyRow() {
        assertEquals(2, run(Rows.class).getRunCount());
        // ran is wrapped in a HashSet so the order of the rows does not matter.
        assertEquals(rows("alice|admin", "bob|guest"), new HashSet<>(ran));
    }

    @Test
    public void propFileWithoutDelimiterOrMissingGivesOneValueRowsOrNone() {
        // With a null delimiter the lines are not split, so each row holds one value such as
        // "alice,admin".
        assertEquals(rows("alice,admin", "bob,guest"), joined(ParameterizedSystemTestBase.getTestDataFromPropFile("params.properties", null)));
        // A missing file yields an empty list rather than null.
        assertTrue(ParameterizedSystemTestBase.getTestDataFromPropFile("missing.properties", ",").isEmpty());
    }

    @Test
    public void profileValueFromSystemPropertyIncludesOrSkipsTests() {
        System.setProperty("adk.test.stage", "smoke");
        try {
            Result result = run(Profiles.class);
            // With the property set to smoke, full is skipped and counted as ignored.
            assertEquals(1, result.getIgnoreCount());
            assertEquals(Arrays.asList("smoke"), ran);
        } finally {
            // Cleared in finally so later runs do not see the property.
            System.clearProperty("adk.test.stage");
        }
        // With no property set, neither profile matches; the run still passes because skipped
        // tests are not failures.
        run(Profiles.class);
        assertTrue(ran.isEmpty());
    }
}
