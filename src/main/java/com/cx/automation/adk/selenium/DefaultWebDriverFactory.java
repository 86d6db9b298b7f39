/*
 * Turns a browser type into a new local Selenium driver. The two methods use the same switch and
 * differ only in whether the caller's capabilities are passed to the driver constructor. Each call
 * builds and returns a new driver, so the caller owns it and must quit it.
 */
package com.cx.automation.adk.selenium;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.htmlunit.HtmlUnitDriver;
import org.openqa.selenium.ie.InternetExplorerDriver;
import org.openqa.selenium.remote.DesiredCapabilities;

/**
 * Creates the local Selenium driver of each browser type. It is the WebDriverFactory bean of the
 * system test base context.
 */
public class DefaultWebDriverFactory implements WebDriverFactory {

    /**
     * The capabilities must suit the browser type, e.g. browser name "htmlunit" for
     * HTML_UNIT_DRIVER.
     */
    @Override
    public WebDriver createWebDriver(BrowserType browserType, DesiredCapabilities capabilities) {
        // Switching on a null enum throws a NullPointerException before any case is tried.
        switch (browserType) {
            case CHROME:
                return new ChromeDriver(capabilities);
            case HTML_UNIT_DRIVER:
                return new HtmlUnitDriver(capabilities);
            case FIREFOX:
                return new FirefoxDriver(capabilities);
            case INTERNET_EXPLORER:
                return new InternetExplorerDriver(capabilities);
            // Reached only by a browser type that has no case above, so adding a type to the enum
            // needs a new case here.
            default:
                throw new IllegalArgumentException("Unsupported browser type: " + browserType);
        }
    }

    @Override
    public WebDriver createWebDriver(BrowserType browserType) {
        // Without capabilities, each driver starts with its own defaults.
        switch (browserType) {
            case CHROME:
                return new ChromeDriver();
            case HTML_UNIT_DRIVER:
                return new HtmlUnitDriver();
            case FIREFOX:
                return new FirefoxDriver();
            case INTERNET_EXPLORER:
                return new InternetExplorerDriver();
            default:
                throw new IllegalArgumentException("Unsupported browser type: " + browserType);
        }
    }
}
