/*
 * Case-sensitive whole-string equality test of value against pattern.
 */
package net.dalmedex.icebox.match;

public class MatcherExact extends Matcher
{
  public boolean matchValue(String value, String pattern)
  {
    return value.equals(pattern);
  }
}
