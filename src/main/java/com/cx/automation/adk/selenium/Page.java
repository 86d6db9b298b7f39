package com.cx.automation.adk.selenium;

import org.openqa.selenium.WebDriver;

/**
 * Page object that should be extended by all the project implemented test pages.
 *
 */
public interface Page<T extends Page<T>> {

    /**
     * Navigates the browser to the current page.
     */
    T loadPage(WebDriver driver);


    /**
     * Returns whether the browser is on the right page
     */
    boolean verifyPage(WebDriver driver);
}
