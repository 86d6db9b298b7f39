/*
 * Captures the primary screen to a JPEG file when a JUnit test fails. The constructor creates an
 * AWT Robot in a static field; failed() builds the path from the working directory and the method
 * name, then printScreen grabs the screen with that robot and writes the image.
 */
package com.cx.automation.adk.systemtest.testbase.utill;

import java.awt.AWTException;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.rules.TestWatcher;
import org.junit.runner.Description;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScreenShotRule extends TestWatcher {
    private static final Logger log = LoggerFactory.getLogger(ScreenShotRule.class);
    private static final String SUFFIX = "ScreenShot.jpg";
    /**
     * Static, so all rule instances share one robot and each new instance replaces it.
     */
    private static Robot robot = null;

    public ScreenShotRule() {
        try {
            robot = new Robot();
        } catch (AWTException e) {
            // Creation fails in a headless JVM; robot then keeps its earlier value, which may be
            // null.
            log.error("Fail to init robot.", e);
        }
        log.info("AWT-Robot initialized for test screen shot rule.");
    }

    @Override
    protected void failed(Throwable e, Description description) {
        // For example, test "login" gives "<user.dir>/loginScreenShot.jpg", with the platform's
        // separator. A later failure with the same method name overwrites it.
        String destPath = getDestinationFilePath(description.getMethodName());
        // Only logged, so a missing robot adds no error to the test's own failure.
        if (robot == null) {
            log.error("No robot, so no screen shot: " + destPath);
            return;
        }
        try {
            printScreen(destPath);
            log.info("Screen shot was successful: " + destPath);
        } catch (IOException ioe) {
            log.error("Fail to print screen on test failure.", ioe);
            // Wrapped because failed() cannot declare the checked IOException.
            throw new RuntimeException(ioe);
        }
    }

    private String getDestinationFilePath(String testName) {
        return System.getProperty("user.dir") + File.separator + testName + SUFFIX;
    }

    private void printScreen(String imgAbsolutePath) throws IOException {
        // Covers the default toolkit's screen size from the origin, that is the primary screen.
        Rectangle screenRect = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
        BufferedImage screenCapture = robot.createScreenCapture(screenRect);
        File capImg = new File(imgAbsolutePath);
        ImageIO.write(screenCapture, "jpg", capImg);
    }

}
