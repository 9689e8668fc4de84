package net.dalmedex.icecore.plugin.systemInterfaces;

import junit.framework.TestSuite;

/**
 * Product-specific tests to run
 */
public interface IceTestsAdapter {

  /**
   * Product JUnit suite, tied to the property named by getPropertyName.
   */
  public TestSuite getTestSuite();


  /**
   * Name of the property associated with the tests
   */
  public String getPropertyName();
}
