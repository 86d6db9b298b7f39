package com.cx.automation.adk.systemtest.runner;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * <b>Note: this runner use {@link E2ETest} annotation on method.</b>
 * <p>
 * {@link E2ETestSpringRunner} run the test class in proper order by the way that the test that depend
 * on other test will run directly after the depending test (if there are few test
 * that depend on the same test, they run according to the order they appear in the class).
 * <p>
 * {@link E2ETestSpringRunner } sort test methods in test class as follows:
 * <ol>
 * <li>"base" test (methods that are not annotation with @E2ETest) test order is not relevant</li>
 * <li>test methods that independent, i.e that have the @E2ETest annotation, but ether have
 * no dependency, or there is no test method by the name of depends on value exist.</li>
 * <li>test methods that depends on other test methods.</li>
 * </ol>
 * <b>user class should be annotated with: @RunWith(com.cx.automation.adk.systemtest.runner.E2ETestSpringRunner.class)</b>
 *
 */
public class E2ETestSpringRunner extends SpringJUnit4ClassRunner {
    private static final Logger log = LoggerFactory.getLogger(E2ETestSpringRunner.class);
    /**
     * Scratch list used only while one class is being sorted; it is reset to null once the result
     * is stored.
     */
    private static LinkedList<FrameworkMethod> e2eTestList = null;
    /**
     * Sorted order for each test class, keyed by class name. It is static, so every runner in the
     * JVM shares it and each class is sorted once.
     */
    private static LinkedHashMap<String, LinkedList<FrameworkMethod>> e2eTestMap = new LinkedHashMap<>();

    public E2ETestSpringRunner(Class<?> klass) throws InitializationError {
        super(klass);
    }

    @Override
    protected List<FrameworkMethod> computeTestMethods() {
        // computeTestMethods may be called more than once per runner, so later calls return the
        // stored list instead of sorting again.
        String curTestClass = super.getTestClass().getName();
        if (!isTestClassSorted(curTestClass)) {
            // A copy, because placed tests are removed from it below.
            LinkedList<FrameworkMethod> testList = new LinkedList<>(super.computeTestMethods());
            // Taken before the removal, so the outer loop below runs once per test in the class.
            int testSize = testList.size();
            e2eTestList = new LinkedList<>();
            // move all the independent tests first
            for (FrameworkMethod test : testList) {
                // Methods without @E2ETest and tests whose dependency is missing go to the front
                // with addFirst. The front partition therefore holds them in reverse of the order
                // given by super.computeTestMethods().
                E2ETest e2eAntn = test.getAnnotation(E2ETest.class);
                if (e2eAntn == null) {
                    // this test is not E2E so we can run it first
                    e2eTestList.addFirst(test);
                } else {
                    // this test is declared as E2E test, check if we can run this test at first.
                    if (!isDependExist(testList, e2eAntn.dependsOn())) {
                        // the test it depends on does not exist so we can run it
                        e2eTestList.addFirst(test);
                    } else {
                        // there is a depend test
                        if (isSelfDependent(test) || StringUtils.isEmpty(e2eAntn.dependsOn())) {
                            // test is self dependent so we run it at the end of the first partition.
                            e2eTestList.addLast(test);
                        }
                    }
                }
            }
            // remove all the tests that we moved to the first partition
            for (FrameworkMethod test : e2eTestList) {
                // After this, testList holds only tests whose dependsOn names another existing
                // method.
                testList.remove(test);
            }
            // Add the all the test that depend on other test
            // this is the pseudo logic:
            // for each test we check if it depends on some other test, if so we add it to the list after the test
            // that it depend on.
            // so we loop for test.size() times (O(n^2))
            for (int i = 0; i < testSize; i++) {
                for (FrameworkMethod test : testList) {
                    String testDepend = test.getAnnotation(E2ETest.class).dependsOn();
                    // Names are matched here ignoring case, while isDependExist matches them
                    // exactly.
                    if (isMethodExist(e2eTestList, testDepend)) {
                        // Skipping already placed or already positioned tests keeps repeated
                        // passes from inserting the same test twice.
                        if (!isMethodExist(e2eTestList, test.getName()) && !isInPlace(e2eTestList, test, testDepend)) {
                            // Offset past the dependency and the tests already placed after it.
                            // For example, with the dependency at index 3 and two placed
                            // dependents, skipNum is 3 and the test goes in at index 6.
                            int skipNum = countDepends(e2eTestList, testDepend);
                            e2eTestList.add(getIndexOfMethod(e2eTestList, testDepend) + skipNum, test);
                        }
                    }
                }
            }
            // Tests in or behind a dependency cycle are never placed above; they run last instead of
            // not at all.
            for (FrameworkMethod test : testList) {
                if (!e2eTestList.contains(test)) {
                    log.error("Test: '" + test.getName() + "' depends on a dependency cycle.");
                    e2eTestList.addLast(test);
                }
            }

            log.info("Finish computing End-2-End test class.");
            // A copy is stored so that clearing the scratch list cannot change the cached order.
            e2eTestMap.put(curTestClass, new LinkedList<FrameworkMethod>(e2eTestList));
            e2eTestList = null;
        }
        // Every call for the same class returns the same cached list instance.
        return e2eTestMap.get(curTestClass);
    }

    private boolean isTestClassSorted(String curTestClass) {
        // True only when this class name already has a stored order.
        if(e2eTestMap.isEmpty() || (!e2eTestMap.isEmpty() && !e2eTestMap.containsKey(curTestClass))) {
            return false;
        }
        return true;
    }
    private boolean isSameTestClass() {
        if(!e2eTestList.isEmpty()) {
            String lastTestClass = e2eTestList.getLast().getMethod().getDeclaringClass().getName();
            String curTestClass = super.getTestClass().getName();
            if(lastTestClass.equals(curTestClass)) {
                return true;
            } else {
                e2eTestList = null;
            }
        }
        return false; //we have a new test class running
    }
    /**
     * Helping method used to count the number tests that have a given method as their dependable method.
     *
     * @param methodList the End-2-End{@link LinkedList} of current test class.
     * @param methodName name of the dependable method.
     * @return the number of the test that have the given methodName as their dependency, plus one
     */
    private int countDepends(List<FrameworkMethod> methodList, String methodName) {
        // Starts at 1 so the result can be added directly to the dependency's index to land after
        // it.
        int skipNum = 1;
        for (FrameworkMethod method : methodList) {
            E2ETest e2eAntn = method.getAnnotation(E2ETest.class);
            // Methods without the annotation and self-dependent tests are not counted.
            if (!isSelfDependent(method) && e2eAntn != null) {
                if (e2eAntn.dependsOn().equals(methodName)) {
                    skipNum += 1;
                }
            }
        }
        return skipNum;
    }

    /**
     * Helping method for telling if the method that a test depends on exists.
     *
     * @param methodList     array of tests in the current class.
     * @param dependMethodName name of method that the test depends on.
     * @return true when the depending method exist in the methodList otherwise false.
     */
    private boolean isDependExist(List<FrameworkMethod> methodList, String dependMethodName) {
        // An empty name counts as no dependency and is not logged.
        if (!StringUtils.isEmpty(dependMethodName)) {
            for (FrameworkMethod method : methodList) {
                // Exact, case-sensitive match on the method name.
                if (method.getName().equals(dependMethodName)) {
                    return true;
                }
            }
            // Logged once for each test that names a missing method. The test is then treated as
            // independent.
            log.error("No test by name: '" + dependMethodName + "' exist.");
        }
        return false;
    }

    /**
     * Helping method used to find if a method depend on it self.
     *
     * @param method the test method that we check if is self dependent on.
     * @return true when test is self-dependable, otherwise false.
     */
    private boolean isSelfDependent(FrameworkMethod method) {
        E2ETest e2eAntn = method.getAnnotation(E2ETest.class);
        if (e2eAntn != null) {
            // A test that names itself in dependsOn.
            if (method.getName().equals(e2eAntn.dependsOn())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Helping method for checking if test is placed right after the method it depends on in the array.
     * This helps avoiding infinite insert loop.
     *
     * @param methodList     array of tests.
     * @param method         method that we try to move in.
     * @param dependMethodName the method that current test depends on.
     * @return true if method is in it correct place in the array, otherwise false.
     */
    private boolean isInPlace(List<FrameworkMethod> methodList, FrameworkMethod method, String dependMethodName) {
        // A test not yet in the list is never in place.
        if (methodList.indexOf(method) == -1) {
            // method is not in the method LinkedList
            return false;
        }
        int mi = methodList.indexOf(method);
        int dmi = getIndexOfMethod(methodList, dependMethodName);
        // In place only when the test sits directly after its dependency.
        if (mi - dmi == 1) {
            return true;
        }
        return false;
    }

    /**
     * Helping method for telling if a method exist in the given test methods.
     *
     * @param methodList the LinkedList that holds currentTest methods.
     * @param methodName        the name of the method that we search for.
     * @return true if the given method exit, otherwise false.
     */
    private boolean isMethodExist(List<FrameworkMethod> methodList, String methodName) {
        for (FrameworkMethod method : methodList) {
            // Case-insensitive, so methods differing only by case count as the same name.
            if (method.getName().equalsIgnoreCase(methodName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Helping method for finding the index of a method in the given test methods.
     *
     * @param methodList the array that holds currentTest methods.
     * @param methodName        the name of the method that we search for.
     * @return the index of the method in the array, or 0 when it is not found.
     */
    private int getIndexOfMethod(List<FrameworkMethod> methodList, String methodName) {
        int counter = 0;
        for (FrameworkMethod e2eTest : methodList) {
            if (e2eTest.getName().equalsIgnoreCase(methodName)) {
                return counter;
            }
            counter++;
        }
        // 0 also means "not found", which looks the same as a match at the first index. Callers
        // check isMethodExist first.
        return 0;
    }
}
