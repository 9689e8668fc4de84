package com.dalmedex.testing;

/**
 * Marks a JUnit 4 test class as one of ICE's unit tests, so the unit test loader collects it (and
 * leaves other test classes alone).
 */
public abstract class ICEUnitTest {
}
