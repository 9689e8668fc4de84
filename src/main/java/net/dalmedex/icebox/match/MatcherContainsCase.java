/*
 * Case-sensitive substring test: the pattern must appear within the value.
 */
package net.dalmedex.icebox.match;

public class MatcherContainsCase extends Matcher
{
  public boolean matchValue(String value, String pattern)
  {
    return value.contains(pattern);
  }
}
