package com.cx.automation.adk.spring;

import org.springframework.context.ApplicationContext;
import org.springframework.util.Assert;

/**
 * Utility class for simplifying the usage of spring beans
 *
 */
public class SpringUtil {

    /**
     * Returns bean name of the single bean of given type.
     * @param applicationContext the application context to get the beans from
     * @param beanType the type of the bean
     * @return bean name got from application context
     * @throws RuntimeException if the number of beans registered for a certain type is not exactly one
     */
    public static String getSingleBeanNameForType(ApplicationContext applicationContext, Class beanType) {
        // Subtypes count as well. A bean of a subclass plus one of the class itself gives two
        // names and fails the check.
        String[] singleBeanNames = applicationContext.getBeanNamesForType(beanType);

        // Zero matches and several matches both fail, and the message reports the count.
        if (singleBeanNames.length != 1) {
            throw new RuntimeException(String.format("Expected exactly one bean of type %s but was %s", beanType.getSimpleName(), singleBeanNames.length));
        }

        return singleBeanNames[0];
    }

    /**
     *  Returns the single bean instance of given type.
     * @param applicationContext the application context to get the beans from
     * @param beanType the type of the bean
     * @param <T> the bean type
     * @return the bean instance registered for the given type
     * @throws RuntimeException if the number of beans registered for a certain type is not exactly one
     */
    @SuppressWarnings("unchecked")
    public static <T> T getSingleBeanForType(ApplicationContext applicationContext, Class<T> beanType) {
        String beanName = getSingleBeanNameForType(applicationContext, beanType);
        // The unchecked cast holds because the name came from a type lookup for beanType.
        return (T) applicationContext.getBean(beanName);
    }

    /**
     * Returns new bean instance created from the single bean prototype of given type.
     * @param applicationContext the application context to get the prototype bean from
     * @param beanType the type of the bean prototype
     * @param args the arguments passed to constructor of created bean
     * @param <BeanType> the bean type
     * @return the newly created bean instance
     * @throws RuntimeException if the number of beans registered for a certain type is not exactly one
     */
    public static <BeanType> BeanType createFromPrototype(ApplicationContext applicationContext, Class<BeanType> beanType, Object ... args) {
        String beanName = SpringUtil.getSingleBeanNameForType(applicationContext, beanType);
        // Constructor arguments are only applied when the container creates a new instance. On a
        // singleton they would be silently ignored, so the scope is checked first and an
        // IllegalArgumentException is thrown otherwise.
        Assert.isTrue(applicationContext.isPrototype(beanName), String.format("The scope of %s bean must be 'prototype' (always delivered as independent instance)", beanName));
        return (BeanType) applicationContext.getBean(beanName, args);
    }

}
