package com.cx.automation.adk.systemtest.runner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.runner.Runner;
import org.junit.runners.Parameterized.Parameters;
import org.junit.runners.Suite;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.TestClass;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * Runs a test class the way JUnit's Parameterized runner does, with every test instance prepared
 * by Spring's TestContext as {@link SpringJUnit4ClassRunner} prepares it.
 * <p>
 * The public static method annotated with {@link Parameters} gives the rows. Each row is one set
 * of constructor arguments: one test instance is created per row and test method, its
 * {@code @Autowired} fields injected from the class's {@code @ContextConfiguration}. The rows run
 * as children named by their index, e.g. "[0]".
 * <p>
 * <b>user class should be annotated with: @RunWith(com.cx.automation.adk.systemtest.runner.SpringJUnit4ParameterizedClassRunner.class)</b>
 */
public class SpringJUnit4ParameterizedClassRunner extends Suite {
    private static final Logger log = LoggerFactory.getLogger(SpringJUnit4ParameterizedClassRunner.class);

    public SpringJUnit4ParameterizedClassRunner(Class<?> klass) throws Throwable {
        super(klass, createRunners(klass));
    }

    /**
     * One Spring runner per row returned by the parameters method. A row that is not an array is
     * taken as a single argument.
     */
    private static List<Runner> createRunners(Class<?> klass) throws Throwable {
        Object rows = getParametersMethod(new TestClass(klass)).invokeExplosively(null);
        Iterable<?> rowList = rows instanceof Iterable ? (Iterable<?>) rows : Arrays.asList((Object[]) rows);
        List<Runner> runners = new ArrayList<>();
        int index = 0;
        for (Object row : rowList) {
            Object[] parameters = row instanceof Object[] ? (Object[]) row : new Object[]{row};
            runners.add(new SpringRunnerForParameters(klass, parameters, "[" + index++ + "]"));
        }
        log.info("Parameterized test class: " + klass.getName() + " has " + runners.size() + " rows.");
        return runners;
    }

    private static FrameworkMethod getParametersMethod(TestClass testClass) throws Exception {
        for (FrameworkMethod method : testClass.getAnnotatedMethods(Parameters.class)) {
            if (method.isStatic() && method.isPublic()) {
                return method;
            }
        }
        throw new Exception("No public static parameters method on class " + testClass.getName());
    }

    /**
     * Spring runner for one row: the test instance is built with the row as constructor arguments,
     * then prepared by the test context manager.
     */
    private static class SpringRunnerForParameters extends SpringJUnit4ClassRunner {
        private final Object[] parameters;
        private final String name;

        SpringRunnerForParameters(Class<?> klass, Object[] parameters, String name) throws InitializationError {
            super(klass);
            this.parameters = parameters;
            this.name = name;
        }

        @Override
        protected Object createTest() throws Exception {
            Object testInstance = getTestClass().getOnlyConstructor().newInstance(parameters);
            getTestContextManager().prepareTestInstance(testInstance);
            return testInstance;
        }

        @Override
        protected String getName() {
            return name;
        }

        @Override
        protected String testName(FrameworkMethod method) {
            return method.getName() + name;
        }

        /**
         * The constructor takes the row, so only the single public constructor is required.
         */
        @Override
        protected void validateConstructor(List<Throwable> errors) {
            validateOnlyOneConstructor(errors);
        }
    }
}
