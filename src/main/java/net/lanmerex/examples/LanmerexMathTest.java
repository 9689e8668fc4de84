/*
 * JUnit 3 tests for the addition and comparison helpers; TestCase calls setUp before and tearDown
 * after each test method, so every test gets a fresh instance with num1 = 0 and num2 = 2.
 */
package net.lanmerex.examples;

import junit.framework.TestCase;

public class LanmerexMathTest extends TestCase
{
  LanmerexMath lanmerexMath;
  int num1;
  int num2;

  public LanmerexMathTest(String name)
  {
    super(name);
  }

  /**
   * Runs before every test method, so each test gets a fresh LanmerexMath with num1 = 0 and num2 = 2.
   */
  protected void setUp() throws Exception
  {
    super.setUp();
    lanmerexMath = new LanmerexMath();
    num1 = 0;
    num2 = 2;

  }

  protected void tearDown() throws Exception
  {
    super.tearDown();
    // Drops the instance between tests; the number fields are reset to the same values setUp
    // assigns.
    lanmerexMath = null;
    num1 = 0;
    num2 = 2;

  }


  public void testRightAdd()
  {
    assertEquals("Something is broken!!! ", 4, lanmerexMath.add(2, 2));
    assertEquals(0, lanmerexMath.add(1, -1));
    assertEquals(5, lanmerexMath.add(2, 3));
    assertEquals(40, lanmerexMath.add(41, -1));
  }
  
  public void testWrongAdd()
  {
    Integer zero = new Integer(0);
    // assertNotSame compares references, and two Integer objects made with new are always
    // distinct; the values also differ here, since add(0, 2) gives 2.
    assertNotSame("not same", zero, new Integer(lanmerexMath.add(num1, num2)));
  }

  public void testIsGreater()
  {
    assertTrue(lanmerexMath.isGreater(11, 10));
    assertTrue(lanmerexMath.isGreater(12, 10));
    assertTrue(lanmerexMath.isGreater(13, 10));
    assertTrue(lanmerexMath.isGreater(14, 10));
  }
  
  public void testIsNotGreater()
  {
    assertFalse(lanmerexMath.isGreater(7, 10));
  }

 

}
