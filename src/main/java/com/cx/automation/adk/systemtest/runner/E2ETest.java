package com.cx.automation.adk.systemtest.runner;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for declaring a <b>junit4 test method</b>, on that annotation we define the
 * method that current test depends on. Therefore, when we want to declare End-2-End test, or test
 * that can be performed only when other test perform, we use the annotation.
 * <p>
 * Use with {@link E2ETestSpringRunner} to run tests in correct order
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface E2ETest {
    /**
     * Name of the method that the given test should depend on.
     *
     * @return Name of depending test.
     */
    String dependsOn() default "";

}
