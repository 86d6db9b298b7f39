package com.cx.automation.adk.systemtest.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ClassUtils;

/**
 * Manages a list of key-value pairs that config the behavior of Selenium test its high-level utilities.
 * The properties are loaded from a file in "testprop" folder.
 *
 */
public class TestProperties extends Properties{

    private static Logger log = LoggerFactory.getLogger(TestProperties.class);

    private static final String TEST_FOLDER_NAME = "testprop/";

    private static final String TEST_FILE_NAME = "%sProp.properties";


	/**
     * Loads the test properties from file in "testprop" folder in resources dir.
     * @param testName name of test to load properties for -
     * @return properties loaded from "$testNameProp.properties" file, or null if there is no such file.
     */
    public static TestProperties create (String testName) throws IOException {

        TestProperties props = new TestProperties();
        // For example, testName "Login" gives "testprop/LoginProp.properties", resolved from the
        // classpath root.
        String testPropStr = String.format(TEST_FOLDER_NAME + TEST_FILE_NAME, testName);

        ClassLoader defaultClassLoader = ClassUtils.getDefaultClassLoader();
        InputStream testPropsStream = defaultClassLoader.getResourceAsStream(testPropStr);

        // A missing file yields null rather than empty properties, so callers must check for null.
        if (testPropsStream != null) {
            try {
                props.load(testPropsStream);
            } catch (IOException e) {
                log.error("Fail to load 'testProperties' from classpath.",e);
                // The original exception is only logged. The rethrown one carries no cause.
                throw new IOException("Fail to load 'testProperties' from classpath.");
            } finally{
                try {
                    // Close runs on success and failure alike. A close error is logged and
                    // swallowed so it cannot mask the load result.
                    testPropsStream.close();
                } catch (IOException ex) {
                    log.error("failed to close input stream", ex);
                }
            }

            return props;
        } else {
            log.info("No test property file.");
            return null;
        }
    }

    /**
     * Loads the test properties from a given file in resources dir.
     * @param testPropPath full path to the test's properties file
     * @return properties loaded from testPropPath file, or null if there is no such file.
     */
    public static TestProperties createFromPath (String testPropPath) throws IOException {

        TestProperties props = new TestProperties();

        ClassLoader defaultClassLoader = ClassUtils.getDefaultClassLoader();
        // Class loader resource names are relative to the classpath root and take no leading
        // slash.
        InputStream testPropsStream = defaultClassLoader.getResourceAsStream(testPropPath);

        if (testPropsStream != null) {
            try {
                props.load(testPropsStream);
            } catch (IOException e) {
                log.error("Fail to load 'testProperties' from classpath.",e);
                throw new IOException("Fail to load 'testProperties' from classpath.");
            } finally{
                try {
                    testPropsStream.close();
                } catch (IOException ex) {
                    log.error("failed to close input stream", ex);
                }
            }

            return props;
        } else {
            log.info("No test property file.");
            return null;
        }
    }


}
