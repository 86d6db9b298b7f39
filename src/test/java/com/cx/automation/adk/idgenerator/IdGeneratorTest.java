/*
 * Checks that each generator returns 40 characters drawn only from its own set: letters and
 * digits, letters only, or digits only.
 */
package com.cx.automation.adk.idgenerator;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IdGeneratorTest {

    @Test
    public void idsHaveTheLengthAndCharactersAsked() {
        assertTrue(IdGenerator.generateNumStrID(40).matches("[A-Za-z0-9]{40}"));
        assertTrue(IdGenerator.generateStrID(40).matches("[A-Za-z]{40}"));
        assertTrue(IdGenerator.generateNumID(40).matches("[0-9]{40}"));
    }
}
