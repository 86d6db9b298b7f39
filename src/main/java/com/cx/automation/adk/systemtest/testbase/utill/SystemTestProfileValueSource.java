package com.cx.automation.adk.systemtest.testbase.utill;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.test.annotation.ProfileValueSource;
import org.springframework.util.Assert;

/**
 * Profile value source that reads profile values from system properties, used to include or exclude tests.
 */
public class SystemTestProfileValueSource implements ProfileValueSource {
    private static final Logger log = LoggerFactory.getLogger(SystemTestProfileValueSource.class);

    @Override
    public String get(String key) {
        // A null, empty or whitespace-only key throws IllegalArgumentException.
        Assert.hasText(key, "'key' must not be empty");
        // Null when the system property is not set.
        String profile = System.getProperty(key);
        log.info("Test profile is:{}", profile);
        return profile;
    }
}
