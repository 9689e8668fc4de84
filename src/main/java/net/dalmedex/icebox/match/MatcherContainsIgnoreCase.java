/*
 * Substring test after lower-casing both value and pattern, ignoring case.
 */
package net.dalmedex.icebox.match;

public class MatcherContainsIgnoreCase extends Matcher
{
  public boolean matchValue(String value, String pattern)
  {
    return value.toLowerCase().contains(pattern.toLowerCase());
  }
}
