/*
 * Checks SpringUtil's typed lookups against one annotation context that is built once from Beans
 * and closed after all tests. Beans registers one StringBuilder, two Integers and a prototype
 * Gadget, so each lookup case can be picked by type alone. The cases are a single match, no match,
 * two matches, a prototype built with an argument, and a singleton refused as a prototype.
 */
package com.cx.automation.adk.spring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.AfterClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

public class SpringUtilTest {
    /**
     * Static so every test method shares the one context; the AfterClass method closes it.
     */
    private static final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Beans.class);

    public static class Gadget {
        final String label;

        public Gadget(String label) {
            this.label = label;
        }
    }

    @Configuration
    public static class Beans {
        @Bean
        public StringBuilder builder() {
            return new StringBuilder("single");
        }

        /**
         * Prototype beans are not built at startup, so the String parameter needs no bean;
         * createFromPrototype supplies it per call.
         */
        @Bean
        @Scope("prototype")
        public Gadget gadget(String label) {
            return new Gadget(label);
        }

        /**
         * Two Integer beans make the type ambiguous for the two-match failure case.
         */
        @Bean
        public Integer one() {
            return 1;
        }

        @Bean
        public Integer two() {
            return 2;
        }
    }

    @AfterClass
    public static void close() {
        context.close();
    }

    @Test
    public void singleBeanOfATypeAndItsName() {
        assertEquals("builder", SpringUtil.getSingleBeanNameForType(context, StringBuilder.class));
        // assertSame shows the singleton registered as "builder" is returned, not a new instance.
        assertSame(context.getBean("builder"), SpringUtil.getSingleBeanForType(context, StringBuilder.class));
    }

    @Test
    public void zeroOrTwoBeansOfATypeFail() {
        // No bean implements Runnable, giving a count of 0; the message must match exactly,
        // including the simple type name and the count.
        assertBeanCount(Runnable.class, "Expected exactly one bean of type Runnable but was 0");
        assertBeanCount(Integer.class, "Expected exactly one bean of type Integer but was 2");
    }

    /**
     * fail throws an AssertionError, which is not a RuntimeException, so a lookup that succeeds is
     * not swallowed by the catch.
     */
    private static void assertBeanCount(Class<?> type, String message) {
        try {
            SpringUtil.getSingleBeanForType(context, type);
            fail("RuntimeException expected");
        } catch (RuntimeException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void createFromPrototypePassesConstructorArguments() {
        Gadget first = SpringUtil.createFromPrototype(context, Gadget.class, "first");
        Gadget second = SpringUtil.createFromPrototype(context, Gadget.class, "second");
        assertEquals("first", first.label);
        assertEquals("second", second.label);
        // Each call yields a distinct Gadget carrying its own label.
        assertNotSame(first, second);
    }

    /**
     * StringBuilder is singleton-scoped, so it must be refused with IllegalArgumentException.
     */
    @Test(expected = IllegalArgumentException.class)
    public void createFromPrototypeRefusesASingleton() {
        SpringUtil.createFromPrototype(context, StringBuilder.class, "x");
    }
}
