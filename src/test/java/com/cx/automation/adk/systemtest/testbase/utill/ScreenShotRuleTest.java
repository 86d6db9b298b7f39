/*
 * Applies ScreenShotRule directly to a hand-built failing Statement. It checks that the failure
 * passes through unchanged and that a readable JPEG, loginScreenShot.jpg for the method named
 * login, appears in the working directory.
 */
package com.cx.automation.adk.systemtest.testbase.utill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

public class ScreenShotRuleTest {

    @Test
    public void failingTestLeavesAJpegInTheWorkingDirectory() throws Throwable {
        File shot = new File(System.getProperty("user.dir"), "loginScreenShot.jpg");
        Statement failing = new Statement() {
            @Override
            public void evaluate() {
                throw new AssertionError("page not shown");
            }
        };
        try {
            new ScreenShotRule().apply(failing, Description.createTestDescription(getClass(), "login")).evaluate();
            // fail also throws AssertionError, but its message differs, so a rule that swallowed
            // the failure still fails the assertEquals below.
            fail("the test's failure must pass through the rule");
        } catch (AssertionError e) {
            assertEquals("page not shown", e.getMessage());
        }
        try {
            assertTrue(shot.isFile());
            // ImageIO.read returns null when no reader accepts the file, so a positive width
            // proves the file decodes as an image.
            assertTrue(ImageIO.read(shot).getWidth() > 0);
        } finally {
            // Deleted in finally so the file is not left in the working directory.
            shot.delete();
        }
    }
}
