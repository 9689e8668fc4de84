/*
 * Whole-string equality after lower-casing both sides, so "Ice" matches "ICE".
 */
package net.dalmedex.icebox.match;

public class MatcherIgnoreCase extends Matcher
{
  public boolean matchValue(String value, String pattern)
  {
    return value.toLowerCase().equals(pattern.toLowerCase());
  }
}
