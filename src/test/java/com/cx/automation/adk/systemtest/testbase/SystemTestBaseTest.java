/*
 * Subclasses SystemTestBase to use its inherited driverFactory, opening a bundled HTML page in
 * HtmlUnit and in headless Chrome. Each driver loads the page through LocalPage, checks the title
 * and a message element, then is quit.
 */
package com.cx.automation.adk.systemtest.testbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cx.automation.adk.selenium.BrowserType;
import com.cx.automation.adk.selenium.Page;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.remote.DesiredCapabilities;

public class SystemTestBaseTest extends SystemTestBase {

    static class LocalPage implements Page<LocalPage> {
        @Override
        public LocalPage loadPage(WebDriver driver) {
            // Loads page.html from the classpath as a URL, so no web server is needed.
            driver.get(getClass().getResource("/page.html").toString());
            return this;
        }

        @Override
        public boolean verifyPage(WebDriver driver) {
            return "ADK page".equals(driver.getTitle());
        }
    }

    /**
     * quit runs in finally, so a failed assertion still shuts the browser down.
     */
    private static void drive(WebDriver driver) {
        try {
            LocalPage page = new LocalPage();
            assertTrue(page.loadPage(driver).verifyPage(driver));
            assertEquals("Hello from the page", driver.findElement(By.id("message")).getText());
        } finally {
            driver.quit();
        }
    }

    @Test
    public void htmlUnitDriverFromTheInjectedFactory() {
        drive(driverFactory.createWebDriver(BrowserType.HTML_UNIT_DRIVER));
        // The second call covers the overload that takes explicit capabilities.
        drive(driverFactory.createWebDriver(BrowserType.HTML_UNIT_DRIVER, DesiredCapabilities.htmlUnit()));
    }

    @Test
    public void chromeDriverFromTheInjectedFactory() {
        ChromeOptions options = new ChromeOptions();
        // Headless mode lets Chrome start where no display is available.
        options.addArguments("--headless", "--no-sandbox", "--disable-gpu", "--disable-dev-shm-usage");
        DesiredCapabilities capabilities = DesiredCapabilities.chrome();
        capabilities.setCapability(ChromeOptions.CAPABILITY, options);
        drive(driverFactory.createWebDriver(BrowserType.CHROME, capabilities));
    }
}
