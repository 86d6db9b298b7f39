/*
 * Base class for system tests whose methods need no ordering: subclasses run under the plain
 * SpringJUnit4ClassRunner with the shared system-test context, and @IfProfileValue conditions are
 * read from system properties.
 */
package com.cx.automation.adk.systemtest.testbase;

import com.cx.automation.adk.selenium.WebDriverFactory;
import com.cx.automation.adk.systemtest.testbase.utill.SystemTestProfileValueSource;

import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.annotation.ProfileValueSourceConfiguration;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * base for executing system test, provide a non-endToEnd test, providing {@link WebDriverFactory}.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ProfileValueSourceConfiguration(SystemTestProfileValueSource.class)
@ContextConfiguration(locations = "/com/cx/automation/adk/systemtest/system-test-base-context.xml")
public class SystemTestBase {
    /**
     * Autowired as required, so a context that defines no such bean fails to start.
     */
    @Autowired
    protected WebDriverFactory driverFactory;

}
