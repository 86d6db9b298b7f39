/*
 * Base class for End-2-End system tests: subclasses run under E2ETestSpringRunner, which puts each
 * @E2ETest method after the test it depends on, and they load the shared system-test Spring
 * context.
 */
package com.cx.automation.adk.systemtest.testbase;

import com.cx.automation.adk.selenium.WebDriverFactory;
import com.cx.automation.adk.systemtest.runner.E2ETestSpringRunner;
import com.cx.automation.adk.systemtest.testbase.utill.SystemTestProfileValueSource;

import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.annotation.ProfileValueSourceConfiguration;
import org.springframework.test.context.ContextConfiguration;

/**
 * base for executing system test that are End-2-End tests
 */
@RunWith(E2ETestSpringRunner.class)
@ProfileValueSourceConfiguration(SystemTestProfileValueSource.class)
@ContextConfiguration(locations = "/com/cx/automation/adk/systemtest/system-test-base-context.xml")
public class E2ESystemTestBase {
    /**
     * Injected from that context and required, so the context fails to load if it defines no such
     * bean.
     */
    @Autowired
    protected WebDriverFactory driverFactory;
}
