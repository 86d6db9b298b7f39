/*
 * Declares how test code obtains a WebDriver for a given BrowserType, optionally with extra
 * DesiredCapabilities that the implementation applies.
 */
package com.cx.automation.adk.selenium;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.remote.DesiredCapabilities;

/**
 * Factory that creates WebDriver instances
 *
 */
public interface WebDriverFactory {
    public WebDriver createWebDriver(BrowserType browserType, DesiredCapabilities capabilities);
    public WebDriver createWebDriver(BrowserType browserType);
}
