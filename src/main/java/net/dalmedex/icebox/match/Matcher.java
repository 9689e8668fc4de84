/*
 * Abstract string test that each subclass defines against a value and a pattern.
 */
package net.dalmedex.icebox.match;

public abstract class Matcher
{
  public abstract boolean matchValue(String value1, String value2);

}
