package com.cx.automation.adk.systemtest.testbase;

import com.cx.automation.adk.selenium.WebDriverFactory;
import com.cx.automation.adk.systemtest.common.TestProperties;
import com.cx.automation.adk.systemtest.runner.SpringJUnit4ParameterizedClassRunner;
import com.cx.automation.adk.systemtest.testbase.utill.SystemTestProfileValueSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.annotation.ProfileValueSourceConfiguration;
import org.springframework.test.context.ContextConfiguration;

/**
 * base for producing parameterized test with system test base context.
 */
@RunWith(SpringJUnit4ParameterizedClassRunner.class)
@ProfileValueSourceConfiguration(SystemTestProfileValueSource.class)
@ContextConfiguration(locations = "/com/cx/automation/adk/systemtest/system-test-base-context.xml")
public class ParameterizedSystemTestBase {
    /**
     * Injected from the shared system test context, which every parameterized subclass runs with.
     */
    @Autowired
    protected WebDriverFactory driverFactory;

    /**
     * helping method for init test data in to Array list
     * @param propFilePath path for the properties file.
     * @param delimiter delimiter to use to enter values on the array. when no delimiter feed the list with one value.
     * @return an {@link ArrayList} table that was read properties use this to establish the test data set.
     */
    protected static List<String[]> getTestDataFromPropFile(String propFilePath, String delimiter) {
        List<String[]> param = new ArrayList<String[]>();
        TestProperties testProperties = null;
        // IOException is rethrown unchecked so static parameter methods need not declare it. Only
        // the printed stack trace keeps the original cause.
        try {
            testProperties = TestProperties.createFromPath(propFilePath);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("Fail to init test");
        }
        if (testProperties != null) {
            // A null or empty delimiter makes one single-column row per value.
            if(StringUtils.isEmpty(delimiter)) {
                for (Object val : testProperties.values()){
                    // Each value is cast to String, so a non-String value fails with
                    // ClassCastException.
                    String[] arg = {(String) val};
                    param.add(arg);
                }
            } else {
                for (Object val : testProperties.values()){
                    // split takes a regex, and trailing empty fields are dropped. For example,
                    // "a,b,," with "," gives {"a", "b"}.
                    String[] arg = ((String) val).split(delimiter); //build the row
                    param.add(arg);
                }
            }
        }
        return param;
    }
}
