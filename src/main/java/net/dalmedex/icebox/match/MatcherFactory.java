/*
 * Maps an integer criteria code to a new Matcher subclass, so callers choose matching behaviour by
 * passing one of the MATCH_ constants below.
 */
package net.dalmedex.icebox.match;

public class MatcherFactory
{
  // Match criteria
  public static final int MATCH_CONTAINS_IGNORE_CASE = 0;
  public static final int MATCH_CONTAINS_CASE = 1;
  public static final int MATCH_EXACT = 2;
  public static final int MATCH_IGNORE_CASE = 3;
  public static final int MATCH_REGEX = 4;
  
  /**
   * Returns a fresh instance on every call; for example 2 yields MatcherExact, while any code
   * outside 0 to 4, such as 5 or -1, throws IllegalArgumentException.
   */
  public static Matcher createMatch(int matchCriteria)
  {
    Matcher newObj;

    if (matchCriteria == MATCH_CONTAINS_IGNORE_CASE)
      newObj = new MatcherContainsIgnoreCase();
    else if (matchCriteria == MATCH_CONTAINS_CASE)
      newObj = new MatcherContainsCase();
    else if (matchCriteria == MATCH_EXACT)
      newObj = new MatcherExact();
    else if (matchCriteria == MATCH_IGNORE_CASE)
      newObj = new MatcherIgnoreCase();
    else if (matchCriteria == MATCH_REGEX)
      newObj = new MatcherRegex();
    else
      throw new IllegalArgumentException("Unable to create Match with given matchCriteria");
    
    return newObj;
  }

}
