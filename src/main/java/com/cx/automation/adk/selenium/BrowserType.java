package com.cx.automation.adk.selenium;

/**
 * Represents the browser type required for testing
 *
 */
public enum BrowserType {
    /**
     * Passed to WebDriverFactory.createWebDriver to choose which kind of driver is built.
     */
    CHROME,
    HTML_UNIT_DRIVER,
    FIREFOX,
    INTERNET_EXPLORER,
}
